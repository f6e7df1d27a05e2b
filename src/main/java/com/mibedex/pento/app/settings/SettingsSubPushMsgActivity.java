/*
 * Lets the user pick how private-message pushes are received, starting from a PushConfig passed in
 * the launching intent under SUB_PUSH_MSG_EXTRA. The three fixed choices are listed with codes 0,
 * 1 and 2. Tapping one whose code differs from the current value sends it to PentoService. On
 * success the value returned by the server is written into the shared mConfig, saved to
 * preferences and redrawn. Both the on-screen back arrow and the hardware back key hand mConfig
 * back to the caller with RESULT_CODE, so the caller sees the latest value.
 */
package com.mibedex.pento.app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.SettingsSubPushMsgAdapter;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.model.MsgConfigItem;
import com.mibedex.pento.model.PushConfig;
import com.mibedex.pento.model.PushType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息接收设置界面
 */
public class SettingsSubPushMsgActivity extends BaseActivity {
    private final static String TAG = SettingsSubPushMsgActivity.class.getSimpleName();
    public static final String SUB_PUSH_MSG_EXTRA = "Configs";
    public static final int REQUEST_CODE = 10001;
    public static final int RESULT_CODE = 10002;
    private Context mContext = this;
    private ImageView mIvBack;
    /**
     * Shared by the adapter, the click handler and the result intent; it is changed in place on a
     * successful request, so all three see the same value. It stays null when the intent carries
     * no extra.
     */
    private PushConfig mConfig;
    private ListView mLvView;
    private SettingsSubPushMsgAdapter mAdapter;
    /**
     * The index in this list equals the ListView position, which is how onItemClick maps a tap to
     * a code.
     */
    private List<MsgConfigItem> mMsgConfigs = new ArrayList<MsgConfigItem>();
    private LoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_sub_push_msg_layout);
        // Views must be looked up before loadDataAndShowUi sets the adapter on mLvView and before
        // registerListener attaches listeners to them.
        initView();
        loadDataAndShowUi();
        registerListener();
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_settings_sub_push_msg_back);
        mLvView = (ListView) findViewById(R.id.lv_settings_sub_push_msg_view);
    }

    private void loadDataAndShowUi() {
        // Created even when no config is present, because onDestroy and the click handler use it.
        mDialog = new LoadingDialog(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            mConfig = (PushConfig) getIntent().getSerializableExtra(SUB_PUSH_MSG_EXTRA);
        }

        // Without a config no options and no adapter are set, so the list stays empty.
        if (null != mConfig) {
            // 添加信息
            mMsgConfigs.add(new MsgConfigItem(getString(R.string.settings_sub_push_msg_all), 0));
            mMsgConfigs.add(new MsgConfigItem(getString(R.string.settings_sub_push_msg_subscription), 1));
            mMsgConfigs.add(new MsgConfigItem(getString(R.string.settings_sub_push_msg_none), 2));
            // 填充数据
            mAdapter = new SettingsSubPushMsgAdapter(mContext, mMsgConfigs, mConfig);
            mLvView.setAdapter(mAdapter);
        }
    }

    private void registerListener() {
        mIvBack.setOnClickListener(new PushMsgBackClickListener());
        mLvView.setOnItemClickListener(new PushMsgItemClickListener());
    }

    /**
     * 返回
     */
    private final class PushMsgBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns the possibly updated config to the caller, which can recognise it by
            // RESULT_CODE.
            intent.putExtra(SUB_PUSH_MSG_EXTRA, mConfig);
            setResult(RESULT_CODE, intent);
            finish();
        }
    }

    /**
     * item 点击
     */
    private final class PushMsgItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final MsgConfigItem item = mMsgConfigs.get(position);
            // Tapping the option already in effect sends nothing. For example, with value 0,
            // position 2 gives code 2, which differs, so "2" is sent; tapping position 0 does
            // nothing.
            if (mConfig.value != item.getNumber()) {
                mDialog.show(LoadingDialog.LoadingType.LOADING, "设置中...");
                PentoService.getInstance().pushConfigSet(PushType.PRIVATE_MESSAGE,
                        String.valueOf(item.getNumber()),
                        new Response.Listener<JsonObject>() {
                            @Override
                            public void onResponse(JsonObject jsonObject) {
                                // The success dialog is shown as soon as any response arrives,
                                // before the reply is parsed.
                                mDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "设置成功", null);
                                List<PushConfig> pushConfigs = ResultJsonParser.parsePushConfigJson(jsonObject);
                                // Only the entry typed private_message_type is applied. mConfig
                                // takes the server's value rather than the tapped code, and that
                                // same value is saved under the same key.
                                for (PushConfig config : pushConfigs) {
                                    if (null != config && "private_message_type".equals(config.type)) {
                                        mConfig.value = config.value;
                                        PreferenceHelper.writePushConfig(mContext, "private_message_type", mConfig.value);
                                    }
                                }
                                // Redraws the rows so the adapter, which holds mConfig, marks the
                                // new choice.
                                mAdapter.notifyDataSetChanged();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On failure mConfig keeps its old value, so the selection shown
                                // does not change.
                                mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "设置失败", null);
                            }
                        }
                );
            }
        }
    }

    /**
     * 按返回键时回传当前配置
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            // Only sets the result; super.onKeyDown still handles the back key and closes the
            // activity, which carries this result.
            intent.putExtra(SUB_PUSH_MSG_EXTRA, mConfig);
            setResult(RESULT_CODE, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        ANALYTICS_TAG = this.getClass().getSimpleName();
        // The page start here pairs with the page end in onPause under the same tag.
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
        if (mDialog != null) {
            // Closes a dialog that may still be showing when the activity is destroyed, for
            // example while a request is in flight.
            mDialog.forceDismiss();
        }
    }
}
