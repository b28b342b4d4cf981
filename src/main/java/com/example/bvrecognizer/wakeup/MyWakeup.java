/*
 * Wraps a "wp" EventManager. The constructor creates it and registers one listener that turns wake
 * data into onSuccess or onError, depending on the parsed error code. The same listener turns the
 * exit event into onStop and audio events into onAsrAudio, and ignores all other names. start
 * sends wp.start with the parameters as JSON, stop sends wp.stop, and release stops, unregisters
 * and drops the manager.
 */
package com.example.bvrecognizer.wakeup;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.example.bvrecognizer.L;

import org.json.JSONObject;

import java.util.Map;

/**
 * 唤醒引擎 "wp" 的封装：发送命令，把唤醒事件转成 IWakeupListener 回调
 */
public class MyWakeup {
    private static final String TAG = "MyWakeup";

    private EventManager wp;
    private final EventListener eventListener;

    public MyWakeup(Context context, final IWakeupListener listener) {
        wp = EventManagerFactory.create(context, "wp");
        eventListener = new EventListener() {
            @Override
            public void onEvent(String name, String params, byte[] data, int offset, int length) {
                if ("wp.data".equals(name)) {
                    // Every wp.data event is parsed, even invalid JSON, which comes back as error
                    // code -1 and so goes to onError.
                    WakeUpResult result = WakeUpResult.parseJson(params);
                    if (result.hasError()) {
                        listener.onError(result.getErrorCode(), result.getDesc(), result);
                    } else {
                        listener.onSuccess(result.getWord(), result);
                    }
                } else if ("wp.exit".equals(name)) {
                    listener.onStop();
                } else if ("wp.audio".equals(name)) {
                    listener.onAsrAudio(data, offset, length);
                }
            }
        };
        wp.registerListener(eventListener);
    }

    public void start(Map<String, Object> params) {
        String json = new JSONObject(params).toString();
        L.i(TAG, "wakeup params: " + json);
        wp.send("wp.start", json, null, 0, 0);
    }

    public void stop() {
        // wp.stop carries null parameters, unlike the recognizer's "{}".
        wp.send("wp.stop", null, null, 0, 0);
    }

    public void release() {
        // A second release returns here without sending stop again.
        if (wp == null) {
            return;
        }
        stop();
        wp.unregisterListener(eventListener);
        wp = null;
    }
}
