/*
 * Stand-in for the script engine's description of the running widget (the app's page bundle).
 */
package com.uzmap.pkg.uzcore.uzmodule;

public class WidgetInfo {
    static final WidgetInfo INSTANCE = new WidgetInfo();

    public final String path = "file:///android_asset/widget";
}
