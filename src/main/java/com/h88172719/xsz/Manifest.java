/*
 * Holds a permission name as a compile-time string constant.
 */
package com.h88172719.xsz;

public final class Manifest {
    public static final class permission {
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
