/*
 * Stand-in for Baidu's speech SDK (not served by any registry). What the two engines share: the
 * listeners, events posted on the main thread after send returns, and the audio they hear.
 * Audio is 16 kHz 16-bit mono PCM from a file: the "infile" param, else the microphone stand-in,
 * the file that the setting speech.mic (a system property) names. This stand-in can't recognise
 * speech: the words said in an audio file are the text of the file beside it with ".txt" added.
 * A path "assets:///NAME" is read from the app's assets.
 */
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

abstract class Engine implements EventManager {
    static final int CHUNK_MS = 100;
    static final int BYTES_PER_MS = 32;
    static final int ERROR_AUDIO = 3;

    final Context context;
    private final List<EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Tags the events of the current run, so that a new run or a stop drops the old ones. */
    private Object run = new Object();

    Engine(Context context) {
        this.context = context;
    }

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Reports an event of the current run after delayMs of audio time. */
    void post(long delayMs, String name, String params, byte[] data) {
        post(run, delayMs, name, params, data);
    }

    void post(Object token, long delayMs, String name, String params, byte[] data) {
        handler.postAtTime(() -> {
            for (EventListener listener : new ArrayList<>(listeners)) {
                listener.onEvent(name, params, data, 0, data == null ? 0 : data.length);
            }
        }, token, android.os.SystemClock.uptimeMillis() + delayMs);
    }

    /** Drops every event of the current run not yet reported. */
    void cancelPending() {
        handler.removeCallbacksAndMessages(run);
        run = new Object();
    }

    /** The infile, else the microphone's file; null when there is none. */
    static String source(String infile) {
        return infile != null && !infile.isEmpty() ? infile : System.getProperty("speech.mic");
    }

    byte[] read(String path) throws IOException {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The words said in the audio at path, or null when nobody knows them. */
    String words(String path) {
        try {
            return new String(read(path + ".txt"), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private InputStream open(String path) throws IOException {
        if (path == null) {
            throw new IOException("no audio source");
        }
        for (String asset : new String[] {"assets:///", "file:///android_asset/"}) {
            if (path.startsWith(asset)) {
                return context.getAssets().open(path.substring(asset.length()));
            }
        }
        return new FileInputStream(path.startsWith("file://") ? path.substring(7) : path);
    }
}
