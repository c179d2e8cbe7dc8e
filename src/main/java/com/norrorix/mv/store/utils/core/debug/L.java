/*
 * Sends error messages to the Android error log under one fixed tag whenever the logging switch is
 * on.
 */
package com.norrorix.mv.store.utils.core.debug;

import android.util.Log;

/**
 * 异常日志类
 */
public class L {

    // 输出日志开关
    private static final boolean LOG_ENABLE = true;

    private static final String TAG = "EnjoyCrop";

    // 打印错误日志
    public static void error(String pMessage) {
        if (LOG_ENABLE)
            Log.e(TAG, pMessage + "");
    }

}
