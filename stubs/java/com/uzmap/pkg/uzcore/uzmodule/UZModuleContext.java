/*
 * Stand-in for the script engine's call context: the JSON parameters of one script call, and the
 * way back to the page for its answers (success, error), given at once or later.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The page side: receives every answer of a call. */
    public interface Page {
        void answer(UZModuleContext call, boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final String name;
    private final JSONObject params;
    private final Page page;

    public UZModuleContext(String name, JSONObject params, Page page) {
        this.name = name;
        this.params = params;
        this.page = page;
    }

    public String getName() {
        return name;
    }

    public String optString(String key) {
        return params.optString(key);
    }

    public int optInt(String key, int fallback) {
        return params.optInt(key, fallback);
    }

    public boolean optBoolean(String key, boolean fallback) {
        return params.optBoolean(key, fallback);
    }

    public JSONObject optJSONObject(String key) {
        return params.optJSONObject(key);
    }

    public JSONArray optJSONArray(String key) {
        return params.optJSONArray(key);
    }

    public void success(JSONObject ret, boolean delete) {
        page.answer(this, true, ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        page.answer(this, false, ret, err, delete);
    }
}
