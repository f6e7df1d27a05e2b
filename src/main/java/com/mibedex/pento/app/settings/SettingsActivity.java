/*
 * Builds a settings screen as a list of rows (untitled NONE rows, ARROW rows, one TOGGLE row and
 * one TEXT row) whose titles come from string resources, and reacts to the adapter's click and
 * toggle callbacks. Each row is matched to its action by comparing its title with the list built
 * in initSettingsItemTitles, so indexes 0 to 10 of that list tie the row builder, the click
 * handler and the toggle handler together. Cache clearing runs on a background AsyncTask and then
 * rewrites the clicked row's right-hand text. The version check goes through the Umeng update
 * agent behind a loading dialog. The activity registers with PentoApp on create and unregisters on
 * destroy, and reports page start and end to Umeng analytics on resume and pause.
 */
package com.mibedex.pento.app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.SettingsListAdapter;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.app.login.AgreementActivity;
import com.mibedex.pento.model.SettingsItemModel;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.LoadingDialog;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements SettingsListAdapter.SettingsItemListener {
    private static final String TAG = "SettingsActivity";
    ListView settingsListView;
    SettingsListAdapter settingsListAdapter;
    /**
     * Holds the view holder of the row whose right-hand text is changed after an asynchronous
     * step. It is set when the cache row is clicked, and onActivityResult also reads it and then
     * clears it.
     */
    SettingsListAdapter.SettingsItemViewHolder mSettingsItemViewHolder;
    List<SettingsItemModel> settingsItems;
    Context context;
    LoadingDialog mLoadingDialog;
    List<String> settingsItemTitles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so the anonymous AsyncTask and the update listener can reach this
        // activity as a Context.
        context = this;
        setContentView(R.layout.activity_settings);
        settingsListView = (ListView) findViewById(R.id.settings_list);
        // The titles must be loaded before initSettingsItems runs, because it reads
        // settingsItemTitles by index. Swapping these two lines would make get(0) run on a null
        // list.
        settingsItemTitles = initSettingsItemTitles();
        settingsItems = initSettingsItems();
        settingsListAdapter = new SettingsListAdapter(this, settingsItems);
        // Passing this activity as the listener routes row clicks and toggle changes back to
        // onSettingsItemClick and onToggle.
        settingsListAdapter.setSettingsItemListener(this);
        settingsListView.setAdapter(settingsListAdapter);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadingDialog = new LoadingDialog(this);
        // Paired with removeActivity in onDestroy so the app-wide activity record does not keep
        // this screen after it is gone.
        PentoApp.getInstance().pushCurrentActivity(this);
    }

    /**
     * Returns 14 rows in display order: four NONE rows with no title, eight ARROW rows, one TOGGLE
     * and one TEXT row. A row's list position is not its title index. For example, the toggle uses
     * title index 3 but sits at list position 6, after NONE, ARROW, ARROW, NONE, ARROW and NONE,
     * so handlers must look up the title rather than reuse the index.
     */
    private List<SettingsItemModel> initSettingsItems() {
        List<SettingsItemModel> settingsItems = new ArrayList<SettingsItemModel>();

        {
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.NONE;
            settingsItems.add(settingsItem);
        }
        {
            /** 账号管理 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(0);
            settingsItems.add(settingsItem);
        }

        {
            /** 邮箱绑定 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(1);
            settingsItems.add(settingsItem);
        }

        {
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.NONE;
            settingsItems.add(settingsItem);
        }

        {
            /** 推送设置 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(2);
            settingsItems.add(settingsItem);
        }

        {
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.NONE;
            settingsItems.add(settingsItem);
        }

        {
            /** 自动跳页 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.TOGGLE;
            settingsItem.title = settingsItemTitles.get(3);
            // The toggle opens in the state last saved by writePageReadMark in onToggle.
            settingsItem.on = PreferenceHelper
                    .readPageReadMark(this);
            settingsItems.add(settingsItem);
        }

        {
            /** 清除缓存 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.TEXT;
            settingsItem.title = settingsItemTitles.get(4);
            // The cache size is measured when the list is built, so the row shows the current size
            // each time the screen is created.
            settingsItem.rightText = PentoUtils
                    .getCacheFolderFormatSize(this);
            settingsItems.add(settingsItem);
        }

        {
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.NONE;
            settingsItems.add(settingsItem);
        }

        {
            /** 版本更新 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(5);
            settingsItems.add(settingsItem);
        }

        {
            /** 意见反馈 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(6);
            settingsItems.add(settingsItem);
        }

        {
            /** 用户协议 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(7);
            settingsItems.add(settingsItem);
        }

        {
            /** 侵权投诉 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(8);
            settingsItems.add(settingsItem);
        }

        {
            /** 应用推荐 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(9);
            settingsItems.add(settingsItem);
        }

        {
            /** 关于我们 **/
            SettingsItemModel settingsItem = new SettingsItemModel();
            settingsItem.type = SettingsItemModel.SettingsItemType.ARROW;
            settingsItem.title = settingsItemTitles.get(10);
            settingsItems.add(settingsItem);
        }


        return settingsItems;
    }

    /**
     * The order of these adds fixes the indexes 0 to 10 used in initSettingsItems,
     * onSettingsItemClick and onToggle. Inserting a title in the middle shifts every later index
     * in all three places.
     */
    private List<String> initSettingsItemTitles() {
        Resources res = getResources();
        List<String> titles = new ArrayList<String>();
        titles.add(res.getString(R.string.settings_account_manage));
        titles.add(res.getString(R.string.settings_binding_email));
        titles.add(res.getString(R.string.settings_push_item));
        titles.add(res.getString(R.string.settings_page_mark));
        titles.add(res.getString(R.string.settings_clear_cache));
        titles.add(res.getString(R.string.settings_text_versions));
        titles.add(res.getString(R.string.settings_feedback));
        titles.add(res.getString(R.string.settings_agreement));
        titles.add(res.getString(R.string.settings_tort_complain));
        titles.add(res.getString(R.string.settings_app_recommend));
        titles.add(res.getString(R.string.settings_about_us));
        return titles;
    }

    @Override
    public void onSettingsItemClick(View v) {
        // The clicked view's tag is the adapter's view holder, and its position field indexes
        // settingsItems, the same list the adapter was given.
        SettingsListAdapter.SettingsItemViewHolder settingHolder = (SettingsListAdapter.SettingsItemViewHolder) v
                .getTag();
        SettingsItemModel settingsItem = settingsItems
                .get(settingHolder.position);
        // Index 4 is the clear-cache title. This branch does not start a new screen. It only
        // refreshes this row's text when the work ends.
        if (settingsItem.title.equals(settingsItemTitles.get(4))) {
            /** 清除缓存 **/
            mSettingsItemViewHolder = settingHolder;
            mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "清除中...");
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs off the UI thread and returns whether clearing succeeded.
                    return PentoUtils.clearCacheFolder(context);
                }

                @Override
                protected void onPostExecute(Boolean isClear) {
                    mLoadingDialog.dismiss();
                    // On success the text is set to "0KB" without measuring again. On failure the
                    // folder is measured again, so the row shows whatever remains.
                    if (isClear) {
                        mSettingsItemViewHolder.rightText.setText("0KB");
                    } else {
                        mSettingsItemViewHolder.rightText.setText(PentoUtils
                                .getCacheFolderFormatSize(context));
                    }
                    super.onPostExecute(isClear);
                }
            }.execute();
        } else {
            // Each matching branch below picks the target activity class, and the single
            // startActivity at the end launches it.
            Intent intent = null;

            if (settingsItem.title.equals(settingsItemTitles.get(0))) {
                /** 账号管理 **/
                intent = new Intent();
                intent.setClass(this, SettingsSubAccountManageActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(1))) {
                /** 邮箱绑定 **/
                intent = new Intent();
                intent.setClass(this, SettingsSubBindingActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(2))) {
                /** 推送设置 **/
                intent = new Intent();
                intent.setClass(this, SettingsSubPushActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(5))) {
                /** 版本更新 **/
                forceUpdate();
                return;
            } else if (settingsItem.title.equals(settingsItemTitles.get(6))) {
                /** 意见反馈 **/
                intent = new Intent();
                intent.setClass(this, SettingsSubFeedbackActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(7))) {
                /** 用户协议 **/
                intent = new Intent();
                intent.setClass(this, AgreementActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(8))) {
                /** 侵权申诉 **/
                intent = new Intent();
                intent.setClass(this, TortComplainActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(9))) {
                /** 应用推荐 **/
                intent = new Intent();
                intent.setClass(this, AppRecommendActivity.class);
            } else if (settingsItem.title.equals(settingsItemTitles.get(10))) {
                /** 关于我们 **/
                intent = new Intent();
                intent.setClass(this, SettingsSubAboutUsActivity.class);

            }
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results with request code 7 are handled. The "SettingsTextSize" extra
        // defaults to 2, and values 1 to 4 map to the small, medium, large and extra-large labels
        // on the saved row. For example, 3 sets the text to "大号", while 0 or 5 leaves the text
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7:
                    int textSize = data.getIntExtra("SettingsTextSize", 2);
                    switch (textSize) {
                        case 1:
                            // 小号
                            mSettingsItemViewHolder.rightText.setText("小号");
                            break;

                        case 2:
                            // 中号
                            mSettingsItemViewHolder.rightText.setText("中号");
                            break;

                        case 3:
                            // 大号
                            mSettingsItemViewHolder.rightText.setText("大号");
                            break;

                        case 4:
                            // 特大号
                            mSettingsItemViewHolder.rightText.setText("特大号");
                            break;

                        default:
                            break;
                    }
                    // Cleared so a later result cannot write into a row saved for an earlier
                    // action.
                    mSettingsItemViewHolder = null;
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onToggle(ToggleButton toggleBtn, boolean on) {
        // The toggle's tag carries its list position as an Integer. The title check means only the
        // page-mark row (title index 3) is saved to preferences.
        Integer position = (Integer) toggleBtn.getTag();
        SettingsItemModel settingsItem = settingsItems.get(position);
        if (settingsItem.title.equals(settingsItemTitles.get(3))) {
            PreferenceHelper.writePageReadMark(this, on);
        }
    }

    @Override
    public void onDelete(View view) {

    }
    @Override
    protected void onDestroy() {
        // The dialog is force-dismissed before the activity is destroyed so it is not left showing
        // over a window that is going away.
        PentoApp.getInstance().removeActivity(this);
        if (mLoadingDialog != null) {
            mLoadingDialog.forceDismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Also runs for the OK button. The current screen slides down with no entry animation for
        // the screen underneath.
        overridePendingTransition(0, R.anim.slide_to_down);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ANALYTICS_TAG is set to "SettingsActivity" here and reused by onPause, so each
        // onPageStart has a matching onPageEnd under the same name.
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

    /**
     * Shows a "检测中..." loading dialog and turns off the agent's automatic popup, so the check's
     * result goes to the listener registered below instead of a built-in dialog.
     */
    private void forceUpdate() {
        /** 显示等候 dialog **/
        mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "检测中...");

        /** 设置手动更新 **/
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.forceUpdate(context);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

            @Override
            public void onUpdateReturned(int updateStatus,
                                         UpdateResponse updateInfo) {
                // The loading dialog is dismissed for every status first. Status 0 shows the
                // update dialog with the returned info. Statuses 1, 2 and 3 show an info message
                // through dismissWithType. Any other status shows nothing more.
                mLoadingDialog.dismiss();
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(context, updateInfo);
                        break;
                    case 1: // has no update
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.INFO,
                                "当前已是最新版本", null);
                        break;
                    case 2: // none wifi
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.INFO,
                                "没有wifi连接， 只在wifi下更新", null);
                        break;
                    case 3: // time out
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.INFO, "检测超时",
                                null);
                        break;
                }
            }
        });
    }
}
