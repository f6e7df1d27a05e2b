package com.testin.agent.report;

import android.content.Context;

import com.testin.agent.entity.ReportEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Testin SDK's store of reports not yet sent, kept in memory for the process.
 * getPending hands out the oldest; index -1 in markSent/markFailed means that pending entry.
 */
public class ReportCache {
    private static final List<ReportEntry> saved = new ArrayList<ReportEntry>();
    private ReportEntry pending;

    public ReportCache(Context context) {
    }

    public void add(ReportEntry entry) {
        synchronized (saved) {
            saved.add(entry);
        }
    }

    public ReportEntry getPending() {
        synchronized (saved) {
            pending = saved.isEmpty() ? null : saved.get(0);
            return pending;
        }
    }

    /** A sent entry leaves the store. */
    public void markSent(int index) {
        synchronized (saved) {
            saved.remove(entryAt(index));
        }
    }

    /** A failed entry goes to the back, behind the others waiting. */
    public void markFailed(int index) {
        synchronized (saved) {
            ReportEntry entry = entryAt(index);
            if (saved.remove(entry)) {
                saved.add(entry);
            }
        }
    }

    private ReportEntry entryAt(int index) {
        if (index == -1) {
            return pending;
        }
        return index >= 0 && index < saved.size() ? saved.get(index) : null;
    }
}
