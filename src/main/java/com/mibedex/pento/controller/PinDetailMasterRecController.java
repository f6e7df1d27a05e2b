/*
 * Drives an in-page panel where the user writes a short recommendation for a pin and sends it to
 * the server. The constructor looks up the panel's buttons, agreement area and title field and
 * routes their clicks through one listener. show() and hide() toggle the panel, and the Handler
 * runs their keyboard and visibility steps a few milliseconds later. setPinId is expected before a
 * confirm click, since addRecommend sends the stored id with the trimmed title. On success the
 * panel hides once the loading dialog closes; on error a message is parsed, and a
 * recommendation-limit code opens a prompt leading to the recommendations list.
 */
package com.mibedex.pento.controller;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedex.pento.R;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PromptDialog;

public class PinDetailMasterRecController {
    private static final int KEYBOARD_SHOW_WHAT = 1;
    private static final int KEYBOARD_HIDE_WHAT = 2;
    private static final int ROOT_VIEW_HIDE_WHAT = 3;

    HomeActivity home;

    View masterRecLayout;

    View agreementContent;

    TextView wordCountTips;

    EditText titleEdit;

    MasterRecOnClickListener onClickListener;

    EditController editController;

    boolean isShowing = false;

    String pinId;

    LoadingDialog mLoadingDialog;

    PromptDialog promptDialog;

    /**
     * Bound to the looper of the thread that builds the controller, it runs the delayed steps
     * posted by show, hide and the agreement toggle. Returning false lets the Handler's own
     * handleMessage run too, which does nothing here.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case KEYBOARD_SHOW_WHAT:
                    // Focus is set first so the soft keyboard opens for the title field rather
                    // than for whatever view held focus.
                    titleEdit.requestFocus();
                    PentoUtils.showKeyboard(home);
                    break;
                case KEYBOARD_HIDE_WHAT:
                    PentoUtils.hideKeyboard(home);
                    break;
                case ROOT_VIEW_HIDE_WHAT:
                    masterRecLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public PinDetailMasterRecController(HomeActivity context, View masterRecLayout, LoadingDialog loadingDialog) {
        this.home = context;
        this.masterRecLayout = masterRecLayout;
        this.mLoadingDialog = loadingDialog;

        onClickListener = new MasterRecOnClickListener();

        Button cancelBtn = (Button) this.masterRecLayout.findViewById(R.id.master_recommend_close_btn);
        cancelBtn.setOnClickListener(onClickListener);

        masterRecLayout.findViewById(R.id.master_recommend_confirm_btn).setOnClickListener(onClickListener);

        agreementContent = masterRecLayout.findViewById(R.id.agreement_content);

        wordCountTips = (TextView) masterRecLayout.findViewById(R.id.word_count_tips);
        titleEdit = (EditText) masterRecLayout.findViewById(R.id.title_edit);
        masterRecLayout.findViewById(R.id.agreement_text).setOnClickListener(onClickListener);


        // The counter label is refreshed at once so it matches the field's content before the
        // panel is first shown.
        editController = new EditController(titleEdit, wordCountTips);
        editController.updateLeftCount();
        promptDialog = new PromptDialog(home);
    }


    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    /**
     * Each showing starts from an empty title and a collapsed agreement. The keyboard request is
     * posted 10 ms later instead of being called here, so it runs after this call has made the
     * panel visible.
     */
    public void show() {
        if (this.masterRecLayout != null) {
            this.masterRecLayout.setVisibility(View.VISIBLE);
            this.titleEdit.setText("");
            editController.updateLeftCount();
            mHandler.sendEmptyMessageDelayed(KEYBOARD_SHOW_WHAT, 10);
            this.agreementContent.setVisibility(View.GONE);
            this.isShowing = true;
        }
    }

    /**
     * The keyboard is hidden at 10 ms and the panel goes at 50 ms, so the keyboard closes first.
     * isShowing turns false at once, so it already reads false while the panel is still visible.
     */
    public void hide() {
        if (this.masterRecLayout != null) {
            mHandler.sendEmptyMessageDelayed(KEYBOARD_HIDE_WHAT, 10);
            mHandler.sendEmptyMessageDelayed(ROOT_VIEW_HIDE_WHAT, 50);
            this.isShowing = false;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    private class MasterRecOnClickListener extends CustomOnClickListener {
        @Override
        public void customOnClick(View view) {
            switch (view.getId()) {
                case R.id.master_recommend_close_btn:
                    hide();
                    break;

                case R.id.master_recommend_confirm_btn:

                    addRecommend();

                    break;
                case R.id.agreement_text:

                    // Opening the agreement text hides the keyboard. Closing it posts the show
                    // message, which also puts focus back on the title field.
                    if (agreementContent.getVisibility() == View.GONE) {

                        mHandler.sendEmptyMessageDelayed(KEYBOARD_HIDE_WHAT, 10);
                        agreementContent.setVisibility(View.VISIBLE);
                    } else {
                        mHandler.sendEmptyMessageDelayed(KEYBOARD_SHOW_WHAT, 10);
                        agreementContent.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void addRecommend() {

        // The title is trimmed, so a title of only spaces counts as empty: it shows the info
        // message and sends no request.
        final String title = titleEdit.getText().toString().trim();

        if (TextUtils.isEmpty(title)) {
            mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, "请输入你的简要点评!");
        } else {
            mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在推荐");
            // pinId is whatever setPinId last stored; nothing here checks it before the request.
            PentoService.getInstance().recommendAdd(pinId, title, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    // A response that arrives can still be a rejection; parseOKJson decides. On
                    // success the panel hides only after the success dialog reports its dismissal.
                    if (ResultJsonParser.parseOKJson(response)) {
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "推荐成功!", new LoadingDialog.LoadingDialogDismissListener() {
                            @Override
                            public void onDismiss() {
                                hide();
                            }
                        });
                    } else {
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "推荐失败!", null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An empty error body leads to the generic request_failed text. A non-empty
                    // body is read by Gson as an ErrorModel, and parseCode turns its code into a
                    // message.
                    String responseMsg = VolleyErrorParser.parseResponseData(error);
                    Gson gson = new Gson();
                    String errorMsg = "";
                    if (TextUtils.isEmpty(responseMsg)) {
                        errorMsg = home.getResources().getString(R.string.request_failed);
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, errorMsg, null);
                    } else {
                        try {
                            ErrorModel errorModel = gson.fromJson(responseMsg, ErrorModel.class);
                            errorMsg = errorModel.parseCode(home);
                            // Only the RECOMMEND_LIMIT code opens the prompt. For other codes
                            // errorMsg is computed but not shown.
                            if ("RECOMMEND_LIMIT".equals(errorModel.code)) {
                                promptDialog.showWithRightImageText(errorMsg, R.drawable.master_list_btn, "品鉴录", new PromptDialog.PromptDialogListener() {
                                    @Override
                                    public void onConfirm() {
                                        // The panel hides only when the activity and its
                                        // navigation manager exist and the navigation has been
                                        // issued.
                                        if (home != null && home.getFragmentNavManager() != null) {
                                            home.getFragmentNavManager().toMasterRecommendFragment(null);
                                            hide();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorMsg = home.getResources().getString(R.string.request_failed);
                            mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, errorMsg, null);
                        }
                    }
                    // This runs after every branch above, so each error ends with the dialog
                    // dismissed with the fixed failure text, after any earlier dismissal.
                    mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "推荐失败!", null);
                }
            });
        }
    }
}
