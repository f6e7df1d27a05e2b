/*
 * Lets the user write a comment on a pin or a reply to an existing comment. onCreate reads the
 * comment type and target from the intent extras and sets up the editor. The OK button then runs
 * comment(), which checks the input and calls PentoService. The request callbacks hand the result
 * to mHandler. On success it broadcasts a CommentEvent on the event bus and finishes once the
 * success dialog is dismissed. The activity registers on the bus in onCreate and unregisters in
 * onDestroy.
 */
package com.mibedex.pento.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.EditController;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.CommentEvent;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.model.CommentModel;
import com.mibedex.pento.model.CommentType;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;

public class WriteCommentActivity extends BaseActivity {

  EditText mContentEditText;
  TextView mCountTextView;
  EditController editController;
  CommentModel mCommentModel;
  PinModel mPinModel;
  /**
   * The pin the comment is sent to: the repinned source when one exists, otherwise mPinModel
   * itself.
   */
  PinModel originalPin;
  LoadingDialog mLoadingDialog;
  CommentType commentType;

  private static final String TAG = "WriteCommentActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pin_details_comment_reply);
    WriteCommentClickListener mClickListener = new WriteCommentClickListener();
    findViewById(R.id.comments_reply_close_btn).setOnClickListener(mClickListener);
    findViewById(R.id.comments_reply_ok_btn).setOnClickListener(mClickListener);
    mContentEditText = (EditText) findViewById(R.id.reply_content_edit_text);
    // Puts the cursor after any existing text.
    mContentEditText.setSelection(mContentEditText.length());
    mCountTextView = (TextView) findViewById(R.id.comment_reply_character_count);
    editController = new EditController(mContentEditText, mCountTextView);
    editController.updateLeftCount();
    Bundle bundle = null;
    if (getIntent() != null && getIntent().getExtras() != null) {
      bundle = getIntent().getExtras();
    }
    if (bundle != null) {
      // A missing CommentType extra means a reply to a pin. comment() relies on the type and the
      // target model set in this block.
      commentType =
          CommentType.values()[bundle.getInt("CommentType", CommentType.REPLY_PIN.ordinal())];
      switch (commentType) {
        case REPLY_PIN:
          PinModel pin = (PinModel) bundle.getSerializable("pin");
          replyPin(pin);
          break;
        case REPLY_COMMENT:
          CommentModel comment = (CommentModel) bundle.getSerializable("Comment");
          replyComment(comment);
          break;
      }
    }
    mContentEditText.requestFocus();
    mLoadingDialog = new LoadingDialog(this);
    BusProvider.getInstance().register(this);

    // Posted with a 500 ms delay rather than called directly, so the keyboard request runs after
    // onCreate has returned.
    new Handler().postDelayed(new Runnable() {
      public void run() {
        PentoUtils.showKeyboard(WriteCommentActivity.this);
      }
    }, 500);
  }

  public void replyComment(CommentModel commentModel) {
    this.mCommentModel = commentModel;
    if (mCommentModel != null && mCommentModel.user != null) {
      // Only the hint changes; the reply target is the comment's id, which is used later in
      // comment().
      mContentEditText.setHint("回复：@" + mCommentModel.user.nick);
    }
  }

  public void replyPin(PinModel pinModel) {
    mPinModel = pinModel;
    // A pin must be passed; a repin's comments go to its source pin in pin.pin.
    originalPin = pinModel.pin != null ? pinModel.pin : pinModel;
  }

  private void comment() {
    // The deleted-pin check uses the pin as passed in, not the source in originalPin, and stops
    // before any request is made.
    if (commentType == CommentType.REPLY_PIN
        && mPinModel.getPinStatus() == PinModel.PinStatus.PIN_DELETED) {
      mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
      return;
    }
    // The empty check uses trimmed text, so whitespace-only input is rejected. The requests below
    // send the untrimmed text.
    String commentStr = mContentEditText.getText().toString().trim();
    if (TextUtils.isEmpty(commentStr)) {
      mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "评论不能为空！");
    } else {
      mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "正在评论");
      switch (commentType) {
        case REPLY_PIN:
          PentoService.getInstance().commentCreate(originalPin.id + "",
              mContentEditText.getText().toString(), new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                  // Parses the created comment and passes it with the type's ordinal to
                  // PentoUtils, which delivers it to mHandler.
                  CommentModel model = ResultJsonParser.parseSingleCommentJson(response);
                  PentoUtils.sendSuccessResponseMessage(mHandler, commentType.ordinal(), model);
                }
              }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  PentoUtils.sendErrorResponseMessage(mHandler, commentType.ordinal(), error);
                }
              });
          break;
        case REPLY_COMMENT:
          PentoService.getInstance().commentReply(mCommentModel.id + "",
              mContentEditText.getText().toString(), new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                  CommentModel model = ResultJsonParser.parseSingleCommentJson(response);
                  PentoUtils.sendSuccessResponseMessage(mHandler, commentType.ordinal(), model);
                }
              }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                  PentoUtils.sendErrorResponseMessage(mHandler, commentType.ordinal(), error);
                }
              });
          break;
      }
    }
  }

  @Override
  public void finish() {
    // The slide-down exit animation applies to every finish, including the one after a successful
    // comment.
    super.finish();
    overridePendingTransition(0, R.anim.slide_to_down);
  }

  @Override
  protected void onDestroy() {
    BusProvider.getInstance().unregister(this);
    if (mLoadingDialog != null) {
      mLoadingDialog.forceDismiss();
    }
    super.onDestroy();
  }

  /**
   * 评论的点击事件
   */
  private final class WriteCommentClickListener extends OnClickListener {

    @Override
    public void onClick(View view) {
      super.onClick(view);
      // Taps are ignored whenever checkClick() returns false.
      if (!checkClick()) {
        return;
      }
      switch (view.getId()) {
        case R.id.comments_reply_close_btn:
          finish();
          break;
        case R.id.comments_reply_ok_btn:
          comment();
          break;
      }
    }
  }

  /**
   * Only arg1 is checked: 1 means success and 0 means failure, and any other value is ignored. The
   * CommentEvent is posted right away, before the success dialog is dismissed and the activity
   * finishes.
   */
  Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.arg1 == 1) {
        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "评论成功",
            new LoadingDialog.LoadingDialogDismissListener() {
          @Override
          public void onDismiss() {
            finish();
          }
        });
        CommentModel comment = (CommentModel) msg.obj;
        BusProvider.getInstance().post(new CommentEvent(comment));
      } else if (msg.arg1 == 0) {
        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "评论失败", null);
      }
    }
  };

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(TAG);
    MobclickAgent.onResume(this);
  }

}
