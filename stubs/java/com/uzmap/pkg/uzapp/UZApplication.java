/*
 * Stand-in for the script engine's Application class (the engine is a host program that no
 * registry serves).
 */
package com.uzmap.pkg.uzapp;

import android.app.Application;

public class UZApplication extends Application {
    private static UZApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static UZApplication instance() {
        return instance;
    }
}
