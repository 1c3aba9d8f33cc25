/*
 * Writes error-level messages to Android's Log under a caller-supplied tag, splitting long text
 * into 3072-character pieces. Each piece is prefixed with the file, line and method of the code
 * that called e. The public e method checks and splits the message, and formatLog builds the
 * prefix and picks the Log method by level.
 */
package com.valtavia.wxl.updatemodule.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 打印日志
 */
public class HHLog {

    /**
     * 默认打印等级
     */
    private static final int ERROR = 5;

    /**
     * 输出日志的最大长度3K存储
     */
    private static final int SEGMENT_MAX_SIZE = 3072;

    /**
     * 获取方法栈下标
     */
    private static final int STACK_TRACE_ELEMENT_INDEX = 4;

    private static final int VERBOSE = 1;

    private static final int DEBUG = 2;

    private static final int INFO = 3;

    private static final int WARN = 4;

    public static void e(String tag, Object object, Throwable throwable) {

    }

    /**
     * 打印错误日志
     */
    public static void e(String tag, Object object) {
        boolean isTagEmpty = TextUtils.isEmpty(tag);
        boolean isMessageEmpty = object == null || object.toString().length() == 0;
        // An empty tag or a null or empty message logs nothing.
        if (isTagEmpty || isMessageEmpty) {
            return;
        }
        String logInfo = object.toString();
        // Worked example: a 7000-character message logs 3072 characters, then 3072 more, leaving
        // 856 for the final call, so three lines in total.
        if (logInfo.length() <= SEGMENT_MAX_SIZE) {
            //输出字符串长度小于设定值
            formatLog(ERROR, tag, logInfo);
        } else {
            //输出字符串长度大于设定值
            while (logInfo.length() > SEGMENT_MAX_SIZE) {
                //取出前SEGMENT_MAX_SIZE的字符串
                String sub = logInfo.substring(0, SEGMENT_MAX_SIZE);
                //逐步打印，每次打印前SEGMENT_MAX_SIZE的字符串
                logInfo = logInfo.substring(SEGMENT_MAX_SIZE);
                formatLog(ERROR, tag, sub);
            }
            //打印剩余的字符串
            formatLog(ERROR, tag, logInfo);
        }
    }

    /**
     * 格式化日志输入
     */
    private static void formatLog(int level, String tag, Object object) {
        // The frame at STACK_TRACE_ELEMENT_INDEX is read as the source location, so the depth of
        // calls from the caller through e to here must stay the same for the prefix to name e's
        // caller.
        StackTraceElement[] calls = Thread.currentThread().getStackTrace();
        String file = calls[STACK_TRACE_ELEMENT_INDEX].getFileName();
        String className = calls[STACK_TRACE_ELEMENT_INDEX].getClassName();
        String method = calls[STACK_TRACE_ELEMENT_INDEX].getMethodName();
        int line = calls[STACK_TRACE_ELEMENT_INDEX].getLineNumber(); //错误代码行数
        StringBuilder builder = new StringBuilder();
        // Output takes the form "[ (File.java:42)#method ]---> message".
        builder.append("[ (").append(file).append(":").append(line).append(")").append("#").append(method).append(" ]");
        builder.append("---> " + object.toString());
        // A level outside 1 to 5 matches no case and nothing is logged.
        switch (level) {
            case VERBOSE:
                Log.v(tag, builder.toString());
                break;
            case DEBUG:
                Log.d(tag, builder.toString());
                break;
            case INFO:
                Log.i(tag, builder.toString());
                break;
            case WARN:
                Log.w(tag, builder.toString());
                break;
            case ERROR:
                Log.e(tag, builder.toString());
                break;
        }
    }

}
