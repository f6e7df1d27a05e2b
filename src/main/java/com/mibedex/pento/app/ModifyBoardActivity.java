/*
 * Lets the user create a board or edit an existing one (name, privacy flag and cover image), and
 * delete it when editing. onCreate reads the intent extras to pick the mode and prefill the
 * fields. Choosing a cover goes to the camera or the gallery, then to CropActivity, and the
 * cropped file's path is kept. Saving checks the name, uploads the cropped cover first if there is
 * one, then calls the update or create service. Each network callback becomes a Message on
 * mHandler, which dismisses the loading dialog, posts a BoardModifyEvent and finishes on success.
 */
package com.mibedex.pento.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.eventbus.BoardModifyEvent;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.PromptDialog;

import java.io.File;

public class ModifyBoardActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "ModifyBoardActivity";
	/**
	 * These go in Message.arg1 and tell mHandler whether msg.obj holds a JsonObject response or a
	 * VolleyError.
	 */
	private static final int FAIL_STATUS = 0;
	private static final int SUCCESS_STATUS = 1;
	
	/**
	 * These go in Message.what to say which request a message answers; UPLOAD_COVER shares the
	 * value 1 with the camera request code, but one is read from messages and the other from
	 * activity results.
	 */
	private static final int MODIFY_BOARD = 2;
	private static final int CREATE_BOARD = 3;
	private static final int DESTROY_BOARD = 4;
	private static final int UPLOAD_COVER = 1;
	/**
	 * Limit for the weighted count from calculateLength, used by the text watcher when trimming
	 * the name.
	 */
	private static final int MAX_COUNT = 140;
	
	
	TextView titleTextView;
	EditText boardNameEdit;
	SimpleDraweeView boardCover;
	CheckBox isPrivateCheck;
	Button deleteBoardBtn;
	
	/*
	 * 异步数据返回处理
	 */
	private Handler mHandler = new Handler(){
		// The success branch casts msg.obj to JsonObject and the failure branch casts it to
		// VolleyError, so every sender must pair arg1 and obj that way.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == SUCCESS_STATUS) {
				JsonObject json = (JsonObject) msg.obj;
				switch(msg.what){
				case UPLOAD_COVER:
					// A successful upload goes straight into the update or create request with the
					// parsed cover value, and the loading dialog stays up across both requests.
					String uploadedImage = ResultJsonParser.parseUploadJson(json);
					updateOrCreate(uploadedImage);
					break;
					
				case MODIFY_BOARD:
					// The parsed board replaces modifyBoard; a null parse result is shown as a
					// failure even though the request itself succeeded.
					modifyBoard = ResultJsonParser.parseBoardShow(json);
					if(modifyBoard != null) {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "修改成功", new LoadingDialog.LoadingDialogDismissListener() {
							
							@Override
							public void onDismiss() {
								// The event is posted from the dismiss callback, after the success
								// message, and carries the board the server returned.
								finish();
								BusProvider.getInstance().post(new BoardModifyEvent(modifyBoard,BoardModifyEvent.BoardModifyEventType.UPDATE));
							}
						});
						
					} else {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "修改失败", null);
					}
					break;
					
				case CREATE_BOARD:
					modifyBoard = ResultJsonParser.parseBoardShow(json);
					if(modifyBoard != null) {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "创建成功", new LoadingDialog.LoadingDialogDismissListener() {
							
							@Override
							public void onDismiss() {
								finish();
								BusProvider.getInstance().post(new BoardModifyEvent(modifyBoard, BoardModifyEvent.BoardModifyEventType.CREATE));
							}
						});
						
					} else {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "创建失败", null);
					}
					break;
					
				case DESTROY_BOARD:
					if(ResultJsonParser.parseOKJson(json)){
						mLoadingDialog.dismiss();
						// Deletion posts the board passed in through the intent, because only
						// parseOKJson's result is read from the response, then finishes without a
						// success message.
						BusProvider.getInstance().post(new BoardModifyEvent(board, BoardModifyEvent.BoardModifyEventType.DESTROY));
						finish();
					}else {
						mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "删除失败", null);
					}
				}
			}else {
				VolleyError error = (VolleyError) msg.obj;
				switch(msg.what){
				// No break: an upload failure falls through and shows the same failure text as a
				// failed modify.
				case UPLOAD_COVER:
					
				case MODIFY_BOARD:
					mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "修改失败", null);
					break;
				case CREATE_BOARD:
					mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "创建失败", null);
					break;
				case DESTROY_BOARD:
					mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "删除失败", null);
					break;
				}
			}
		}
	};

	LoadingDialog mLoadingDialog;
	PromptDialog promptDialog;
	/**
	 * 是否是修改画板
	 */
	protected boolean isModify;
	BoardModel board;
	BottomMenuController mBottomMenuController;
	/**
	 * Path of the cropped cover file returned by CropActivity; null or empty means no new cover,
	 * and preUpdateOrCreate then skips the upload.
	 */
	private String mCropImagePath;
	
	/**
	 * Camera output target set by changeBoardCover and then passed to CropActivity as its input; a
	 * gallery pick overwrites it with the chosen content Uri.
	 */
	private Uri imageUri;
	/**
	 * Board returned by the last successful create or update, read later by the dismiss listeners.
	 */
	BoardModel modifyBoard;
	
	Gson gson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = LayoutInflater.from(this).inflate(R.layout.activity_modify_board, null);
		setContentView(contentView);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.right_btn).setOnClickListener(this);
		findViewById(R.id.camera_btn).setOnClickListener(this);
		titleTextView = (TextView) findViewById(R.id.title);
		boardCover = (SimpleDraweeView) findViewById(R.id.board_cover);
		boardNameEdit = (EditText) findViewById(R.id.board_name_edit);	//监听输入框,拦截键盘上的回车键
		boardNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning true consumes the Enter key event, so no newline enters the name;
				// editor actions that arrive with a null KeyEvent are not consumed.
				return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			}
		});
		isPrivateCheck = (CheckBox) findViewById(R.id.is_private);
		deleteBoardBtn = (Button) findViewById(R.id.delete_board);
		deleteBoardBtn.setOnClickListener(this);
		// Delete stays hidden unless the intent marks this as an edit and carries a non-null
		// board.
		deleteBoardBtn.setVisibility(View.GONE);
		
		titleTextView.setText(R.string.title_create_board);
		
		mBottomMenuController = new BottomMenuController(this, BottomMenuUtils.createChangeAvatarMenuList());
		mBottomMenuController.setBottomMenuItemClickListener(new BottomMenuController.BottomMenuItemClickListener() {
			
			@Override
			public void onBottomMenuItemClick(BottomMenuItemType itemType) {
				switch(itemType){
				case CAMERA:
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(intent, 1);
					break;
				case PHOTO_ALBUM:
					Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT, null);
					intent2.setType("image/*");
					startActivityForResult(intent2, 2);
					break;
				}
			}
		});
		
		mLoadingDialog = new LoadingDialog(this);
		promptDialog = new PromptDialog(this);
		
		gson = new Gson();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			// ModifyStatus defaults to false, so a missing extra opens the screen in create mode.
			isModify = getIntent().getExtras().getBoolean("ModifyStatus",false);
			if(isModify){
				board = (BoardModel)getIntent().getExtras().getSerializable("ModifyBoard");
				if(board !=null){
					boardNameEdit.setText(board.name);
					// Puts the cursor at the end of the prefilled name.
					boardNameEdit.setSelection(board.name.length());
					isPrivateCheck.setChecked(board.is_private == 1);
					boardCover.setImageURI(UriUtil.parseUriOrNull(board.getCDNBoardCover()));
					deleteBoardBtn.setVisibility(View.VISIBLE);
					titleTextView.setText(R.string.title_modify_board);
				}
			}
		}
		// Posted through mHandler with a 500 ms delay; a Runnable is run directly and never
		// reaches handleMessage.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				PentoUtils.showKeyboard(ModifyBoardActivity.this);
			}
		}, 500);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		BusProvider.getInstance().register(this);
	}


	@Override
	public void finish() {
		super.finish();
		// Every finish, including those from the handler callbacks, uses slide_to_down as the exit
		// animation.
		overridePendingTransition(0, R.anim.slide_to_down);
	}


	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void afterTextChanged(Editable s) {
			// The loop below deletes the character just before the cursor and moves the cursor
			// back one, repeating until the weighted length is at most MAX_COUNT.
			editStart = boardNameEdit.getSelectionStart();
			editEnd = boardNameEdit.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			boardNameEdit.removeTextChangedListener(mTextWatcher);
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			boardNameEdit.setSelection(editStart);
			// 恢复监听器
			boardNameEdit.addTextChangedListener(mTextWatcher);
			setLeftCount();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {

		}
	};
	
	@Override
	protected void onDestroy() {
		BusProvider.getInstance().unregister(this);
		if(mLoadingDialog != null) {
			// Closes any loading dialog a pending request left on screen before the activity goes
			// away.
			mLoadingDialog.forceDismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK moves on through the pick-then-crop flow; a cancelled crop (code 3)
		// clears the path so no earlier cover is uploaded.
		if(resultCode == RESULT_OK){
			 if (requestCode == 2) {
				//相册返回的 需要剪切
				 switch(requestCode){
				 case 2:
					 // Gallery result: the picked content Uri replaces imageUri and becomes the
					 // crop input.
					 imageUri = data.getData();
					 break;
				 default:
					 break;
					 
				 }
				Intent i = new Intent(ModifyBoardActivity.this, CropActivity.class);
				i.putExtra("ImageUri", imageUri);
				i.putExtra("CropType", 1);
				startActivityForResult(i, 3);
			}else if (requestCode == 1) {
				// Camera result: the capture intent was given imageUri as EXTRA_OUTPUT, so that
				// same Uri is passed to the crop screen.
				Intent i = new Intent(ModifyBoardActivity.this, CropActivity.class);
				i.putExtra("ImageUri", imageUri);
				i.putExtra("CropType", 1);
				startActivityForResult(i, 3);
			} else if(requestCode == 3) {
				// The crop result holds only a file path; the bitmap is decoded here just for the
				// preview, and the path is kept for upload on save.
				mCropImagePath = data.getStringExtra("CropImagePath");
				Bitmap bitmap = BitmapFactory.decodeFile(mCropImagePath);
				boardCover.setImageBitmap(bitmap);		//显示剪切的图片
			}
		} else {
			if(requestCode == 3){
				mCropImagePath = null;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:	//修改or创建画板
			preUpdateOrCreate();
			break;
		case R.id.camera_btn:
			changeBoardCover();
			break;
		case R.id.delete_board:
			// Deletion runs only after the user confirms the prompt.
			promptDialog.show(R.string.destroy_board_message, new PromptDialog.PromptDialogListener() {
				
				@Override
				public void onConfirm() {
					destroyBoard();
				}
			});
			
			break;
		}
	}
	
	/**
	 * 删除画板
	 */
	private void destroyBoard() {
		// board.id is sent as a string; board is non-null whenever the delete button is visible,
		// because onCreate only shows it for a loaded board.
		PentoService.getInstance().boardDestroy(board.id + "", new Response.Listener<JsonObject>() {

			@Override
			public void onResponse(JsonObject response) {
				// obtainMessage binds the message to mHandler, so the result is handled in
				// handleMessage.
				Message msg = mHandler.obtainMessage();
				msg.what = DESTROY_BOARD;
				msg.arg1 = SUCCESS_STATUS;
				msg.obj = response;
				mHandler.sendMessage(msg);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Message msg = mHandler.obtainMessage();
				msg.what = DESTROY_BOARD;
				msg.arg1 = FAIL_STATUS;
				msg.obj = error;
				mHandler.sendMessage(msg);
			}
		});

		
	}

	/**
	 * 更新或创建画板前检查画板的名称是否合法,不合法则不予创建
	 */
	private void preUpdateOrCreate() {
		
		// Checks use the trimmed name, and 18 counts Java chars, unlike the weighted
		// calculateLength; for example "  abc  " is checked as "abc", length 3.
		String boardName = boardNameEdit.getText().toString().trim();
		if(TextUtils.isEmpty(boardName)){
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL,R.string.alert_tip_board_name_required);
			return;
		}else if(boardName.length() > 18){
			mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.alert_tip_board_name_length);
			return;
		}
		// The dialog stays in LOADING until handleMessage dismisses it with a result.
		mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
		if(TextUtils.isEmpty(mCropImagePath)){
			// No new cover: the empty string tells updateOrCreate to resend the board's existing
			// cover when modifying.
			updateOrCreate("");
		}else {
			// The upload result comes back as UPLOAD_COVER, and its handler then calls
			// updateOrCreate with the parsed cover value.
			PentoService.getInstance().upload(mCropImagePath, new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					Message msg = mHandler.obtainMessage();
					msg.what = UPLOAD_COVER;
					msg.obj = response;
					msg.arg1 = SUCCESS_STATUS;
					mHandler.sendMessage(msg);
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Message msg = mHandler.obtainMessage();
					msg.what = UPLOAD_COVER;
					msg.obj = error;
					msg.arg1 = FAIL_STATUS;
					mHandler.sendMessage(msg);
				}
			});
		}
			
	}

	/**
	 * 创建或者更新画板
	 * @param uploadedCoverUrl 上传的封面的地址
	 */
	private void updateOrCreate(String uploadedCoverUrl){
		// Privacy is sent as the string "1" or "0".
		int isPrivate = 0;
		if(isPrivateCheck.isChecked()) {
			isPrivate = 1;
		}
		String boardName = boardNameEdit.getText().toString().trim();
		String coverUrl = uploadedCoverUrl;
		
		if(isModify) {	//修改画板
			// Empty means nothing was uploaded, so the board's current cover_url is sent again.
			if(TextUtils.isEmpty(coverUrl) ){
				coverUrl = board.cover_url;
			}
			PentoService.getInstance().boardUpdate(board.id + "", boardName, isPrivate + "", coverUrl, new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					Message msg = mHandler.obtainMessage();
					msg.what = MODIFY_BOARD;
					msg.arg1 = SUCCESS_STATUS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Message msg = mHandler.obtainMessage();
					msg.what = MODIFY_BOARD;
					msg.arg1 = FAIL_STATUS;
					msg.obj = error;
					mHandler.sendMessage(msg);
				}
			});
		} else {
			// 新建画板
			PentoService.getInstance().boardCreate(boardNameEdit.getText().toString(), isPrivate + "", coverUrl, new Response.Listener<JsonObject>() {

				@Override
				public void onResponse(JsonObject response) {
					Message msg = mHandler.obtainMessage();
					msg.what = CREATE_BOARD;
					msg.arg1 = SUCCESS_STATUS;
					msg.obj = response;
					mHandler.sendMessage(msg);
				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
					Message msg = mHandler.obtainMessage();
					msg.what = CREATE_BOARD;
					msg.arg1 = FAIL_STATUS;
					msg.obj = error;
					mHandler.sendMessage(msg);
				}
			});
		}
		
	}
	
@SuppressLint("NewApi")
private void changeBoardCover() {
	// Hides the soft keyboard before the bottom menu appears, using the decor view's window token.
	View inputFocus = getWindow().peekDecorView();
	if (inputFocus != null) {
		InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(inputFocus.getWindowToken(), 0);
	}
	
	if (PentoUtils.isExternalStorageEnable()) {
		// Uses a fixed images.jpg in the disk cache dir and deletes any file left there by an
		// earlier pick first.
		File imageFile = new File(PentoUtils.getDiskCacheDir(this).getPath(), "images.jpg");
		if (imageFile.exists()) { // 已有旧的图片文件则先删除
			imageFile.delete();
		}
		imageUri = Uri.fromFile(imageFile);
		
		
	}
	// The menu is shown even when external storage is unavailable, and imageUri then keeps its
	// previous value.
	mBottomMenuController.show();
}

/**
 * 计算画板名称的长度，ASCII字符按半个计算
 * 
 * @param c
 * @return
 */
private long calculateLength(CharSequence c) {
	// Chars 1 to 126 count half and all others count one, then the total is rounded: "ab中" gives
	// 0.5+0.5+1 = 2, and "abc" gives 1.5, which Math.round turns into 2.
	double len = 0;
	for (int i = 0; i < c.length(); i++) {
		int tmp = (int) c.charAt(i);
		if (tmp > 0 && tmp < 127) {
			len += 0.5;
		} else {
			len += 1;
		}
	}
	return Math.round(len);
}

/**
 * 将剩余可输入字数写入名称输入框
 */
private void setLeftCount() {
	boardNameEdit.setText(String.valueOf(((long) MAX_COUNT - getInputCount())));
}

/**
 * 获取名称输入框内容的长度
 * 
 * @return
 */
private long getInputCount() {
	return calculateLength(boardNameEdit.getText().toString());
}

@Override
protected void onPause() {
	super.onPause();
	// Page end is logged before the session pause, the reverse of onResume's start-then-resume
	// order.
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
