/*
 * Background worker for CrashHandler.reportSync that builds a crash report from its constructor
 * values. Upload mode 0 submits it through CrashHandler.submitCrash, and mode 1 only saves it
 * locally. In both cases the handler's reported flag becomes true, which ends reportSync's wait.
 */
package com.testin.agent.crash;

import com.testin.agent.report.CrashReport;
import com.testin.agent.util.ConfigUtils;
import com.testin.agent.util.ReportUtils;

class ReportThread extends Thread {
    final CrashHandler crashHandler;
    private final int type;
    private final String message;
    private final String extra;

    ReportThread(CrashHandler crashHandler, int type, String message, String extra) {
        this.crashHandler = crashHandler;
        this.type = type;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public void run() {
        // The type, message and extra are passed through, while 10 and "" are fixed arguments.
        CrashReport eReport =
                ReportUtils.create(crashHandler.context, this.type, 10, "", message, extra);

        switch (ConfigUtils.getUploadMode(crashHandler.context)) {
            case 0:
                CrashHandler.submitCrash(crashHandler, eReport);
                break;
            case 1://仅保存到本地
                try {
                    ReportUtils.save(crashHandler.context, eReport);
                } catch (Exception e) {
                    CrashHandler.reportException(e);
                } finally {
                    // Set in finally so the waiting caller is released even if saving throws.
                    crashHandler.reported = true;
                }
                break;
            default:
                break;
        }
        // No Runnable was given to this thread, so super.run() has nothing to run.
        super.run();
    }
}
