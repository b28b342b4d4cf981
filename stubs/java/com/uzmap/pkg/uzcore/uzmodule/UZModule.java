/*
 * Stand-in for the script engine's module base class (the engine is a host program that no
 * registry serves). The engine makes one instance per module with a UZWebView and calls its
 * jsmethod_NAME(UZModuleContext) methods; onClean runs when the page goes away.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzkit.UZUtility;

public class UZModule {
    protected Context mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
    }

    public Context getContext() {
        return mContext;
    }

    public Context context() {
        return mContext;
    }

    public void startActivity(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /** widget:// is the app's bundled widget folder, fs:// the engine's file folder. */
    public String makeRealPath(String path) {
        return UZUtility.realPath(path);
    }

    public WidgetInfo getWidgetInfo() {
        return WidgetInfo.INSTANCE;
    }

    protected void onClean() {
    }
}
