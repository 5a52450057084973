/*
 * Forwards each Tinker log level to the MDLog method of the same name and passes tag, format and
 * arguments through unchanged. An error with a throwable is logged in two steps: the formatted
 * message first, then the stack trace.
 */
package com.tellavo.zao.hotfix.tinker;

import com.galravan.mdlog.MDLog;
import com.tencent.tinker.lib.util.TinkerLog;

/**
 * Sends Tinker's log to MDLog.
 */
public class TinkerLogImpl implements TinkerLog.TinkerLogImp {
    @Override
    public void v(String tag, String format, Object... params) {
        MDLog.v(tag, format, params);
    }

    @Override
    public void i(String tag, String format, Object... params) {
        MDLog.i(tag, format, params);
    }

    @Override
    public void w(String tag, String format, Object... params) {
        MDLog.w(tag, format, params);
    }

    @Override
    public void d(String tag, String format, Object... params) {
        MDLog.d(tag, format, params);
    }

    @Override
    public void e(String tag, String format, Object... params) {
        MDLog.e(tag, format, params);
    }

    @Override
    public void printErrStackTrace(String tag, Throwable tr, String format, Object... params) {
        // The message goes first so that the trace follows its context in the log.
        MDLog.e(tag, format, params);
        MDLog.printErrStackTrace(tag, tr);
    }
}
