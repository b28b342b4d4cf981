/*
 * Wakeup callback that keeps a UZModuleContext from its constructor and hands success events
 * unchanged to SimpleWakeupListener; the IStatus constants are inherited through the interface.
 */
package com.example.bvrecognizer.wakeup;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * 唤醒回调
 */
public class RecogWakeupListener extends SimpleWakeupListener implements IStatus {

    private static final String TAG = "RecogWakeupListener";
    private UZModuleContext uzModuleContext;


    public RecogWakeupListener(UZModuleContext uzModuleContext) {
        this.uzModuleContext=uzModuleContext;
    }


    @Override
    public void onSuccess(String word, WakeUpResult result) {
        super.onSuccess(word, result);
    }

}
