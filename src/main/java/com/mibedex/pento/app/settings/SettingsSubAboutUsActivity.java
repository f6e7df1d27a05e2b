/*
 * Shows the about screen with the app's version name inserted into the app_version format string.
 * A back button closes the screen, and an email entry opens a mail composer addressed to the
 * address in the settings_sub_about_us_email resource. If no app can handle the mail intent, a
 * short info message appears in the loading dialog instead. Page start and end are reported to
 * Umeng analytics on resume and pause.
 */
package com.mibedex.pento.app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.view.LoadingDialog;

public class SettingsSubAboutUsActivity extends BaseActivity implements View.OnClickListener {

    LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_sub_about_us);
        findViewById(R.id.email).setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);

        /** 设置版本号 **/
        TextView versionTextView = (TextView) findViewById(R.id.version);
        String versionTextFormat = getResources().getString(R.string.app_version);
        // The version name is placed into the resource's format slot. For example, the format
        // "v%s" with version name "1.2" would give "v1.2".
        String versionText = String.format(versionTextFormat, PentoUtils.getVersionName(this));
        versionTextView.setText(versionText);

        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 返回 **/
            case R.id.back_btn:
                this.finish();
                break;

            case R.id.email:
                String email = getResources().getString(R.string.settings_sub_about_us_email);
                // ACTION_SENDTO with a mailto URI addresses the message to the resource email and
                // opens it in a mail app. The subject and body extras are empty strings.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + email));
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Reached when no installed app handles the mailto intent. The message is
                    // shown briefly in place of a crash.
                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "没有邮件客户端!");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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

        // The dialog may still be showing the no-mail-client message, so it is force-dismissed
        // during teardown.
        if (mLoadingDialog != null) {
            mLoadingDialog.forceDismiss();
        }
    }
}
