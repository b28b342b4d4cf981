/*
 * Stand-in for Baidu's speech SDK (not served by any registry): the recognizer, "asr".
 * Commands: asr.start (JSON params), asr.stop, asr.cancel, asr.kws.load (offline grammar).
 * Events: asr.ready, asr.begin, asr.volume {"volume-percent","volume"} per 100 ms with
 * accept-audio-volume, asr.audio (the PCM) with accept-audio-data, which also writes the audio to
 * outfile, asr.end, asr.result {"results":[text]}, asr.finish {"error","desc"}, asr.exit,
 * asr.loaded.
 */
package com.baidu.speech;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;

class Recognizer extends Engine {
    static final int ERROR_NO_MATCH = 7;
    static final int ERROR_GRAMMAR = 10;

    Recognizer(Context context) {
        super(context);
    }

    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        JSONObject json = parse(params);
        switch (name) {
            case "asr.start":
                start(json);
                break;
            case "asr.stop":
            case "asr.cancel":
                cancelPending();
                post(0, "asr.exit", "{}", null);
                break;
            case "asr.kws.load":
                try {
                    read(json.optString("grammar-path"));
                    post(this, 0, "asr.loaded", "{}", null);
                } catch (IOException e) {
                    post(this, 0, "asr.finish", finish(ERROR_GRAMMAR, "offline grammar not readable: " + e.getMessage()), null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The whole source is read and every event of the run is queued, timed by audio length, before
     * this returns, whereas Baidu's SDK reports events as live microphone audio arrives; here only
     * cancelPending can cut a run short.
     */
    private void start(JSONObject params) {
        cancelPending();
        post(0, "asr.ready", "{}", null);
        String path = source(params.optString("infile"));
        byte[] audio;
        try {
            audio = read(path);
        } catch (IOException e) {
            post(0, "asr.finish", finish(ERROR_AUDIO, "audio source unavailable: " + path), null);
            post(0, "asr.exit", "{}", null);
            return;
        }
        post(0, "asr.begin", "{}", null);
        int chunk = CHUNK_MS * BYTES_PER_MS;
        long at = 0;
        for (int from = 0; from < audio.length; from += chunk, at += CHUNK_MS) {
            byte[] piece = java.util.Arrays.copyOfRange(audio, from, Math.min(audio.length, from + chunk));
            if (params.optBoolean("accept-audio-volume")) {
                post(at + CHUNK_MS, "asr.volume", volume(piece), null);
            }
            if (params.optBoolean("accept-audio-data")) {
                post(at + CHUNK_MS, "asr.audio", "{}", piece);
            }
        }
        if (params.optBoolean("accept-audio-data") && !params.optString("outfile").isEmpty()) {
            try (FileOutputStream out = new FileOutputStream(params.optString("outfile"))) {
                out.write(audio);
            } catch (IOException e) {
                post(at, "asr.finish", finish(ERROR_AUDIO, "outfile not writable: " + e.getMessage()), null);
            }
        }
        post(at, "asr.end", "{}", null);
        String words = words(path);
        if (words == null) {
            post(at, "asr.finish", finish(ERROR_NO_MATCH, "No recognition result match"), null);
        } else {
            try {
                post(at, "asr.result", new JSONObject().put("results", new JSONArray().put(words)).toString(), null);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post(at, "asr.finish", finish(0, "success"), null);
        }
        post(at, "asr.exit", "{}", null);
    }

    /** The loudness of 16-bit PCM: its RMS, and that as a percentage of full scale. */
    private static String volume(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) sample * sample;
        }
        int rms = samples == 0 ? 0 : (int) Math.sqrt(sum / samples);
        return "{\"volume-percent\":" + (rms * 100 / Short.MAX_VALUE) + ",\"volume\":" + rms + "}";
    }

    static String finish(int error, String desc) {
        try {
            return new JSONObject().put("error", error).put("desc", desc).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject parse(String params) {
        try {
            return params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
