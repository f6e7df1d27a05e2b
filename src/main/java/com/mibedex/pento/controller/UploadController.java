/*
 * Uploads a local image and then sets the uploaded image as the user's avatar, using two chained
 * PentoService requests. uploadImage shows the loading dialog and sends the upload.
 * UploadRequestHandler takes data.uploadedImage from a response whose ok is true and starts
 * updateAvatar with it. UpdateAvatarRequestHandler closes the dialog with success or failure and
 * stores the icon on success. Every end of the chain closes the dialog and reports one int status
 * to the callback most recently passed to uploadImage.
 */
package com.mibedex.pento.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.LoadingDialog;

public class UploadController {
	private static final String TAG  = "UploadController";
	private UploadRequestHandler mRequestHandler;
	private UploadCallback mCallback;
	private LoadingDialog mDialog;
	/**
	 * status is a Status ordinal (0 URI error, 1 success, 2 fail), or the HTTP status code for
	 * network errors that carry a response. uploadedImage is non-null only on success.
	 */
	public static interface UploadCallback {

		public void onResult(int status, String uploadedImage);

	}

	public enum Status {
		UPLOAD_IMAGE_URI_ERROR, UPLOAD_SUCCESS, UPLOAD_FAIL;

	}

	private Activity activity;

	public UploadController(Activity activity,LoadingDialog dialog) {
		this.activity = activity;
		mRequestHandler = new UploadRequestHandler();
		mDialog = dialog;
	}
 
	/**
	 * Returns false and starts nothing when the callback is null or the path is empty; otherwise
	 * it returns true. The callback field is replaced on each call, so results of an earlier
	 * upload still running go to the newest callback.
	 */
	public boolean uploadImage(String imagePath, UploadCallback callback) {
		mCallback = callback;
		boolean b = false;
		if (mCallback != null && !TextUtils.isEmpty(imagePath)) {
			mDialog.show(LoadingDialog.LoadingType.LOADING, "更新中...");
			// One handler instance serves as both the success and error listener for every upload.
			PentoService.getInstance().upload(imagePath, mRequestHandler,
					mRequestHandler);
			b = true;
		}
		return b;
	}



	private final class UploadRequestHandler implements
			Response.Listener<JsonObject>, Response.ErrorListener {

		@Override
		public void onResponse(JsonObject response) {
			// ok false is reported as UPLOAD_FAIL, status 2. An empty uploadedImage is reported as
			// UPLOAD_IMAGE_URI_ERROR, status 0.
			if (response.get("ok").getAsBoolean()) {
				JsonObject data = response.getAsJsonObject("data");
				String uploadImage = data.get("uploadedImage").getAsString(); 
				if (!TextUtils.isEmpty(uploadImage)) {
					// The dialog stays open while the avatar update runs. This handler carries the
					// image so success can report and store it.
					UpdateAvatarRequestHandler updateAvatarHandler = new UpdateAvatarRequestHandler(
							uploadImage);
					PentoService.getInstance().updateAvatar(uploadImage,
							updateAvatarHandler, updateAvatarHandler);
				} else {
					mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,"更新失败", null);
				 
					if (mCallback != null) {
						mCallback.onResult(
								Status.UPLOAD_IMAGE_URI_ERROR.ordinal(), null);
					}
				}
			} else {
				mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,"更新失败", null);
				if (mCallback != null) {
					mCallback.onResult(Status.UPLOAD_FAIL.ordinal(), null);
				}
			}

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			
			mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,"更新失败", null);
			if (mCallback != null) {
			 
				// For example, a 500 response reports 500, while an error with no response reports
				// 2.
				mCallback.onResult(error.networkResponse != null ? error.networkResponse.statusCode
						: Status.UPLOAD_FAIL.ordinal(), null);
			}
		}
	}

	private final class UpdateAvatarRequestHandler implements
			Response.Listener<JsonObject>, Response.ErrorListener {
		private String uploadImage;

		public UpdateAvatarRequestHandler(String uploadImage) {
			this.uploadImage = uploadImage;
		}

		@Override
		public void onResponse(JsonObject response) {
			// If the response is not ok, the dialog shows failure and the callback gets UPLOAD_FAIL.
			if (response.get("ok").getAsBoolean()) {

 
				mDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS,"更新成功", null);
				if (mCallback != null) {
					 
					mCallback.onResult(Status.UPLOAD_SUCCESS.ordinal(), uploadImage);
				}
				// The icon preference is written only on success, after the callback has run.
				PreferenceHelper.writeIcon(activity, uploadImage);
			} else {
				mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,"更新失败", null);
				if (mCallback != null) {
					mCallback.onResult(Status.UPLOAD_FAIL.ordinal(), null);
				}
			}
		 
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			
			mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,"更新失败", null);
			if (mCallback != null) {
				mCallback.onResult(error.networkResponse != null ? error.networkResponse.statusCode
						: Status.UPLOAD_FAIL.ordinal(), null);
			}
		}

	}
}
