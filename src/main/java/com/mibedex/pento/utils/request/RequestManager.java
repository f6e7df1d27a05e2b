package com.mibedex.pento.utils.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owns the app's single Volley queue. Requests are tagged by their owner (a fragment or a data
 * provider) so they can be cancelled together when the owner goes away.
 */
public class RequestManager {

    /**
     * Static, so one queue serves the whole process. It stays null until init runs.
     */
    private static RequestQueue mRequestQueue;

    private RequestManager() {
    }

    /**
     * Called once from the Application; a new call replaces the queue and stops the old one.
     */
    public static void init(Context context) {
        if (mRequestQueue != null) {
            // Stopping ends the old queue's dispatching; requests still in it are not moved to the
            // new queue.
            mRequestQueue.stop();
        }
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Failing here makes a missing init show up at the first request.
            throw new IllegalStateException("RequestManager.init() has not been called");
        }
        return mRequestQueue;
    }

    public static <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    /**
     * Cancels every queued or running request whose tag is the given object.
     */
    public static void cancelPendingRequests(Object tag) {
        // Before init there is nothing to cancel, so this does nothing rather than throw.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public static void cancelAllPendingRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches every request whatever its tag, including untagged ones.
                    return true;
                }
            });
        }
    }
}
