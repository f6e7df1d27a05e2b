package com.mibedex.pento.app;

import android.app.Activity;

/**
 * Common parent of the app's screens. Each screen sets ANALYTICS_TAG in onResume and reports it to
 * the analytics page start and end.
 */
public class BaseActivity extends Activity {

    /**
     * Name of the page in the analytics reports.
     */
    protected String ANALYTICS_TAG;

}
