/*
 * Stand-in for the script engine's WeChat module (not served by any registry): only the part the
 * app's WeChat entry uses, the page's listener for the parameters a mini program hands the app.
 */
package com.uzmap.pkg.uzmodules.uzWx;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class UzWx extends UZModule {
    public static UZModuleContext miniToApp;

    public UzWx(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_miniToApp(UZModuleContext moduleContext) {
        miniToApp = moduleContext;
    }
}
