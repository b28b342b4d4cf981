/*
 * Exposes speech recognition and wake-word detection to the web layer through its jsmethod_ entry
 * points. startListening turns the call's options (language, silence timeout, input or output
 * audio files, offline grammar) into one parameter map and hands it to a MyRecognizer that is
 * created only when none exists. stopListening and cancel release that recognizer and null it, so
 * the next start builds a fresh one. startWakeup picks a wake model, copying it to external
 * storage when a path is given, and starts a MyWakeup that is built once. onClean releases both
 * engines and clears the static contexts.
 */
package com.example.bvrecognizer;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.EventManager;
import com.example.bvrecognizer.offline.OfflineRecogParams;
import com.example.bvrecognizer.utils.MouleUtil;
import com.example.bvrecognizer.wakeup.IWakeupListener;
import com.example.bvrecognizer.wakeup.MyWakeup;
import com.example.bvrecognizer.wakeup.WakeUpResult;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class UzBvRecongnizer extends UZModule {
    /**
     * 设置输入输出参数
     */
    private String inFile;//语音文件路径 如果为用的是文件
    private String outFile;//语音收到  用于缓存
    private Handler handler;
    protected MyWakeup myWakeup;
    /**
     * Replaced on every startWakeup, and the listener reads it when a callback fires, so wake
     * results go to the most recent caller and not to the one that created the engine.
     */
    private UZModuleContext wakeupContext;//最近一次startWakeup的回调
    private EventManager asr;
    private final String TAG = getClass().getSimpleName();

    public UzBvRecongnizer(UZWebView webView) {
        super(webView);
    }

    /**
     * Static, so it holds one context for all instances; setVolumeChangeListener sets it and
     * onClean clears it.
     */
    public static UZModuleContext volumeModuleContext;
    private MyRecognizer myRecognizer;
    public static UZModuleContext openModuleContext;

    @SuppressLint("NewApi")
    public void jsmethod_startListening(final UZModuleContext moduleContext) {

        /* 语种测试*/
        int pid;
        String language = moduleContext.optString("language");
        // An empty or unlisted language falls back to 1536; for example "fr-FR" gives 1536 and
        // "yue-Hans-CN" gives 1637.
        if (language.isEmpty() || language == null) {
            pid = 1536;
        } else {
            if (language.equals("cmn-Hans-CN")) {
                pid = 1536;
            } else if (language.equals("sichuan-Hans-CN")) {
                pid = 1837;
            } else if (language.equals("yue-Hans-CN")) {
                pid = 1637;
            } else if (language.equals("en-GB")) {
                pid = 1737;
            } else {
                pid = 1536;
            }
        }
        // When the caller gives no VadEndPoint, 0 is sent as vad.endpoint-timeout.
        int vadEndPoint = moduleContext.optInt("VadEndPoint", 0);
        inFile = moduleContext.optString("infile");//识别这个文件
        outFile = moduleContext.optString("outfile");//录音保存路径
        openModuleContext = moduleContext;

        L.isDebug = true;
        // cmn-Hans-CN 中文普通话
        // yue-Hans-CN 中文粤语
        // sichuan-Hans-CN 西南官话
        // en-GB 英文
        JSONObject offLineSet = moduleContext.optJSONObject("offLineSet");
        // The handler and listener are made together with the recognizer, and only when none
        // exists.
        if (myRecognizer == null) {
            handler = new Handler();
            IRecogListener listener = new MessageStatusRecogListener(handler);
            myRecognizer = new MyRecognizer(mContext, listener);
        }
        /*开始整理参数*/
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        /*离线语音检测结果*/
        if (offLineSet != null) {
            String grammarpath = offLineSet.optString("grammarPath");
            JSONObject slotData = offLineSet.optJSONObject("slotData");
            // This must come after the recognizer is created, because offLineDetect loads the
            // offline engine on myRecognizer and also writes decoder and nlu into the same map.
            offLineDetect(params, grammarpath, slotData);
        }
        params.put("accept-audio-volume", false);
        /*vad.endpoint-timeout：长语音静音检测时间，即用多长时间不再说话认为语音输入结束。*/
        params.put("vad.endpoint-timeout", vadEndPoint);
        params.put("vad", "dnn");
        params.put("prop", 20000);
        params.put("pid", pid);
        // Same key as the earlier put, so the caller's volume option replaces false; the
        // LinkedHashMap keeps the key at its first position.
        params.put("accept-audio-volume", moduleContext.optBoolean("volume", false));
        /*如果填写了识别音频路径则代表用本地音频识别*/
        if (!TextUtils.isEmpty(inFile)) {
            String realPath = makeRealPath(inFile);
            params.put("infile", realPath);//识别这个
        }
        if (!TextUtils.isEmpty(outFile)) {
            // Giving an output path also sets accept-audio-data to true, along with the resolved
            // outfile path.
            params.put("accept-audio-data", true);
            String realOutPath = makeRealPath(outFile);
            params.put("outfile", realOutPath);
        }
        myRecognizer.start(params);
    }

    /*
    离线语音检测
     */
    public void offLineDetect(Map<String, Object> params, String grammarPath, JSONObject slotData) {
        params.put("decoder", 2);
        // The grammar path is resolved through MouleUtil.getReadPath and combined with the slot
        // data into the offline engine parameters.
        Map<String, Object> offlineParams = OfflineRecogParams.fetchOfflineParams(MouleUtil.getReadPath(this, grammarPath), slotData);
        myRecognizer.loadOfflineEngine(offlineParams);
        /*CMD_START 时，需要在该 Map 中添加 SpeechConstant.NLU 参数，取值为 SpeechConstant.NLU_ENABLE（开启语义结果返回），
        或者 SpeechConstant.NLU_DISABLE（关闭语义结果返回）*/
        params.put("nlu", "enable");
    }

    //停止检测
    public void jsmethod_stopListening(UZModuleContext moduleContext) {
        // Stop comes before release; with no recognizer the call does nothing except leave the
        // field null.
        if (myRecognizer != null) {
            myRecognizer.stop();
            myRecognizer.release();
        }
        myRecognizer = null;
    }

    /*设置音量回掉*/
    public void jsmethod_setVolumeChangeListener(UZModuleContext moduleContext) {
        volumeModuleContext = moduleContext;
    }

    // 取消识别
    public void jsmethod_cancel(UZModuleContext moduleContext) {
        // Same as stopListening but uses cancel instead of stop before release.
        if (myRecognizer != null) {
            myRecognizer.cancel();
            myRecognizer.release();
        }
        myRecognizer = null;

    }

    @Override
    protected void onClean() {
        super.onClean();
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        myRecognizer = null;
        volumeModuleContext = null;
        openModuleContext = null;
        if (myWakeup != null) {
            myWakeup.release();
        }
    }

    ///启动事件---语音唤醒
    @SuppressLint("NewApi")
    public void jsmethod_startWakeup(final UZModuleContext uzModuleContext) {
        String wakeupFilePath = uzModuleContext.optString("wakeupFilePath");
        if (wakeupFilePath != null && !wakeupFilePath.isEmpty()) {
            if (wakeupFilePath.startsWith("fs://") || wakeupFilePath.startsWith("widget://")) {
                wakeupFilePath = makeRealPath(wakeupFilePath);
            }
        } else {
            wakeupFilePath = null;
        }


        /**
         * 创建唤醒引擎
         */
        wakeupContext = uzModuleContext;
        // Built only on the first call; later calls reuse the engine and only swap wakeupContext.
        if (myWakeup == null) {
            // The listener is created once and answers the context of the latest startWakeup call.
            IWakeupListener listener = new IWakeupListener() {
                @Override
                public void onSuccess(String word, WakeUpResult result) {
                    L.i(TAG, "唤醒成功，唤醒词：" + word);
                    HashMap<String, Object> ret = new HashMap<>();
                    ret.put("status", "triggered");
                    ret.put("wakeupWords", word);
                    MouleUtil.success(wakeupContext, ret, false);
                }

                @Override
                public void onStop() {
                    L.i(TAG, "唤醒词识别结束：");
                }

                @Override
                public void onError(int errorcode, String errorMessage, WakeUpResult result) {
                    L.i(TAG, "唤醒错误：" + errorcode + ";错误消息：" + errorMessage + "; 原始返回" + result.getOriginalJson());
                    HashMap<String, Object> ret = new HashMap<>();
                    ret.put("code", errorcode);
                    // Errors are sent through the success callback and carry only a code field.
                    MouleUtil.success(wakeupContext, ret, false);
                }

                @Override
                public void onAsrAudio(byte[] data, int offset, int length) {
                    L.e(TAG, "audio data： " + data.length);
                }
            };

            myWakeup = new MyWakeup(getContext(), listener);
        }
        Map<String, Object> params = new HashMap<>();

        AssetManager assetManager = getContext().getAssets();
        String[] locales = assetManager.getLocales();
        for (int i = 0; i < locales.length; i++) {
            Log.i("ASHER", locales[i]);
        }
        // Default copy target; a given model file overwrites it on each call.
        String filePath = Environment.getExternalStorageDirectory() + "/WakeUp.bin";
        InputStream model;
        try {
            // With no path the engine reads the model from the app assets and nothing is copied.
            if (wakeupFilePath == null) {
                filePath = "assets:///WakeUp.bin";
            } else if ((model = UZUtility.guessInputStream(wakeupFilePath)) != null) {
                // 把唤醒模型复制到外部存储
                inputStreamToFile(model, new File(filePath));
            } else {
                // The error is reported and the engine is not started.
                MouleUtil.error(uzModuleContext, "cant find WakeUp.bin file");
                return;
            }
        } catch (IOException e) {
            // A model that could not be copied whole is not started either.
            e.printStackTrace();
            MouleUtil.error(uzModuleContext, "cant copy WakeUp.bin file");
            return;
        }
        // kws-file holds either the asset URI or the copied file's path.
        params.put("kws-file", filePath);
        myWakeup.start(params);
    }

    /**
     * Copies in 8192-byte chunks until read returns -1; a 20000-byte stream is written as 8192,
     * 8192 and 3616 bytes.
     */
    public void inputStreamToFile(InputStream ins, File file) throws IOException {
        // Both streams are closed whether the copy ends or fails; a failure reaches the caller.
        try (InputStream in = ins; OutputStream os = new FileOutputStream(file)) {
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = in.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
        }
    }

    /**
     * If no wake engine has been created, no callback is sent at all.
     */
    public void jsmethod_stopWakeup(UZModuleContext uzModuleContext) {
        if (myWakeup != null) {
            myWakeup.stop();
            HashMap<String, Object> ret = new HashMap<>();
            ret.put("status", "unLoaded");
            MouleUtil.success(uzModuleContext, ret, false);
        }
    }
}
