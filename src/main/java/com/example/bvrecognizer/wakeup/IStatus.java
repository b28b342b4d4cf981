/*
 * Integer status codes for the wakeup flow; each value is distinct, so one int identifies a state.
 */
package com.example.bvrecognizer.wakeup;

/**
 * WakeUp状态常量表
 */

public interface IStatus {
    int STATUS_NONE = 2;
    int STATUS_READY = 3;
    int STATUS_SPEAKING = 4;
    int STATUS_RECOGNITION = 5;
    int STATUS_FINISHED = 6;

    int STATUS_WAKEUP_SUCCESS = 7001;
    int STATUS_WAKEUP_EXIT = 7003;

    int STATUS_WAITING_READY = 8001;

    int STATUS_STOPPED = 10;

    /**
     * Message kind code, kept apart from the status values.
     */
    int WHAT_MESSAGE_STATUS = 9001;

}
