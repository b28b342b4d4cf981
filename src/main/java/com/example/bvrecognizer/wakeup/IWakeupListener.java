package com.example.bvrecognizer.wakeup;

/**
 * WakeUp事件监听器
 */

public interface IWakeupListener {
    /**
     * 唤醒成功
     *
     * @param results 识别结果
     * @param wakeUpResult 结果内容
     */
    void onSuccess(String results, WakeUpResult wakeUpResult);

    /**
     * 唤醒引擎出错
     *
     * @param errorCode 错误码
     * @param errorMessage 错误讯息
     * @param wakeUpResult 结果内容
     */
    void onError(int errorCode, String errorMessage, WakeUpResult wakeUpResult);

    /**
     * 停止事件
     */
    void onStop();

    /**
     * 录音音频回调
     */
    void onAsrAudio(byte[] audioData, int offset, int length);

}
