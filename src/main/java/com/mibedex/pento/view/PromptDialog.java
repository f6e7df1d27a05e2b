/*
 * Confirmation dialog with a message, a cancel area and a confirm area. Both areas close it, and
 * confirm then calls the listener from the latest show call. Each show variant sets the message
 * and the confirm button's icon and label before displaying. The plain show uses a fixed icon and
 * label, while showWithRightImageText takes them from the caller.
 */
package com.mibedex.pento.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedex.pento.R;

public class PromptDialog extends Dialog implements View.OnClickListener {
    PromptDialogListener promptDialogListener;
    ImageView mStatusImage;
    TextView mMessageText;

    ImageView rightImageView;
    TextView rightTextView;
    
    ImageView leftImageView;
    TextView leftTextView;
    
    Context context;

    public PromptDialog(Context context) {
        super(context, R.style.prompt_dialog_style);
        this.context = context;
        setContentView(R.layout.dialog_prompt_layout);
        mStatusImage = (ImageView) findViewById(R.id.status_icon);
        mMessageText = (TextView) findViewById(R.id.message);
        this.rightImageView  = (ImageView) findViewById(R.id.right_image_view);
        this.rightTextView = (TextView) findViewById(R.id.right_text_view);
        this.leftImageView  = (ImageView) findViewById(R.id.left_image_view);
        this.leftTextView = (TextView) findViewById(R.id.left_text_view);
        // The dialog handles both clicks itself through onClick, which picks the action by view
        // id.
        findViewById(R.id.cancel_layout).setOnClickListener(this);
        findViewById(R.id.confirm_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancel_layout:
            // Cancel closes the dialog without notifying the listener.
            dismiss();
            break;
        case R.id.confirm_layout:
            // Dismissed before onConfirm, so a listener that shows this dialog again is not undone
            // by this dismiss.
            dismiss();
            if (null != promptDialogListener) {
                promptDialogListener.onConfirm();
            }
            break;
        }
    }

    public void show(int messageId, PromptDialogListener listener) {
        String message = context.getResources().getString(messageId);
        show(message, listener);
    }
    
    public void show(String message, PromptDialogListener listener) {
        // Replaces any earlier listener; a null listener means confirm just closes the dialog.
        promptDialogListener = listener;
        this.rightImageView.setImageResource(R.drawable.prompt_box_ok_icon);
        this.rightTextView.setText("确定");
        mMessageText.setText(message);
        show();
    }
    
    /**
     * A later plain show call resets the confirm icon and label, so custom ones last only for this
     * showing.
     */
    public void showWithRightImageText(String message, int rightImageRes, String rightText, PromptDialogListener listener) {
        this.rightImageView.setImageResource(rightImageRes);
        this.rightTextView.setText(rightText);
        promptDialogListener = listener;
        mMessageText.setText(message);
        show();
    }
    
    public void show(String message) {
        show(message, null);
    }

    public interface PromptDialogListener {
        void onConfirm();
    }
}
