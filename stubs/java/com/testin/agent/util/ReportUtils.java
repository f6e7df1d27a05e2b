package com.testin.agent.util;

import android.content.Context;

import com.testin.agent.base.LogUtils;
import com.testin.agent.entity.ReportEntry;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportCache;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Testin SDK's report helpers: making, saving and encoding crash reports. */
public class ReportUtils {
    private static final int TYPE_SUBMIT = 10;

    public static CrashReport create(Context context, int level, int type, String tag, String message, String extra) {
        return new CrashReport(level, type, tag, message, extra, CommonUtils.time);
    }

    /** Keeps the report in the cache, to go with the next one sent. */
    public static void save(Context context, CrashReport report) {
        ReportEntry entry = new ReportEntry();
        if (report.getType() == TYPE_SUBMIT) {
            entry.setAction("submit");
            entry.setContent(toSubmitContent(report));
        } else {
            entry.setAction("exception");
            entry.setContent(toExceptionContent(report));
        }
        new ReportCache(context).add(entry);
        LogUtils.info("TestinReport", "saved: " + report.message);
    }

    /** A crash: level, time, stack trace and extra info. */
    public static JSONObject toSubmitContent(CrashReport report) {
        JSONObject json = toExceptionContent(report);
        try {
            json.put("lv", report.level);
            json.put("tm", report.time);
        } catch (JSONException e) {
            // numbers under fixed keys cannot fail
        }
        return json;
    }

    /** An exception: tag, stack trace and extra info. */
    public static JSONObject toExceptionContent(CrashReport report) {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", report.tag);
            json.put("et", report.message);
            json.put("ext", report.extra);
        } catch (JSONException e) {
            // strings under fixed keys cannot fail
        }
        return json;
    }
}
