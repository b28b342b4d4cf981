/*
 * Stand-in for the script engine's web view (the engine is a host program that no registry
 * serves): what the engine hands each module. It only holds the Context the modules run in.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {
    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
