/*
 * Converts page paths into paths the engine can read, and answers page calls with JSON success or
 * error payloads.
 */
package com.example.bvrecognizer.utils;

import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 路径转换与回调
 */
public class MouleUtil {

    /**
     * 页面路径转成引擎能读的路径：fs:// 为文件路径，widget:// 为 assets 里的文件
     */
    public static String getReadPath(UZModule module, String path) {
        if (path != null && path.startsWith("widget://")) {
            return "assets:///widget/" + path.substring("widget://".length());
        }
        return path == null ? null : module.makeRealPath(path);
    }

    public static void success(UZModuleContext moduleContext, HashMap<String, Object> map, boolean delete) {
        moduleContext.success(new JSONObject(map), delete);
    }

    public static void error(UZModuleContext moduleContext, String msg) {
        try {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            ret.put("status", false);
            err.put("msg", msg);
            // The error payload is {"status":false}, with the message in a separate object, and
            // the context is kept for later replies.
            moduleContext.error(ret, err, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
