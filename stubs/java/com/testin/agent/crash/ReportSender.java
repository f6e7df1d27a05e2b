package com.testin.agent.crash;

import com.testin.agent.base.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Testin report upload: there is no report server, so each report is kept in
 * memory, not sent, and answered as accepted ({"en":0}).
 */
class ReportSender {
    private static final List<String> kept = new ArrayList<String>();

    String send(String url, String body, String action, int timeout) {
        synchronized (kept) {
            kept.add(action + " " + body);
        }
        LogUtils.info("TestinReport", action + " kept for " + url + ": " + body);
        return "{\"en\":0}";
    }
}
