/*
 * Singleton that fetches the current user's profile through PentoService, caches it, saves id,
 * gender, icon and nick to preferences, and tells registered callbacks the outcome. initManager
 * must run before refreshUserInfo, because it creates the response handler, the Gson instance and
 * the Handler that callbacks are posted to. One response handler serves as both the success and
 * the error listener. The isAuto flag from the latest refreshUserInfo call is passed along with
 * whichever result arrives.
 */
package com.mibedex.pento.manager;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserProfileManager {
	
	/**
	 * Status codes given to callbacks: REFRESH_SUCCEED when the response has ok true,
	 * REFRESH_FAILURE when ok is false, and REQUEST_FAILURE when the request itself errored.
	 */
	public static final class ProfileStatus{
	    public static final int REFRESH_SUCCEED=0;
	    public static final int REFRESH_FAILURE=1;
	    public static final int REQUEST_FAILURE=2;
	}
	
	private static final Object mInstanceLocker = new Object();
    private static UserProfileManager mInstance;
    
    /**
     * Lazy double-checked creation guarded by mInstanceLocker.
     */
    public static UserProfileManager getInstance() {
        if(mInstance == null){
        	synchronized (mInstanceLocker) {
        		if(mInstance == null)
                mInstance = new UserProfileManager();
			}
        }
        return mInstance;
    }
	
	private Context mContext;
	private Gson mGson;
	private Handler mHandler;
	private boolean isAuto;
	private RefreshUserInfoResponseHandler mResponseHandler;
	private List<UserProfileCallback> mCallbacks = new ArrayList<UserProfileCallback>();
	
	private UserModel mUser;
	
	public void initManager(Context context){
		this.mContext=context;
		mResponseHandler = new RefreshUserInfoResponseHandler();
		mGson = new Gson();
		mHandler = new Handler();
		
	}
	
	public UserModel getUser(){
		return mUser;
	}
	
	public void refreshUserInfo(boolean auto){
		this.isAuto = auto;
		PentoService.getInstance().userProfile(mResponseHandler, mResponseHandler);
	}
	
	/**
	 * Rejects a callback already present by equals and returns false. removeUserProfileCallback
	 * likewise returns false when the callback was not registered.
	 */
	public boolean addUserProfileCallback(UserProfileCallback callback){	
		if (!mCallbacks.contains(callback)) {

			mCallbacks.add(callback);
			return true;
		}
		return false;
	}
	
	public boolean removeUserProfileCallback(UserProfileCallback callback){
		if (mCallbacks.contains(callback)) {
			mCallbacks.remove(callback);
			return true;
		}
		return false;
	}
	
	private void doCallback(final int status,final UserModel user,final boolean isAuto) {
		// Callbacks are posted to the Handler's thread; a copy of the list is iterated, so a
		// callback may remove itself during run.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				for (UserProfileCallback callback : new ArrayList<UserProfileCallback>(mCallbacks)) {
					if (callback != null) {
						callback.onResult(status, user, isAuto);
					}
				}
			}
		});
	}
	
	/**
	 * A null user is skipped, and gender is stored as its string form.
	 */
	private void updateInfo(UserModel user) {
		if (user != null) {
			PreferenceHelper.writeUid(mContext, user.id);
			PreferenceHelper.writeGender(mContext, user.gender + "");
			PreferenceHelper.writeIcon(mContext, user.icon_url);
			PreferenceHelper.writeNick(mContext, user.nick);
		}
	}
	
	public interface UserProfileCallback{
		void onResult(int result,UserModel data,boolean isAuto);
	}
	
	private final class RefreshUserInfoResponseHandler implements Response.Listener<JsonObject>, Response.ErrorListener {

		@Override
		public void onResponse(JsonObject data) {
		    // On success mUser is replaced before the callbacks are posted, so getUser called
		    // inside a callback returns the new model.
		    if (data.get("ok").getAsBoolean()) {
				UserModel userModel = mGson.fromJson(data.get("data"), UserModel.class);
				mUser=userModel;
				updateInfo(userModel);
				doCallback(ProfileStatus.REFRESH_SUCCEED, userModel, isAuto);
			} else {
				doCallback(ProfileStatus.REFRESH_FAILURE, null, isAuto);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			doCallback(ProfileStatus.REQUEST_FAILURE, null, isAuto);
		}
	}
	
}
