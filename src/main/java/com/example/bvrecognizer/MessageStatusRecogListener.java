/*
 * Turns recognizer callbacks into status changes posted to the given Handler and into replies to
 * the page. Each status change updates the status field, logs its text through L, and sends a
 * message with what WHAT_MESSAGE_STATUS and the new status. Volume reports go to
 * UzBvRecongnizer.volumeModuleContext, and final results and errors go to openModuleContext, each
 * only when that static context is set. Replies never delete the context, so one page call can
 * receive many.
 */
package com.example.bvrecognizer;

import android.os.Handler;
import android.os.Message;

import com.example.bvrecognizer.utils.MouleUtil;

import java.util.HashMap;

/**
 * 记录引擎状态并发给 handler，把结果、错误和音量回调给页面
 */
public class MessageStatusRecogListener implements IRecogListener, IStatus {
    private static final String TAG = "MessageStatusRecogListener";

    private final Handler handler;
    /**
     * Last status set by a callback; it starts at STATUS_NONE and changes only through setStatus.
     */
    protected int status = STATUS_NONE;

    public MessageStatusRecogListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onAsrReady() {
        setStatus(STATUS_READY, "引擎就绪，可以开始说话");
    }

    @Override
    public void onAsrBegin() {
        setStatus(STATUS_SPEAKING, "检测到用户说话");
    }

    @Override
    public void onAsrVolume(int volumePercent, int volume) {
        if (UzBvRecongnizer.volumeModuleContext != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("volume", volumePercent);
            MouleUtil.success(UzBvRecongnizer.volumeModuleContext, ret, false);
        }
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
        L.i(TAG, "audio data: " + length);
    }

    @Override
    public void onAsrFinalResult(String[] results) {
        setStatus(STATUS_RECOGNITION, "识别结束：" + results[0]);
        if (UzBvRecongnizer.openModuleContext != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("status", "result");
            ret.put("result", results[0]);
            MouleUtil.success(UzBvRecongnizer.openModuleContext, ret, false);
        }
    }

    @Override
    public void onAsrFinishError(int errorCode, String errorMessage) {
        // A zero code means success: the page already got the text from onAsrFinalResult, so
        // nothing more is sent to it.
        if (errorCode == 0) {
            setStatus(STATUS_FINISHED, "识别成功");
            return;
        }
        setStatus(STATUS_FINISHED, "识别错误：" + errorCode + " " + errorMessage);
        if (UzBvRecongnizer.openModuleContext != null) {
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("code", errorCode);
            ret.put("msg", errorMessage);
            MouleUtil.success(UzBvRecongnizer.openModuleContext, ret, false);
        }
    }

    @Override
    public void onAsrExit() {
        setStatus(STATUS_STOPPED, "识别引擎结束并空闲中");
    }

    @Override
    public void onOfflineLoaded() {
        L.i(TAG, "离线语法加载成功");
    }

    private void setStatus(int newStatus, String text) {
        status = newStatus;
        L.i(TAG, text);
        // The status travels as arg1 and the text as obj; obtaining the message with the handler
        // makes that handler its target.
        Message msg = Message.obtain(handler, WHAT_MESSAGE_STATUS, newStatus, 0, text);
        handler.sendMessage(msg);
    }
}
