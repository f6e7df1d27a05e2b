/*
 * Shows a modal dialog with either a spinning progress bar or a status icon beside a message, and
 * can close itself after a delay. The show methods set the icon and text and display the dialog,
 * while showForAWhile also posts a delayed dismiss message to an internal Handler. dismissWithType
 * hides the dialog at once and reshows it 100 ms later with a new type and message. Another 600 ms
 * later it closes the dialog and calls the listener given with that request. The Handler checks
 * that the owning Activity is not finishing before it touches the window.
 */
package com.mibedex.pento.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibedex.pento.R;

public class LoadingDialog extends Dialog {

    private static final String TAG = LoadingDialog.class.getSimpleName();
    String mMessage;
    ProgressBar mProgressBar;
    ImageView mStatusImage;
    TextView mMessageText;
    /**
     * Listener for the current timed close: showForAWhile clears it, the delayed-type path sets
     * it, and forceDismiss and the DISMISS_WHAT handler call it after closing.
     */
    LoadingDialogDismissListener mDismissListener;
    
    /**
     * Auto-dismiss delays in milliseconds; LENGTH_SHORT is also the fixed wait used after
     * dismissWithType reshows the dialog.
     */
    public static final int LENGTH_SHORT = 600;
    public static final int LENGTH_LONG = 2000;
    /**
     * Handler message codes: DISMISS_WHAT closes the dialog, and DELAYED_DISMISS_WITH_TYPE reshows
     * it with a new status before a timed close.
     */
    private static final int DISMISS_WHAT = 1;
    private static final int DELAYED_DISMISS_WITH_TYPE = 5;

    /**
     * Kept so the Handler can skip showing or dismissing once the Activity is finishing.
     */
    private Activity mAct;
    
    public LoadingDialog(Activity context) {
        super(context, R.style.loading_dialog_style);
        setContentView(R.layout.dialog_loading_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mStatusImage = (ImageView) findViewById(R.id.status_image);
        mMessageText = (TextView) findViewById(R.id.message);
        setCanceledOnTouchOutside(false);
        mAct = context;
    }
    
    /**
     * Bound to the looper of the thread that builds the dialog, so delayed messages run there;
     * returning false lets the Handler's own handleMessage run afterwards, which does nothing by
     * default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case DISMISS_WHAT:
                // The isShowing check means a dialog already closed by forceDismiss does not get
                // its listener called a second time.
                if (!mAct.isFinishing() && isShowing()) {
                    dismiss();
                    if (mDismissListener != null) {
                        mDismissListener.onDismiss();
                    }
                }
                break;
            case DELAYED_DISMISS_WITH_TYPE:
                // No isShowing check here, because dismissWithType already closed the dialog
                // before it posted this message.
                if (!mAct.isFinishing()) {
                    DelayedModel delayedModel = (DelayedModel) msg.obj;
                    show(delayedModel.getLoadingType(), delayedModel.getMessage());
                    // Set after show so the listener belongs to this request; a showForAWhile call
                    // inside the next 600 ms would clear it again.
                    mDismissListener = delayedModel.getDismissListener();
                    // Example: dismissWithType at time 0 hides the dialog, reshows it at about 100
                    // ms, and closes it with the listener call at about 700 ms.
                    mHandler.sendEmptyMessageDelayed(DISMISS_WHAT, LENGTH_SHORT);
                }
                break;
            }
            return false;
        }
    });

    public void showForAWhile(LoadingType loadingType, int strId) {
        String message = getContext().getResources().getString(strId);
        showForAWhile(loadingType, message);
    }
    
    public void showForAWhile(LoadingType loadingType, String message) {
        showForAWhile(loadingType, message, LENGTH_SHORT);
    }
    
    public void showForAWhile(LoadingType loadingType, String message, int delayed) {
        mMessage = message;
        mMessageText.setText(message);
        changeStatusByLoadingType(loadingType);
        show();
        // Cleared so the timed close does not call a listener left over from an earlier
        // dismissWithType.
        mDismissListener = null;
        // Pending DISMISS_WHAT messages are not cleared first, so each posted one closes whatever
        // is showing when it fires.
        mHandler.sendEmptyMessageDelayed(DISMISS_WHAT, delayed);
    }
    
    public void show(LoadingType loadingType, int strId) {
        String message = getContext().getResources().getString(strId);
        show(loadingType, message);
    }
    
    /**
     * Shows with no timer; it stays up until forceDismiss, dismissWithType or a pending
     * DISMISS_WHAT closes it.
     */
    public void show(LoadingType loadingType, String message) {
        changeStatusByLoadingType(loadingType);
        mMessage = message;
        mMessageText.setText(message);
        super.show();
    }
    
    public void dismissWithType(LoadingType loadingType, int strId, LoadingDialogDismissListener dismissListener) {
        String message = getContext().getResources().getString(strId);
        dismissWithType(loadingType, message, dismissListener);
    }
    
    /**
     * Closes any current showing at once, then wraps the new type, message and listener in a
     * DelayedModel and posts it to the Handler for 100 ms later.
     */
    public void dismissWithType(LoadingType loadingType, String message, LoadingDialogDismissListener dismissListener) {
        if (isShowing()) {
            dismiss();
        }
        mHandler.sendMessageDelayed(
                mHandler.obtainMessage(DELAYED_DISMISS_WITH_TYPE, new DelayedModel(loadingType, message, dismissListener)), 100);
    }

    /**
     * LOADING shows only the spinner, and every other type hides it and shows the icon the switch
     * picks; a null type fails the equality test and then throws NullPointerException in the
     * switch.
     */
    public void changeStatusByLoadingType(LoadingType loadingType) {
        if (LoadingType.LOADING == loadingType) {
            mProgressBar.setVisibility(View.VISIBLE);
            mStatusImage.setVisibility(View.GONE);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.VISIBLE);
            switch (loadingType) {
            case SUCCESS:
                mStatusImage.setImageResource(R.drawable.loading_success_icon);
                break;
            case FAIL:
                mStatusImage.setImageResource(R.drawable.loading_fail_icon);
                break;
            case INFO:
                mStatusImage.setImageResource(R.drawable.loading_info_icon);
                break;
            case PROMPT:
                mStatusImage.setImageResource(R.drawable.loading_prompt_icon);
                break;
            case QUESTION:
                mStatusImage.setImageResource(R.drawable.loading_question_icon);
                break;
            }
        }
    }
    
    /**
     * Closes at once and calls the current listener, unlike plain dismiss; pending timed messages
     * stay queued and later find the dialog not showing.
     */
    public void forceDismiss() {
        if (isShowing()) {
            dismiss();
            if (mDismissListener != null) {
                mDismissListener.onDismiss();
            }
        }
    }
    
    public interface LoadingDialogDismissListener {
        public void onDismiss();
    }
    
    public enum LoadingType {
        LOADING,
        SUCCESS,
        FAIL,
        INFO,
        PROMPT,
        QUESTION
    }
    
    /**
     * Carries one dismissWithType request to the Handler through Message.obj.
     */
    private class DelayedModel {
        private LoadingType loadingType;
        private String message;
        private LoadingDialogDismissListener dismissListener;
        
        public DelayedModel(LoadingType loadingType, String message,
                LoadingDialogDismissListener dismissListener) {
            this.loadingType = loadingType;
            this.message = message;
            this.dismissListener = dismissListener;
        }
        
        public LoadingType getLoadingType() {
            return loadingType;
        }
        public String getMessage() {
            return message;
        }
        public LoadingDialogDismissListener getDismissListener() {
            return dismissListener;
        }
        public void setLoadingType(LoadingType loadingType) {
            this.loadingType = loadingType;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public void setDismissListener(LoadingDialogDismissListener dismissListener) {
            this.dismissListener = dismissListener;
        }
    }
}
