/*
 * Builds the load parameters for an offline grammar as a fresh map: decoder 2, the grammar path as
 * given, and slot data only when supplied.
 */
package com.example.bvrecognizer.offline;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 离线语法引擎的加载参数
 */
public class OfflineRecogParams {

    public static Map<String, Object> fetchOfflineParams(String grammarPath, JSONObject slotData) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("decoder", 2);
        map.put("grammar-path", grammarPath);
        // With null slotData the slot-data key is absent rather than mapped to null.
        if (slotData != null) {
            map.put("slot-data", slotData);
        }
        return map;
    }
}
