/*
 * Registers a new account by email. It gathers a nickname, email, password, gender, an optional
 * avatar and the answer to an image verification code, checks them locally, then asks PentoService
 * to vet the nickname, email and code. onCreate fetches the first code image and keeps its key,
 * and tapping the image fetches another. The avatar path runs through changeAvatar, the bottom
 * menu, the camera or gallery (requests 1 or 2), then CropActivity (request 3), which leaves a
 * cropped file path. After a successful check the avatar is uploaded if present, and
 * startInitialActivity saves the profile and hands the password, code and key to InitialActivity.
 */
package com.mibedex.pento.app.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.CropActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.LoadingDialog.LoadingType;

import java.io.File;

public class EmailRegisterActivity extends BaseActivity implements View.OnClickListener{
	
	private SimpleDraweeView avatarImageView;
	private EditText nickEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	Button showPasswordBtn;
	Button maleBtn;
	Button femaleBtn;
	
	/**
	 * Path of the cropped avatar returned by CropActivity; startPento uploads it only when it is
	 * non-empty and the file still exists.
	 */
	private String mCropImagePath;
	/**
	 * For a camera capture this is the output file prepared in changeAvatar; for a gallery pick
	 * onActivityResult replaces it with the picked Uri; either way it is what CropActivity
	 * receives.
	 */
	private Uri imageUri;
	
	/**
	 * Starts true to match the male button pressed in onCreate; startPento turns it into the
	 * gender code.
	 */
	boolean isMale = true;
	boolean isShowPassword = false;
	
	String nick;
	String email;
	String password;
	
	/**
	 * Gender code saved to preferences: "1" for male, "2" for female, recomputed from isMale in
	 * startPento.
	 */
	String gender = "1";
	/**
	 * Stays empty unless the avatar upload succeeds and returns an uploadedImage value, so a
	 * registration without an avatar saves an empty icon.
	 */
	String icon = "";
	/**
	 * Identifies the code image last fetched and must accompany the typed code, so every refresh
	 * overwrites it.
	 */
	String key;
	String code;
	
	BottomMenuController mBottomMenuController;
	
	LoadingDialog mLoadingDialog;
	EditText verifyCodeEdit;
	SimpleDraweeView verifyCodeImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(this)
				.inflate(R.layout.activity_email_register, null);
		
		setContentView(rootView);
		findViewById(R.id.back_btn).setOnClickListener(this);
		avatarImageView = (SimpleDraweeView) findViewById(R.id.avatar);
		avatarImageView.setOnClickListener(this);
		nickEdit = (EditText) findViewById(R.id.nick_edit);
		emailEdit = (EditText) findViewById(R.id.email_edit);
		
		passwordEdit = (EditText) findViewById(R.id.password_edit);

		showPasswordBtn = (Button) findViewById(R.id.show_password);
		showPasswordBtn.setOnClickListener(this);
		
		verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
		maleBtn = (Button) findViewById(R.id.male_btn);
		femaleBtn = (Button) findViewById(R.id.female_btn);
		findViewById(R.id.start_pento_btn).setOnClickListener(this);
		maleBtn.setOnClickListener(this);
		femaleBtn.setOnClickListener(this);
		maleBtn.setPressed(true);
		femaleBtn.setPressed(false);
		
		verifyCodeImage = (SimpleDraweeView) findViewById(R.id.verify_code_image);
		verifyCodeImage.setOnClickListener(this);
		
		mLoadingDialog = new LoadingDialog(this);
		mBottomMenuController = new BottomMenuController(this, BottomMenuUtils.createChangeAvatarMenuList());
		mBottomMenuController.setBottomMenuItemClickListener(new BottomMenuController.BottomMenuItemClickListener() {
			
			@Override
			public void onBottomMenuItemClick(BottomMenuItemType menuItemType) {
				// Request code 1 marks a camera capture and 2 a gallery pick; onActivityResult
				// uses them to decide whether imageUri has to be read from the result.
				switch (menuItemType) {
				case CAMERA:
					// The camera writes into imageUri; if external storage was unavailable in
					// changeAvatar, imageUri keeps whatever value it held before.
					Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(captureIntent, 1);
					break;
				case PHOTO_ALBUM:
					Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
					pickIntent.setType("image/*");
					startActivityForResult(pickIntent, 2);
					break;
				default:
					break;
				}
			}
		});
		
		// Pushes this screen onto the app's activity stack; the back button pops it with
		// removeCurrentActivity before finishing.
		PentoApp.getInstance().pushCurrentActivity(this);
		getVerifyCode();
	}
	
	/**
	 * On an ok response carrying data, stores the new key and shows its image. On ok=false,
	 * missing data or a network error nothing changes, so the previous key and image remain in
	 * use.
	 */
	private void getVerifyCode() {
		PentoService.getInstance().getVerifyCode(new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject object) {
				boolean ok = object.get("ok").getAsBoolean();
				if (ok) {
					JsonElement dataElemnet = object.get("data");
					if (dataElemnet != null) {
						JsonObject dataObject = dataElemnet.getAsJsonObject();
						key = dataObject.get("key").getAsString();
						String imageUrl = dataObject.get("image_url").getAsString();
						verifyCodeImage.setImageURI(UriUtil.parseUriOrNull(imageUrl));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			PentoApp.getInstance().removeCurrentActivity();
			finish();
			break;
		case R.id.avatar:
			changeAvatar();
			break;
		case R.id.male_btn:
			femaleBtn.setBackgroundResource(R.drawable.email_female_btn);
			maleBtn.setBackgroundResource(R.drawable.email_male_btns);
			isMale = true;
			break;
		case R.id.female_btn:
			femaleBtn.setBackgroundResource(R.drawable.email_female_btns);
			maleBtn.setBackgroundResource(R.drawable.email_male_btn);
			isMale = false;
			break;
		case R.id.show_password:
			if (isShowPassword) {
				// Switches passwordEdit between two input types according to isShowPassword, then
				// flips the flag; the cursor is put back at the end of the text after the type
				// change.
				passwordEdit.setInputType(0x81);
				v.setBackgroundResource(R.drawable.email_register_show_pwds);
			} else {
				passwordEdit.setInputType(0x90);
				v.setBackgroundResource(R.drawable.email_register_show_pwd);
			}
			passwordEdit.setSelection(passwordEdit.getText().length());
			isShowPassword = !isShowPassword;
			break;

		case R.id.verify_code_image:
			getVerifyCode();
			break;
		case R.id.start_pento_btn:
			startPento();
			break;
		default:
			break;
		}

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2 || requestCode == 1) {
				switch (requestCode) {
				// Only a gallery pick returns its image in data; a camera capture already wrote
				// into imageUri, so that case leaves it as is.
				case 2:
					imageUri = data.getData();
					break;
				default:
					break;
				}
				
				Intent cropActivityIntent = new Intent(this, CropActivity.class);
				cropActivityIntent.putExtra("ImageUri", imageUri);
				cropActivityIntent.putExtra("CropType", 2);
				// The cropped result comes back under request code 3.
				startActivityForResult(cropActivityIntent, 3);
			} else if (requestCode == 3) {
				// Shows the cropped file at once and keeps its path so startPento can upload it
				// later.
				mCropImagePath = data.getStringExtra("CropImagePath");
				File cropImageFile = new File(mCropImagePath);
				avatarImageView.setImageURI(Uri.fromFile(cropImageFile));
				cropImageFile.deleteOnExit();
			}
		}

	}
	
	/**
	 * Hides the keyboard. When external storage is usable, it deletes any old images.jpg in the
	 * disk cache directory and points imageUri at that path so a camera capture gets a fresh
	 * target. Then it opens the menu.
	 */
	private void changeAvatar() {
		PentoUtils.hideKeyboard(this);
		if (PentoUtils.isExternalStorageEnable()) {
			final File file = new File(PentoUtils.getDiskCacheDir(this).getPath(), "images.jpg");
			if (file.exists()) {
				file.delete();
			}
			imageUri = Uri.fromFile(file);
		}
		
		mBottomMenuController.show();
	}
	
	/**
	 * Checks run in order: nick, email and password not empty; nick format; email format; password
	 * length of at least six (for example "abc12", five characters, fails); password rule; code
	 * not empty; network. The first failure shows its message and returns, so only one error is
	 * reported at a time.
	 */
	private void startPento() {
		nick = nickEdit.getText().toString();
		email = emailEdit.getText().toString();
		password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(nick)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, R.string.nick_required);
			return;
		}
		
		if (TextUtils.isEmpty(email)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, R.string.email_required);
			return;
		}

		if (TextUtils.isEmpty(password)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, R.string.password_required);
			return;
		}

		if(!PentoUtils.validateUserNick(nick)) {
			// This failure message stays up for 2000 ms.
			mLoadingDialog.showForAWhile(LoadingType.FAIL,
					"\u6635\u79f0\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff081-30\u4e2a\u5b57\u7b26\uff0c\u652f\u6301\u4e2d\u82f1\u6587\u3001\u6570\u5b57\u3001\u201c_\"\u6216\u51cf\u53f7\uff09\uff01",
					2000);
			return;
		}
		
		if (!PentoUtils.validateEmail(email)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, R.string.email_incorrect);
			return;
		}
		
		if (password.length() < 6) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, R.string.password_less_six);
			return;
		}
		
		if (!PentoUtils.validatePassword(password)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, R.string.password_invalidate);
			return;
		}
		
		code = verifyCodeEdit.getText().toString();
		if (TextUtils.isEmpty(code)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, "请输入验证码");
			return;
		}
		
		if (isMale) {
			gender = "1";
		} else {
			gender = "2";
		}
		
		// Connectivity is checked only after all input passes, and its message shows for 600 ms.
		if (!PentoUtils.isNetworkConnected(this)) {
			mLoadingDialog.showForAWhile(LoadingType.FAIL, "请检查您的网络情况", 600);
			return;
		}
		
		mLoadingDialog.show(LoadingType.LOADING, R.string.loading);
		// The loading dialog opened above stays visible until one of the branches below dismisses
		// it.
		PentoService.getInstance().userCheck(nick, email, key, code, 
				new Response.Listener<JsonObject>() {
					@Override
					public void onResponse(JsonObject object) {
						boolean ok = ResultJsonParser.parseOKJson(object);
						if (ok) {
							
							// With a cropped avatar on disk, it is uploaded before moving on. An
							// upload error still proceeds to startInitialActivity, with icon left
							// unchanged.
							if (!TextUtils.isEmpty(mCropImagePath) && new File(mCropImagePath).exists()) {
								PentoService.getInstance().upload(mCropImagePath, new Response.Listener<JsonObject>() {
									@Override
									public void onResponse(JsonObject object) {
										mLoadingDialog.dismiss();
										boolean ok = object.get("ok").getAsBoolean();
										if (ok) {
											JsonElement data = object.get("data");
											JsonObject dataObject = data.getAsJsonObject();
											icon = dataObject.get("uploadedImage").getAsString();
											startInitialActivity();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										mLoadingDialog.dismiss();
										startInitialActivity();
									}
								});
							} else {
								mLoadingDialog.dismiss();
								startInitialActivity();
							}
						} else {
							// A response that parseOKJson does not accept shows the generic
							// request_failed message.
							mLoadingDialog.dismissWithType(LoadingType.FAIL, R.string.request_failed, null);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error body is parsed as ErrorModel JSON; an empty body or a parse
						// exception falls back to request_failed. A VERIFY_CODE_INVALID code also
						// fetches a new image, so the retry uses a fresh key.
						String errorMsg = VolleyErrorParser.parseResponseData(error);
						Gson gson = new Gson();
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = EmailRegisterActivity.this.getResources().getString(R.string.request_failed);
						}else {
							try {
								ErrorModel errorModel = gson.fromJson(errorMsg, ErrorModel.class);
								errorMsg = errorModel.parseCode(EmailRegisterActivity.this);
								if ("VERIFY_CODE_INVALID".equals(errorModel.code)) {
									getVerifyCode();
								}
							} catch (Exception e) {
								e.printStackTrace();
								errorMsg = EmailRegisterActivity.this.getResources().getString(R.string.request_failed);
							}
						}
						mLoadingDialog.dismissWithType(LoadingType.FAIL,
								errorMsg, null);
					}
				});
	}
	
	
	/**
	 * Gender, nick, icon and email go to preferences, while password, code and key travel as
	 * extras with initialize_type 2; this activity is not finished here.
	 */
	private void startInitialActivity() {
		PreferenceHelper.writeGender(this, gender);
		PreferenceHelper.writeNick(this, nick);
		PreferenceHelper.writeIcon(this, icon);
		PreferenceHelper.writeEmail(this, email);
		Intent intent = new Intent(this, InitialActivity.class);
		intent.putExtra("initialize_type", 2);
		intent.putExtra("password", password);
		intent.putExtra("code", code);
		intent.putExtra("key", key);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking starts under the class name on resume and ends with the same tag
		// in onPause.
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
		// Force-dismisses the loading dialog so it does not outlive the activity.
		if (mLoadingDialog != null)
		{
			mLoadingDialog.forceDismiss();
		}
		super.onDestroy();
	}
	
}
