package com.example.bvrecognizer;

/**
 * 常量
 */
public interface IStatus {

    /**
     * 唤醒成功标识
     */
    public static final int STATUS_WAKEUP_SUCCESS = 7001;
    /**
     * 语音队列为空
     */
    public static final int STATUS_FINISHED = 6;
    /**
     * 无
     */
    public static final int STATUS_NONE = 2;
    /**
     * 引擎准备就绪，可以开始说话
     */
    public static final int STATUS_READY = 3;
    /**
     * 待机中
     */
    public static final int STATUS_STOPPED = 10;
    /**
     * 识别已结束，结果是否准确尚在判断中
     */
    public static final int STATUS_RECOGNITION = 5;
    /**
     * 检测引擎检测到已经有人开始说话
     */
    public static final int STATUS_SPEAKING = 4;
    /***
     * 自定义退出事件标识
     */
    public static final int STATUS_WAKEUP_EXIT = 7003;

    /**
     * 待识别
     */
    public static final int STATUS_WAITING_READY = 8001;

    /**
     * wakeup回调事件标识
     */
    public static final int WHAT_MESSAGE_STATUS = 9001;

}
