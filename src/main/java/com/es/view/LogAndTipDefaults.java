/*
 * Holds two private static defaults: logging off and a delayMs of 1000.
 */
package com.es.view;

public final class LogAndTipDefaults {

    /* 控制台日志 */
    private static boolean loggingEnabled = false;

    /* 错误提示时间 */
    private static int delayMs = 1000;

}
