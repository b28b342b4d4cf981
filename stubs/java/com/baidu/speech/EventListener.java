/*
 * Stand-in for Baidu's speech SDK (not served by any registry; a cloud recognizer and a
 * microphone): the callback of an engine's events.
 */
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
