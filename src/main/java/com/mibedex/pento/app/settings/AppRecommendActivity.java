/*
 * Shows a list of recommended apps, fetched once when the screen is created, and opens an app's
 * link in any activity that handles a VIEW intent when its row is clicked. loadApps shows the
 * loading dialog; the response listener then either fills the adapter or turns the dialog into a
 * failure notice, and a network error does the same. The activity is the adapter's item listener,
 * and the same LoadingDialog also reports when no app can open a link. Page timing goes to
 * analytics in onResume and onPause, and the dialog is force-dismissed in onDestroy.
 */
package com.mibedex.pento.app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.RecommendAppAdapter;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.model.RecommendApp;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐：列出推荐的应用，点击后用浏览器打开其链接
 */
public class AppRecommendActivity extends BaseActivity implements RecommendAppAdapter.RecommendAppItemListener {

    private RecommendAppAdapter mAdapter;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_recommend);
        findViewById(R.id.btn_app_recommend_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingDialog = new LoadingDialog(this);
        // The adapter starts with an empty list, so the ListView has an adapter before any data
        // arrives.
        mAdapter = new RecommendAppAdapter(this, new ArrayList<RecommendApp>());
        mAdapter.setRecommendAppItemListener(this);
        ((ListView) findViewById(R.id.lv_app_recommend_view)).setAdapter(mAdapter);
        // loadApps uses mLoadingDialog and mAdapter, so it must run after both are set.
        loadApps();
    }

    private void loadApps() {
        mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
        PentoService.getInstance().appsRecommend(new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                List<RecommendApp> apps = ResultJsonParser.parseRecommendAppList(response);
                // Only a null result counts as a failure; an empty list takes the else branch and
                // simply shows no rows.
                if (apps == null) {
                    mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, R.string.loading_default_fail, null);
                } else {
                    mLoadingDialog.dismiss();
                    // The new list appears only after notifyDataSetChanged.
                    mAdapter.setRecommendApps(apps);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, R.string.loading_default_fail, null);
            }
        });
    }

    @Override
    public void onAppItemClick(View v, RecommendApp app) {
        // Rows with no app or an empty link do nothing on click.
        if (app == null || TextUtils.isEmpty(app.link)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.link)));
        } catch (ActivityNotFoundException ex) {
            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "没有可以打开链接的应用!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag is set before onPageStart so that onPause ends the same page name, here
        // "AppRecommendActivity".
        ANALYTICS_TAG = getClass().getSimpleName();
        MobclickAgent.onPageStart(ANALYTICS_TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ANALYTICS_TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoadingDialog != null) {
            // The dialog may still be showing from loadApps or a failed link, so it is closed as
            // the screen goes away.
            mLoadingDialog.forceDismiss();
        }
    }
}
