/*
 * Logs each wake-up callback through L and does nothing else, so it prints only while L.isDebug is
 * true.
 */
package com.example.bvrecognizer.wakeup;

import com.example.bvrecognizer.L;

/**
 * 只打日志的唤醒回调
 */
public class SimpleWakeupListener implements IWakeupListener {
    private static final String TAG = "SimpleWakeupListener";

    @Override
    public void onSuccess(String word, WakeUpResult result) {
        L.i(TAG, "唤醒成功，唤醒词：" + word);
    }

    @Override
    public void onStop() {
        L.i(TAG, "唤醒词识别结束");
    }

    @Override
    public void onError(int errorCode, String errorMessage, WakeUpResult result) {
        L.i(TAG, "唤醒错误：" + errorCode + ";错误消息：" + errorMessage + "; 原始返回" + result.getOriginalJson());
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        // Logs data.length, the size of the whole buffer, which can differ from the length
        // argument when offset is nonzero.
        L.i(TAG, "audio data： " + data.length);
    }
}
