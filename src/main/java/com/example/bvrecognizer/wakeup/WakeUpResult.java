/*
 * Parses a wake event's JSON parameters once into the word, error description and error code,
 * keeping the raw text. hasError treats any nonzero code as an error.
 */
package com.example.bvrecognizer.wakeup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 唤醒事件的结果
 */
public class WakeUpResult {
    private String originalJson;
    private String word;
    private String desc;
    private int errorCode;

    public static WakeUpResult parseJson(String jsonStr) {
        WakeUpResult result = new WakeUpResult();
        result.originalJson = jsonStr;
        try {
            JSONObject json = new JSONObject(jsonStr);
            // Absent fields read as code 0 and empty strings, so an event without errorCode counts
            // as a success.
            result.errorCode = json.optInt("errorCode");
            result.desc = json.optString("errorDesc");
            result.word = json.optString("word");
        } catch (JSONException e) {
            // -1 marks text that isn't a JSON object; since it is nonzero, hasError returns true.
            result.errorCode = -1;
            result.desc = "wake event is not JSON: " + jsonStr;
        }
        return result;
    }

    public boolean hasError() {
        return errorCode != 0;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getWord() {
        return word;
    }

    public String getDesc() {
        return desc;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
