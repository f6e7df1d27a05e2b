/*
 * Builds a share page for a pin, a board or a topic board. It then posts the user's comment plus
 * generated text to Sina Weibo or Douban through ShareSDK. onCreate reads the share type, data
 * type and model from the intent and picks the visible layout. setData fills the preview, builds
 * shareContent and caps the comment length. A tap on OK runs share(), which starts the platform
 * call and shows a loading dialog. The PlatformActionListener callbacks then send message codes to
 * mHandler, which updates that dialog and closes the page after a successful share.
 */
package com.mibedex.pento.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.EditController;
import com.mibedex.pento.model.BaseModel;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.RecommendTopicModel;
import com.mibedex.pento.model.ShareDataType;
import com.mibedex.pento.model.ShareType;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ShareUtils;
import com.mibedex.pento.view.LoadingDialog;

import java.util.HashMap;

public class ShareActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {

  EditText commentEdit;
  View editLayout;
  View shareBoardLayout;
  View sharePinLayout;
  SimpleDraweeView pinImage;
  TextView pinText;
  TextView boardName;
  SimpleDraweeView boardCover;
  TextView tipsText;
  /**
   * Starts at the platform limit of 140 and is replaced in setData with what is left for the
   * user's comment.
   */
  private int MAX_COUNT = 140;
  /**
   * Separates the user's comment from the generated share text, and its length is reserved when
   * computing the comment limit.
   */
  private final static String DOUBLE_SLASH = "//";
  BaseModel shareData;
  ShareType shareType;
  ShareDataType shareDataType;
  String shareContent;
  LoadingDialog mLoadingDialog;
  EditController editController;
  private TextView mTvTitle;
  /**
   * Message codes sent from the ShareSDK callbacks to mHandler.
   */
  private static final int SHARE_SUCCESS = 1;
  private static final int SHARE_ERROR = 2;
  private static final int SHARE_CANCEL = 3;
  private static final String TAG = "ShareActivity";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both enums are sent as ordinals and default to 0 when absent; a value outside the enum's
    // range throws ArrayIndexOutOfBoundsException.
    int shareTypeInt = getIntent().getIntExtra("ShareType", 0);
    shareType = ShareType.values()[shareTypeInt];
    int shareDataTypeInt = getIntent().getIntExtra("ShareDataType", 0);
    shareDataType = ShareDataType.values()[shareDataTypeInt];
    shareData = (BaseModel) getIntent().getSerializableExtra("ShareContent");
    setContentView(R.layout.activity_share);
    findViewById(R.id.ok_btn).setOnClickListener(this);
    findViewById(R.id.close_btn).setOnClickListener(this);
    mTvTitle = (TextView) findViewById(R.id.top_nav_title);
    commentEdit = (EditText) findViewById(R.id.comment_edit);
    tipsText = (TextView) findViewById(R.id.tips_text);
    editLayout = findViewById(R.id.edit_layout);
    sharePinLayout = findViewById(R.id.share_pin_layout);
    shareBoardLayout = findViewById(R.id.share_board_layout);
    pinImage = (SimpleDraweeView) findViewById(R.id.pin_image);
    pinText = (TextView) findViewById(R.id.pin_text);
    boardName = (TextView) findViewById(R.id.board_name);
    boardCover = (SimpleDraweeView) findViewById(R.id.board_cover);
    mLoadingDialog = new LoadingDialog(this);
    editController = new EditController(commentEdit, tipsText);
    // The pin layout is shown only for PIN; the two topic types reuse the board layout. Any other
    // data type leaves both layouts as the XML declares them.
    if (shareDataType == ShareDataType.PIN) {
      shareBoardLayout.setVisibility(View.GONE);
      sharePinLayout.setVisibility(View.VISIBLE);
      mTvTitle.setText("卡片分享");
    } else if (shareDataType == ShareDataType.BOARD) {
      sharePinLayout.setVisibility(View.GONE);
      shareBoardLayout.setVisibility(View.VISIBLE);
      mTvTitle.setText("本子分享");
    } else if (shareDataType == ShareDataType.TOPIC_BOARD
        || shareDataType == ShareDataType.TOPIC_BOARD_BANNER) {
      sharePinLayout.setVisibility(View.GONE);
      shareBoardLayout.setVisibility(View.VISIBLE);
      mTvTitle.setText("专题分享");
    }
    setData();
  }

  private void setData() {
    if (shareDataType == ShareDataType.PIN) {
      PinModel pin = ((PinModel) shareData);
      // A repinned pin wraps its source in pin.pin, so the preview shows the source's text and
      // image, while the share text is still built from the outer pin.
      PinModel originalPin = pin.pin != null ? pin.pin : pin;
      pinText.setText(originalPin.text);
      if (TextUtils.isEmpty(originalPin.image_url)) {
        pinImage.setVisibility(View.GONE);
      } else {
        pinImage.setVisibility(View.VISIBLE);
        pinImage.setImageURI(UriUtil.parseUriOrNull(originalPin.getCDNImageUrl()));
      }
      shareContent = ShareUtils.createPinWeiboShareContent(this, pin, shareType);
    } else if (shareDataType == ShareDataType.BOARD) {
      BoardModel board = (BoardModel) shareData;
      boardName.setText(board.name);
      if (TextUtils.isEmpty(board.cover_url)) {
        boardCover.setVisibility(View.GONE);
      } else {
        boardCover.setVisibility(View.VISIBLE);
        boardCover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
      }
      shareContent = ShareUtils.createBoardWeiboShareContent(this, board, shareType);
    } else if (shareDataType == ShareDataType.TOPIC_BOARD
        || shareDataType == ShareDataType.TOPIC_BOARD_BANNER) {
      RecommendTopicModel topic = (RecommendTopicModel) shareData;
      // Only a topic whose value object is a BoardModel fills the preview; the share text is built
      // either way.
      if (topic != null && topic.getValue_object() != null
          && topic.getValue_object() instanceof BoardModel) {
        BoardModel coverBoard = (BoardModel) topic.getValue_object();
        boardName.setText(coverBoard.name);
        if (TextUtils.isEmpty(coverBoard.cover_url)) {
          boardCover.setVisibility(View.GONE);
        } else {
          boardCover.setVisibility(View.VISIBLE);
          boardCover.setImageURI(UriUtil.parseUriOrNull(coverBoard.getCDNBoardCover()));
        }
      }
      shareContent =
          ShareUtils.createTopicBoardWeiboShareContent(this, (RecommendTopicModel) shareData,
              shareType, shareDataType);
    }
    // Reserves room for the generated text and the separator so the combined post fits 140. For
    // example, if calculateLength gives 60 for shareContent and 2 for "//", the comment may use
    // 78.
    MAX_COUNT =
        140 - PentoUtils.calculateLength(this.shareContent)
            - PentoUtils.calculateLength(DOUBLE_SLASH);
    editController.setMaxCount(MAX_COUNT);
    // 更新字数
    editController.updateLeftCount();
  }

  /**
   * Needs setData to have run, because shareContent and the data type decide the text and the
   * image.
   */
  private void share() {
    Platform.ShareParams shareParams = new Platform.ShareParams();
    String comment = commentEdit.getText().toString();
    String text = shareContent;
    // With an empty comment the post is just shareContent, and no separator is added.
    if (!TextUtils.isEmpty(comment)) {
      text = String.format("%s%s%s", comment, DOUBLE_SLASH, shareContent);
    }
    shareParams.setText(text);
    if (shareDataType == ShareDataType.BOARD) {
      BoardModel board = (BoardModel) shareData;
      if (!TextUtils.isEmpty(board.cover_url)) {
        shareParams.setImageUrl(board.getCDNBoardCover());
      }
    } else if (shareDataType == ShareDataType.PIN) {
      PinModel pin = (PinModel) shareData;
      pin = pin.pin != null ? pin.pin : pin;
      if (!TextUtils.isEmpty(pin.image_url)) {
        shareParams.setImageUrl(pin.getCDNImageUrl());
      }
    } else if (shareDataType == ShareDataType.TOPIC_BOARD
        || shareDataType == ShareDataType.TOPIC_BOARD_BANNER) {
      RecommendTopicModel topic = (RecommendTopicModel) shareData;
      // As in setData, only a topic whose value object is a BoardModel supplies the image.
      if (topic != null && topic.getValue_object() instanceof BoardModel) {
        BoardModel board = (BoardModel) topic.getValue_object();
        if (!TextUtils.isEmpty(board.cover_url)) {
          shareParams.setImageUrl(board.getCDNBoardCover());
        }
      }
    }
    // Falls back to Sina Weibo for any share type other than DOUBAN.
    Platform p = ShareSDK.getPlatform(SinaWeibo.NAME);
    if (shareType == ShareType.WEIBO) {
      p = ShareSDK.getPlatform(SinaWeibo.NAME);
    } else if (shareType == ShareType.DOUBAN) {
      p = ShareSDK.getPlatform(Douban.NAME);
    }
    // The result returns through onComplete, onError or onCancel on this activity.
    p.setPlatformActionListener(this);
    p.share(shareParams);
    // Shown after the share call starts. When a callback comes on the activity's thread, its
    // message is handled only after this returns, so the dialog is already up.
    this.mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, "分享中");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ok_btn:
        share();
        break;
      case R.id.close_btn:
        finishActivity();
        break;
    }
  }

  private void finishActivity() {
    finish();
    overridePendingTransition(0, R.anim.slide_to_down);
  }

  @Override
  protected void onDestroy() {
    // Dismisses any dialog still showing so it does not outlive the activity's window.
    if (mLoadingDialog != null) {
      mLoadingDialog.forceDismiss();
    }
    super.onDestroy();
  }

  // 分享相关代码
  Handler mHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        // Only a success closes the page, once the success dialog is dismissed. Cancel and error
        // leave the page open so the user can retry.
        case SHARE_SUCCESS: {
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "分享成功",
              new LoadingDialog.LoadingDialogDismissListener() {
            @Override
            public void onDismiss() {
              finishActivity();
            }
          });
          break;
        }
        case SHARE_CANCEL: {
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "取消分享", null);
          break;
        }
        case SHARE_ERROR: {
          mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "分享失败", null);
          break;
        }
        default:
          break;
      }
      return false;
    }
  });

  @Override
  public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
    // Callbacks for actions other than sharing are ignored.
    if (action == Platform.ACTION_SHARE) {
      mHandler.sendEmptyMessage(SHARE_SUCCESS);
    }
  }

  @Override
  public void onError(Platform platform, int action, Throwable t) {
    if (action == Platform.ACTION_SHARE) {
      mHandler.sendEmptyMessage(SHARE_ERROR);
    }
  }

  @Override
  public void onCancel(Platform platform, int action) {
    if (action == Platform.ACTION_SHARE) {
      mHandler.sendEmptyMessage(SHARE_CANCEL);
    }
  }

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
