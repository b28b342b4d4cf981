/*
 * Holds process-wide static state: the WidgetInfo of the page that started the player and one
 * UZModuleContext per page event. All fields are null until something assigns them.
 */
package com.rallerel.nature;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.WidgetInfo;

/**
 * State shared by UIMusicModule and UIMusicActivity: the widget of the page that started the
 * player and the page's event listeners.
 */
public class UIMusicConstans {
	public static WidgetInfo mWidgetInfo;

	/**
	 * Each context field holds a single page listener; being static, a later assignment replaces
	 * the earlier one.
	 */
	public static UZModuleContext modulecloseuiContext;
	public static UZModuleContext modulepinglunContext;
	public static UZModuleContext modulefenxiangContext;
	public static UZModuleContext moduleroundpicContext;
	public static UZModuleContext moduledownmusicContext;
	public static UZModuleContext modulePauseContext;
	public static UZModuleContext moduleNextContext;
	public static UZModuleContext modulePrevContext;
	public static UZModuleContext moduleEndplayContext;
	public static UZModuleContext modulesendcurrentContext;
}
