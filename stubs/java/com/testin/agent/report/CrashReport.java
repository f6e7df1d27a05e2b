package com.testin.agent.report;

/**
 * Stand-in for the Testin SDK's crash report: type 10 is a crash to submit, 11 an exception
 * report; the message holds the stack trace.
 */
public class CrashReport {
    public final int level;
    public final String tag;
    public final String message;
    public final String extra;
    public final long time;
    private final int type;

    public CrashReport(int level, int type, String tag, String message, String extra, long time) {
        this.level = level;
        this.type = type;
        this.tag = tag;
        this.message = message;
        this.extra = extra;
        this.time = time;
    }

    public int getType() {
        return type;
    }
}
