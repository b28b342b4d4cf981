/*
 * Stand-in for the script engine's resource lookup: the app's resource id by name, 0 when there
 * is none.
 */
package com.uzmap.pkg.uzcore;

import com.uzmap.pkg.uzapp.UZApplication;

public class UZResourcesIDFinder {

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    public static int getResIdID(String name) {
        return find(name, "id");
    }

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    public static int getResAnimID(String name) {
        return find(name, "anim");
    }

    private static int find(String name, String type) {
        UZApplication app = UZApplication.instance();
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
