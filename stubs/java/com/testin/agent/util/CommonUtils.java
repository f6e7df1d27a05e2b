package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Stand-in for the Testin SDK's helpers: stack traces and the time reports are stamped with. */
public class CommonUtils {
    static volatile long time = System.currentTimeMillis();

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** Sets the time the next reports carry; null means now. */
    public static void updateTime(Long millis) {
        time = millis != null ? millis : System.currentTimeMillis();
    }
}
