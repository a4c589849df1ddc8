/*
 * Measures elapsed time from one shared start mark and logs it to the Android log and standard
 * output, tagged either with a given message or with the file, method and line of the calling
 * frame. The mark is a single static field, so start must run before step, and every caller on
 * every thread shares and resets the same mark.
 */
package com.zendatra.util;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class DebugTimer {
    private static long time_;

    public static void start() {
        time_ = System.nanoTime();
    }

    public static void step(String message) {
        long tmp = System.nanoTime() - time_;
        // nanoseconds to milliseconds
        tmp = tmp / 1000000;
        // Worked example: 3,723,456 ms gives ms 456, s 3723 % 60 = 3, m 62 % 60 = 2 and h 1,
        // printed as "01:02:03:456". Hours are not wrapped, so they can grow past two digits.
        int ms = (int) (tmp % 1000);
        int s = (int) (tmp / 1000) % 60;
        int m = (int) ((tmp / (1000 * 60)) % 60);
        int h = (int) ((tmp / (1000 * 60 * 60)));

        String value = String.format("%s: %02d:%02d:%02d:%02d", message, h, m, s, ms);
        Log.d("DebugTimer", value);
        System.out.printf("DebugTimer. %s\n", value);
    }

    public static void step() {
        StackTraceElement caller = getCaller();

        String message = String.format("%s:%s:%s", caller.getFileName(), caller.getMethodName(), caller.getLineNumber());

        step(message);
    }

    public static StackTraceElement getCaller() {
        List<StackTraceElement> elements = Arrays.asList(Thread.currentThread().getStackTrace());

        // Frames whose lowercased class name contains "thread", "debugtimer" or ".ylog" are
        // skipped, so the first frame outside the timer and thread code is returned. If every
        // frame matches, element 0 is returned instead.
        for (int i = 1; i < elements.size(); i++) {
            StackTraceElement element = elements.get(i);
            if (!element.getClassName().toLowerCase().contains("thread")
                    && !element.getClassName().toLowerCase().contains("debugtimer")
                    && !element.getClassName().toLowerCase().contains(".ylog")) {
                return element;
            }
        }

        return elements.get(0);
    }
}
