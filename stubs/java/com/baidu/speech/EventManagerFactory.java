/*
 * Stand-in for Baidu's speech SDK (not served by any registry): makes the recognizer ("asr") or
 * the wake-up engine ("wp").
 */
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {

    public static EventManager create(Context context, String name) {
        if ("asr".equals(name)) {
            return new Recognizer(context);
        }
        if ("wp".equals(name)) {
            return new Wakeup(context);
        }
        throw new IllegalArgumentException("no engine " + name);
    }
}
