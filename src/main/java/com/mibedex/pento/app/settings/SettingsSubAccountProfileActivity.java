/*
 * Profile editing screen that shows the stored user's avatar, nickname and gender and opens a
 * sub-screen for each. An avatar change runs through a chain of activity results: camera (1) or
 * album (2) gives an image uri, CropActivity (3) returns a cropped file path, and UploadController
 * uploads that file. On success the new avatar is shown and an AVATAR_MODIFY event with the
 * returned token is posted. Gender (4) and nickname (5) results are written into the in-memory
 * user, the preferences and the labels. Leaving by the back button or the back key returns the
 * displayed nickname as a nick extra.
 */
package com.mibedex.pento.app.settings;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.CropActivity;
import com.mibedex.pento.controller.BottomMenuController;
import com.mibedex.pento.controller.UploadController;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.UserModifyEvent;
import com.mibedex.pento.model.BottomMenuItemType;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.utils.BottomMenuUtils;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.CircleImageView;
import com.mibedex.pento.view.LoadingDialog;

import java.io.File;

public class SettingsSubAccountProfileActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * changeAvatar sets this to a file in the disk cache for the camera to write to, and an album
	 * result overwrites it; this is the uri passed to CropActivity.
	 */
	private Uri imageUri;
	private UploadController mUploadController;
	private String mCropImagePath;
	BottomMenuController mBottomMenuController;
	CircleImageView avatar;
	DisplayImageOptions options;
	TextView nick;
	TextView gender;
	View root;
	/**
	 * Loaded in initWithData and then updated in place by gender and nick results, so later clicks
	 * pass the latest values to the sub-screens.
	 */
	UserModel user;
	private static final String TAG = "SettingsSubAccountProfileActivity";
	private LoadingDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		root = LayoutInflater.from(this).inflate(R.layout.activity_settings_sub_account_manage_profile, null);
		mDialog = new LoadingDialog(this);
		setContentView(R.layout.activity_settings_sub_account_manage_profile);
		findViewById(R.id.back_btn).setOnClickListener(this);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		nick = (TextView) findViewById(R.id.nick_text);
		gender = (TextView) findViewById(R.id.gender_text);
		findViewById(R.id.avatar_layout).setOnClickListener(this);
		findViewById(R.id.nick_layout).setOnClickListener(this);
		findViewById(R.id.gender_layout).setOnClickListener(this);
		
		// Only the CAMERA and PHOTO_ALBUM item types start anything; any other type falls through
		// the switch.
		mBottomMenuController = new BottomMenuController(this, BottomMenuUtils.createChangeAvatarMenuList());
		mBottomMenuController.setBottomMenuItemClickListener(new BottomMenuController.BottomMenuItemClickListener() {
			@Override
			public void onBottomMenuItemClick(BottomMenuItemType type) {
				switch (type) {
				case CAMERA:
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// The camera saves into imageUri, so changeAvatar must have prepared it; for
					// request 1 the result data is not read.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(takePictureIntent, 1);
					break;
				case PHOTO_ALBUM:
					Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT, null);
					getImageByalbum.setType("image/*");
					startActivityForResult(getImageByalbum, 2);
					break;
				}
			}
		});
		
		// The upload shares mDialog, which onDestroy force-dismisses.
		mUploadController = new UploadController(this, mDialog);
		BusProvider.getInstance().register(this);
		// The same default avatar drawable is shown while loading, for an empty url and on
		// failure; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.email_default_avatar)
				.showImageForEmptyUri(R.drawable.email_default_avatar)
				.showImageOnFail(R.drawable.email_default_avatar).cacheInMemory(true).cacheOnDisk(true).build();

		initWithData();
	}

	private void initWithData() {
		user = PreferenceHelper.readUser(this);
		ImageLoader.getInstance().displayImage(user.icon_url, avatar, options);
		nick.setText(user.nick);
		// Gender 1 is shown as male and any other value as female, so the value 2 from the gender
		// screen shows female.
		gender.setText(user.gender == 1 ? "男" : "女");
	}

	@Override
	public void onClick(View v) {
		// The back button and the back key both return RESULT_OK with the displayed nickname,
		// which the manage screen reads under request code 8.
		if (v.getId() == R.id.back_btn) {
			Intent intent = new Intent();
			intent.putExtra("nick", nick.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.avatar_layout:
				changeAvatar();
				break;
			case R.id.nick_layout:
				intent.setClass(this, SettingsSubAccountProfileNickActivity.class);
				// Each sub-screen gets the current value and answers under request code 5 or 4,
				// handled in onActivityResult.
				intent.putExtra("nick", user.nick);
				startActivityForResult(intent, 5);
				break;
			case R.id.gender_layout:
				intent.setClass(this, SettingsSubAccountProfileGenderActivity.class);
				intent.putExtra("gender", user.gender);
				startActivityForResult(intent, 4);
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, including a cancelled camera, crop or gender
		// screen.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2 || requestCode == 1) {
				// The camera writes to the prepared imageUri; the album returns its own uri
				switch (requestCode) {
				case 1:
					break;
				case 2:
					imageUri = data.getData();
					break;
				default:
					break;
				}
				
				// Both image sources continue to CropActivity under request code 3 with the
				// current imageUri.
				Intent intent = new Intent(this, CropActivity.class);
				intent.putExtra("ImageUri", imageUri);
				intent.putExtra("CropType", 2);
				startActivityForResult(intent, 3);
			} else if (requestCode == 3) {
				// The path is kept in a field because the upload callback decodes that file to
				// show the new avatar.
				mCropImagePath = data.getStringExtra("CropImagePath");
				mUploadController.uploadImage(mCropImagePath, new UploadController.UploadCallback() {
					@Override
					public void onResult(int status, String token) {
						// Status is compared with the ordinal of UPLOAD_SUCCESS; any other status
						// leaves the avatar unchanged.
						if (status == UploadController.Status.UPLOAD_SUCCESS.ordinal()) {
							avatar.setImageBitmap(BitmapFactory.decodeFile(mCropImagePath));
							BusProvider.getInstance().post(new UserModifyEvent(token, UserModifyEvent.UserModifyEventType.AVATAR_MODIFY));
						}
					}
				});
			} else if (requestCode == 4) {
				// A missing extra falls back to 1; the value is stored as a decimal string, for
				// example 2 becomes "2".
				int genderValue = data.getIntExtra("gender", 1);
				user.gender = genderValue;
				PreferenceHelper.writeGender(this, ""+genderValue);
				gender.setText(genderValue == 1 ? "男" : "女");
			} else if (requestCode == 5) {
				String nickName = data.getStringExtra("nick");
				// The nickname from the nick screen replaces the stored one; a later back press
				// returns this text to the caller.
				user.nick = nickName;
				PreferenceHelper.writeNick(this, nickName);
				nick.setText(nickName);
			}
		}
	}
	
	/**
	 * A fresh images.jpg is prepared in the disk cache only when external storage is available,
	 * with any old file deleted first; otherwise imageUri keeps its previous value.
	 */
	private void changeAvatar() {
		if (PentoUtils.isExternalStorageEnable()) {
			File file = new File(PentoUtils.getDiskCacheDir(this).getPath(), "images.jpg");
			if(file.exists() == true) {
				file.delete();
			}
			imageUri = Uri.fromFile(file);
		}
		mBottomMenuController.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// The back key mirrors the back button and returns true, so the default back handling does
		// not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("nick", nick.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	@Override
    protected void onDestroy() {
        if (mDialog != null) {
        	mDialog.forceDismiss();
        }
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }
	  @Override
	    public void onResume() {
	        super.onResume();
	        ANALYTICS_TAG = this.getClass().getSimpleName();
	        MobclickAgent.onPageStart(ANALYTICS_TAG);
	        MobclickAgent.onResume(this);
	    }

	    @Override
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd(ANALYTICS_TAG);
	        MobclickAgent.onPause(this);
	    }
}
