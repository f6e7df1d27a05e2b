package com.testin.agent.crash;

import com.testin.agent.report.CrashReport;
import com.testin.agent.util.ConfigUtils;
import com.testin.agent.util.ReportUtils;

/**
 * Worker started by reportAsync: reports exception info (type 11) in the background, as
 * ReportThread does for a crash, and then marks the info as reported.
 */
class AsyncReportThread extends Thread {
    private static final int TYPE_EXCEPTION = 11;
    final CrashHandler crashHandler;
    private final int level;
    private final String name;
    private final String info;

    AsyncReportThread(CrashHandler crashHandler, int level, String name, String info) {
        this.crashHandler = crashHandler;
        this.level = level;
        this.name = name;
        this.info = info;
    }

    @Override
    public void run() {
        CrashReport report = ReportUtils.create(crashHandler.context, level, TYPE_EXCEPTION, "", name, info);
        try {
            switch (ConfigUtils.getUploadMode(crashHandler.context)) {
                case 0:
                    CrashHandler.submitCrash(crashHandler, report);
                    break;
                case 1:
                    ReportUtils.save(crashHandler.context, report);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            CrashHandler.reportException(e);
        } finally {
            crashHandler.infoReported = true;
        }
    }
}
