/*
 * Handles uncaught exceptions by reporting the crash and then passing it to the handler that was
 * the default when this singleton was built. reportSync clears the reported flag, starts a
 * ReportThread and polls until that flag turns true. submitCrash sets the flag once it has either
 * saved the report locally or sent it with one pending cached entry. reportAsync starts an
 * AsyncReportThread and does not wait. reportException is a separate best-effort path that posts a
 * bare stack trace and only logs if that fails.
 */
package com.testin.agent.crash;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.base.LogUtils;
import com.testin.agent.entity.ReportEntry;
import com.testin.agent.report.CrashReport;
import com.testin.agent.report.ReportCache;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.ConfigUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Captured by init at construction. The first crash is handed on to it after reporting.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    Context context;
    private ReportSender reporter;
    // 判断异常是否已经上报的标识，true表示已经上报
    volatile boolean reported = false;
    // true once uncaughtException has started handling a crash
    private volatile boolean crashHandling = false;
    /**
     * While true, reportAsync logs a warning and returns without starting a thread.
     */
    boolean infoReported = false;

    private CrashHandler(Context context) {
        this.context = context;
        init();
    }

    /**
     * Creates one shared instance on first use. The context from that first call is kept and later
     * contexts are ignored.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }


    /**
     * Posts the stack trace under key "et" through a new ReportSender with a fixed 30000 timeout.
     * Any failure is only logged, so this method never throws.
     */
    public static void reportException(Exception e) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("et", CommonUtils.getStackTrace(e));
            String url = NetworkUtils.getUrl("/cpi/crash");
            ReportSender sender = new ReportSender();
            String crashReportString = jsonObject.toString();
            sender.send(url, crashReportString,  "sdkcatch", 30000);
        } catch (Exception exception) {
            LogUtils.warn("TesetinCrashHandler", "Exception: " + exception.toString());
        }
    }

    private void init() {
        if (reporter == null) {
            reporter = new ReportSender();
        }
        // 保存系统默认的异常处理器
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    // 同步模式，直接上报
    public void reportSync(int evevtLevel, String name, String crashInfo) {
        // With no context no report can be built, so an exception describing that is sent instead
        // and no thread starts.
        if (context == null) {
            CrashHandler.reportException(new Exception("mContext is null"));
            return;
        }
        CommonUtils.updateTime(null);
        // Cleared before the thread starts so the loop waits for this report rather than an
        // earlier one. ReportThread or submitCrash sets it back to true.
        reported = false;
        ReportThread childThread = new ReportThread(this, evevtLevel, name, crashInfo);
        childThread.start();
        // Blocks the caller, checking every millisecond. An interrupted sleep is reported and the
        // polling continues.
        while (!reported) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
            	CrashHandler.reportException(e);
            }
        }
    }

    // 异步模式，开启一个线程上报
    public void reportAsync(final int eventLevel, final String name, final String crashInfo) {
        if (context == null) {
            return;
        }

        if (infoReported) {
            LogUtils.warn("TesetinCrashHandler", "Exception info is reported");
            return;
        }
        CommonUtils.updateTime(null);
        AsyncReportThread report = new AsyncReportThread(this, eventLevel, name, crashInfo);
        report.start();
    }

    /*
     * @param throwable　向开发者提供的未捕获异常
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // 判断异常是否正在处理，如果是则退出
        if (crashHandling) {
            // A second crash while one is already being handled kills the process instead of
            // reporting again.
            LogUtils.warn("TesetinCrashHandler", "Crash info is reported");
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
        	crashHandling = true;
        	// The stack trace goes in as the name with empty info. The report finishes
        	// synchronously before the previous handler runs, and on Android that handler normally
        	// ends the process.
        	reportSync(0, CommonUtils.getStackTrace(throwable), "");
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * Static bridge that lets ReportThread reach the private instance method.
     */
    static void submitCrash(CrashHandler h, CrashReport report) {
        h.submitCrash(report);
    }

    private void submitCrash(CrashReport report) {
        ReportEntry eParams = new ReportEntry();
        ReportCache cache = new ReportCache(this.context);
        // One pending entry from the cache goes out in the same request, so an earlier unsent
        // report travels with the new one.
        ReportEntry eReport = cache.getPending();
        // When offline, the report is saved locally and marked reported at once, so reportSync
        // stops waiting.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ReportUtils.save(context, report);
            LogUtils.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            reported = true;
            return;
        } else {
            // The type string is read as an integer. Type 10 builds "submit" content and type 11
            // builds "exception" content. Any other type sends the entry with no action or content
            // set.
            switch (Integer.valueOf(report.getType())) {
                case 10:
                    eParams.setAction("submit");
                    eParams.setContent(ReportUtils.toSubmitContent(report));
                    break;
                case 11:
                    eParams.setAction("exception");
                    eParams.setContent(ReportUtils.toExceptionContent(report));
                    break;
                default:
                    break;
            }
            JSONArray array = new JSONArray();
            array.put(eParams.toJson());
            if (eReport != null) {
                array.put(eReport.toJson());
            }

            try {
                CommonUtils.updateTime(null);
                int timeout = ConfigUtils.getTimeout(context);
                String response = reporter.send(NetworkUtils.getUrl("/cpi/crash"), array.toString(), "submore", timeout);
                // An empty response keeps the report locally. The return still runs the finally
                // block, so reported becomes true.
                if (TextUtils.isEmpty(response)) {
                    ReportUtils.save(context, report);
                    return;
                }
                else {
                    // An "en" value of 0 marks the pending entry as sent. Any other value saves
                    // the new report and marks the pending entry as failed.
                    switch (new JSONObject(response).getInt("en")) {
                        case 0:
                            if (eReport != null) {
                                cache.markSent(-1);
                            }
                            break;
                        default:
                            ReportUtils.save(context, report);
                            if (eReport != null) {
                                cache.markFailed(-1);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                ReportUtils.save(context, report);
                CrashHandler.reportException(e);
            } finally {
                this.reported = true;
            }
        }
    }
}
