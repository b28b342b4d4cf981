/*
 * Stand-in for Baidu's speech SDK (not served by any registry): an engine that takes commands
 * (send) and reports events to its listeners on the main thread.
 */
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
