package com.example.bvrecognizer;

/**
 * 识别引擎的回调
 */
public interface IRecogListener {

    /** 引擎准备就绪，可以开始说话 */
    void onAsrReady();

    /** 检测到用户开始说话 */
    void onAsrBegin();

    /** 音量，volumePercent 为 0-100 */
    void onAsrVolume(int volumePercent, int volume);

    /** 录到的音频 */
    void onAsrAudio(byte[] data, int offset, int length);

    /** 最终识别结果 */
    void onAsrFinalResult(String[] results);

    /** 识别结束，errorCode 为 0 时成功 */
    void onAsrFinishError(int errorCode, String errorMessage);

    /** 引擎退出 */
    void onAsrExit();

    /** 离线语法加载完成 */
    void onOfflineLoaded();
}
