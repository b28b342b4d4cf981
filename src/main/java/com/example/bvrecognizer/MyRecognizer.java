/*
 * Wraps an "asr" EventManager. The constructor creates it and registers one listener that maps
 * each asr.* event name to the matching IRecogListener call. start, loadOfflineEngine, stop and
 * cancel send commands, with parameters serialized as JSON. release cancels, unregisters the
 * listener and drops the manager, after which the other command methods must not be called.
 */
package com.example.bvrecognizer;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * 识别引擎 "asr" 的封装：发送命令，把引擎事件转成 IRecogListener 回调
 */
public class MyRecognizer {
    private static final String TAG = "MyRecognizer";

    private EventManager asr;
    private final EventListener eventListener;

    public MyRecognizer(Context context, final IRecogListener listener) {
        asr = EventManagerFactory.create(context, "asr");
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                // Every event is parsed, even those that never read it. parse never returns null,
                // so the optX reads below fall back to 0 or the empty string when a field is
                // missing.
                JSONObject json = parse(params);
                switch (name) {
                    case "asr.ready":
                        listener.onAsrReady();
                        break;
                    case "asr.begin":
                        listener.onAsrBegin();
                        break;
                    case "asr.volume":
                        listener.onAsrVolume(json.optInt("volume-percent"), json.optInt("volume"));
                        break;
                    case "asr.audio":
                        listener.onAsrAudio(data, offset, length);
                        break;
                    case "asr.result":
                        JSONArray results = json.optJSONArray("results");
                        // A missing results array yields an empty array rather than null. For
                        // example, {"results":["hi","hey"]} gives {"hi","hey"}, and {} gives an
                        // empty array.
                        String[] texts = new String[results == null ? 0 : results.length()];
                        for (int i = 0; i < texts.length; i++) {
                            texts[i] = results.optString(i);
                        }
                        listener.onAsrFinalResult(texts);
                        break;
                    case "asr.finish":
                        listener.onAsrFinishError(json.optInt("error"), json.optString("desc"));
                        break;
                    case "asr.exit":
                        listener.onAsrExit();
                        break;
                    case "asr.loaded":
                        listener.onOfflineLoaded();
                        break;
                    // Events with any other name are ignored.
                    default:
                        break;
                }
            }
        };
        asr.registerListener(eventListener);
    }

    public void loadOfflineEngine(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        L.i(TAG, "loadOfflineEngine params: " + json);
        asr.send("asr.kws.load", json, null, 0, 0);
    }

    public void start(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        L.i(TAG, "asr params: " + json);
        asr.send("asr.start", json, null, 0, 0);
    }

    public void stop() {
        asr.send("asr.stop", "{}", null, 0, 0);
    }

    public void cancel() {
        asr.send("asr.cancel", "{}", null, 0, 0);
    }

    public void release() {
        // A second release returns here without sending anything.
        if (asr == null) {
            return;
        }
        cancel();
        asr.unregisterListener(eventListener);
        asr = null;
    }

    static JSONObject parse(String params) {
        // Null or empty params become {}, and text that isn't a JSON object falls into the catch,
        // so every caller gets an object, possibly empty.
        try {
            return new JSONObject(params == null || params.isEmpty() ? "{}" : params);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
