/*
 * Stand-in for Baidu's speech SDK (not served by any registry): the wake-up engine, "wp".
 * Commands: wp.start {"kws-file": the wake words, one a line}, wp.stop. Events: wp.data
 * {"errorCode":0,"word":W} when the microphone's words contain a wake word, or
 * {"errorCode":N,"errorDesc":TEXT} on an error; wp.exit after wp.stop.
 */
package com.baidu.speech;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

class Wakeup extends Engine {
    static final int ERROR_MODEL = 11;

    Wakeup(Context context) {
        super(context);
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        if ("wp.start".equals(name)) {
            start(Recognizer.parse(params));
        } else if ("wp.stop".equals(name)) {
            cancelPending();
            post(0, "wp.exit", "{}", null);
        }
    }

    /**
     * Checks the microphone file's words only once and, if no wake word is found, reports nothing
     * more, whereas Baidu's wake-up engine keeps listening until wp.stop.
     */
    private void start(JSONObject params) {
        cancelPending();
        String[] wakeWords;
        try {
            wakeWords = new String(read(params.optString("kws-file")), StandardCharsets.UTF_8).split("\\R");
        } catch (IOException e) {
            post(0, "wp.data", error(ERROR_MODEL, "wake-up model not readable: " + params.optString("kws-file")), null);
            return;
        }
        String mic = source(null);
        byte[] audio;
        try {
            audio = read(mic);
        } catch (IOException e) {
            post(0, "wp.data", error(ERROR_AUDIO, "audio source unavailable: " + mic), null);
            return;
        }
        String heard = words(mic);
        if (heard == null) {
            return;
        }
        for (String word : wakeWords) {
            if (!word.trim().isEmpty() && heard.toLowerCase(Locale.ROOT).contains(word.trim().toLowerCase(Locale.ROOT))) {
                try {
                    post(audio.length / BYTES_PER_MS, "wp.data",
                            new JSONObject().put("errorCode", 0).put("word", word.trim()).toString(), null);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private static String error(int code, String desc) {
        try {
            return new JSONObject().put("errorCode", code).put("errorDesc", desc).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
