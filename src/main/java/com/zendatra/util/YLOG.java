/*
 * Sends log messages to a remote HTTP endpoint as query-string parameters instead of writing them
 * to the device log. The e, i and w methods format the message, capture the current thread's stack
 * trace and pass it to log, which drops everything unless DEBUG is set; logApiCall then builds the
 * URL and sends it through a TextFileDownloadedTask. DEBUG and APP are static state shared by all
 * callers, and setApp sets DEBUG from isDebug(Context), which returns false, so logging stays off
 * until setDebug(true) is called afterwards.
 */
package com.zendatra.util;

import android.content.Context;
import android.provider.Settings;

import com.zendatra.web.TextFileDownloadedTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YLOG {

    public static final String URLRET = "URL RET";
    private static String APP = "";
    private static boolean DEBUG;

    private static String WARN = "WARN";
    private static String ERROR = "ERROR";
    private static String INFO = "INFO";
    private static final String WIFI = "\"el internet\"";
    private static final String URL = "http://logs.example:8080/api/log";

    /**
     * Calling this after setDebug(true) turns logging back off, because DEBUG is overwritten.
     */
    public static void setApp(Context context, String app) {
        APP = app;
        DEBUG = isDebug(context);
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static void setDebug(final boolean debug) {
        DEBUG = debug;
    }

    /**
     * With no params the format is logged verbatim, so "100%" is logged as is; with params it goes
     * through String.format, where a literal percent must be written as %%. maxLevel is never
     * compared here and is only sent as the level parameter.
     */
    public static void e(final int maxLevel, final String format, Object... params) {
        if(params.length == 0) {
            log(ERROR, maxLevel, format);
        } else {
            log(ERROR, maxLevel, String.format(format, params));
        }
    }

    public static void i(final int maxLevel, final String format, Object... params) {
        if(params.length == 0) {
            log(INFO, maxLevel, format);
        } else {
            log(INFO, maxLevel, String.format(format, params));
        }
    }

    public static void w(final int maxLevel, final String format, Object... params) {
        if(params.length == 0) {
            log(WARN, maxLevel, format);
        } else {
            log(WARN, maxLevel, String.format(format, params));
        }
    }

    private static void log(final String type, final int maxLevel, final String message) {
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        log(APP, type, maxLevel, message, trace);
    }

    private static void log(final String app, final String type, final int maxLevel, final String message, final StackTraceElement[] trace) {
        if(!DEBUG) return;
        logApiCall(app, type, maxLevel, message, trace);
    }

    /**
     * Public, so it skips the DEBUG check in log. Every value except level and ts is URL-encoded;
     * ts is epoch milliseconds. The task has no callback, so the response is discarded, and
     * autoLogin is off, so no credentials are parsed from the URL.
     */
    public static void logApiCall(final String app, final String type, final int maxLevel, final String message, final StackTraceElement[] trace) {
        final List<String> params = new ArrayList<>();
        params.add("app=" + enc(app));
        params.add("type=" + enc(type));
        params.add("level=" + maxLevel);
        params.add("message=" + enc(message));
        params.add("stacktrace=" + enc(stacktraceToString(trace)));
        params.add("caller=" + enc(DebugTimer.getCaller().toString()));
        params.add("ts=" + new Date().getTime());
        final String url = URL + "?" + StringUtils.join(params, "&");
        final TextFileDownloadedTask uploadTask = new TextFileDownloadedTask(url, null, false, false);
        uploadTask.execute();
    }

    /**
     * If UTF-8 encoding is unavailable, the raw value is returned unencoded and the log call still
     * goes ahead.
     */
    private static String enc(final String value) {
        String enc = value;
        try { enc = URLEncoder.encode(enc, "UTF-8"); } catch (UnsupportedEncodingException e) {}
        return enc;
    }

    private static String stacktraceToString(StackTraceElement[] trace) {
        if(trace == null) return "";
        final List<String> stacktrace = new ArrayList<>();
        for (int i = 0; i < trace.length; i++) {
            stacktrace.add(trace[i].toString());
        }
        return StringUtils.join(stacktrace, "\n");
    }

    private static boolean isDebug(final Context context) {
        return false;
    }

    /**
     * Compares the device's secure Android ID with a fixed string; any exception, such as a null
     * ID making equals throw, yields false.
     */
    public static boolean isY(final Context c) {
        try {
            return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID).equals("0123456789abcdef");
        } catch (final Exception e) {
            return false;
        }
    }
}
