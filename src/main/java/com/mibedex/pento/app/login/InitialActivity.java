/*
 * Lets the user toggle one or more category tiles and then finish account setup, either by email
 * registration or by an initialize request, before opening the home screen. The launching intent's
 * initialize_type picks the path in startPento, and for type 2 also supplies the password, code
 * and key that emailRegister sends. Each tile click flips its entry in pressStatusArray, and
 * isSelected and getCategoryStr both read that array. onResume copies a bundled share image into
 * the cache directory in the background so that weiboShare can attach it before initializing. The
 * activity registers itself with PentoApp in onCreate and unregisters in onStop once finishing.
 */
package com.mibedex.pento.app.login;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mibedex.pento.R;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.app.PentoApp;
import com.mibedex.pento.model.AuthModel;
import com.mibedex.pento.model.ErrorModel;
import com.mibedex.pento.model.LoginType;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.utils.VolleyErrorParser;
import com.mibedex.pento.view.InitialCategoryItemView;
import com.mibedex.pento.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialActivity extends BaseActivity implements View.OnClickListener {
    Button startPentoBtn;
    InitialCategoryItemView kejizhai;
    InitialCategoryItemView qinggankong;
    InitialCategoryItemView wenyizu;
    InitialCategoryItemView baijiadang;
    InitialCategoryItemView shenghuopai;
    InitialCategoryItemView fendouxi;
    InitialCategoryItemView doubilaowu;
    /**
     * Selection state per tile, keyed by the tile's view id; a tile that was never clicked has no
     * entry and reads as false.
     */
    SparseBooleanArray pressStatusArray;

    /**
     * Read from the intent extra initialize_type; startPento acts on 1, 2 and 3.
     */
    int initializeType = 0;

    /**
     * These three are filled only when initializeType is 2 and are passed on by emailRegister.
     */
    String password;
    String code;
    String key;
    
    LoadingDialog mLoadingDialog;
    
    /**
     * Local path of the share image copied into the cache directory; null until the background
     * copy succeeds, and reset to null on failure so the next onResume tries again.
     */
    String sharePentoImagePath = null;
    
    LoginType loginType;

    private Map<Integer, String> map;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        findViews();
        // Read once here; startPento compares it with WEIBO_LOGIN on the type 1 path.
        loginType = PreferenceHelper.readLoginType(InitialActivity.this);
        pressStatusArray = new SparseBooleanArray();
        if (getIntent() != null && getIntent().getExtras() != null) {
           initializeType = getIntent().getExtras().getInt("initialize_type");
           if (initializeType == 2) {
               password = getIntent().getExtras().getString("password");
               code = getIntent().getExtras().getString("code");
               key = getIntent().getExtras().getString("key");
           }
        }
        // Paired with removeActivity in onStop, which runs only when the activity is finishing.
        PentoApp.getInstance().pushCurrentActivity(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume until a path has been kept, so a failed copy is retried on the next
        // resume.
        if (sharePentoImagePath == null) {
            new Thread() {
                public void run() {
                    try {
                        // The path is assigned before the copy, so another thread reading it may
                        // see a file that is still being written.
                        sharePentoImagePath = getCacheDir().getAbsolutePath() + File.separator + PentoUtils.getSharePentoImageName(InitialActivity.this);
                        File file = new File(sharePentoImagePath);
                        // An existing file is reused as is, and the path is kept without copying
                        // again.
                        if (!file.exists()) {
                            boolean result = file.createNewFile();
                            if (result) {
                              InputStream is = getAssets().open("share_pento_v2.jpg");  
                              FileOutputStream fos = new FileOutputStream(file);
                              // Copies the asset in 8192-byte chunks until read returns -1 at end
                              // of stream.
                              byte[]  buffer = new byte[8192];  
                              int count = 0;  
                              while( (count = is.read(buffer)) != -1) {  
                                  fos.write(buffer, 0, count);  
                              } 
                              is.close();  
                              fos.flush(); 
                              fos.close();
                            } else {
                                sharePentoImagePath = null;
                            }
                        } 
                    } catch (IOException e) {
                        sharePentoImagePath = null;
                    }
                };
            }.start();
        }
    }
    
    private void findViews() {
        startPentoBtn = (Button) findViewById(R.id.start_pento_btn);
        kejizhai = (InitialCategoryItemView) findViewById(R.id.kejizhai);
        qinggankong = (InitialCategoryItemView) findViewById(R.id.qinggankong);
        wenyizu = (InitialCategoryItemView) findViewById(R.id.wenyizu);
        baijiadang = (InitialCategoryItemView) findViewById(R.id.baijiadang);
        shenghuopai = (InitialCategoryItemView) findViewById(R.id.shenghuopai);
        fendouxi = (InitialCategoryItemView) findViewById(R.id.fendouxi);
        doubilaowu = (InitialCategoryItemView) findViewById(R.id.doubilaowu);

        findViewById(R.id.back_btn).setOnClickListener(this);
        startPentoBtn.setOnClickListener(this);
        kejizhai.setOnClickListener(this);
        qinggankong.setOnClickListener(this);
        wenyizu.setOnClickListener(this);
        baijiadang.setOnClickListener(this);
        shenghuopai.setOnClickListener(this);
        fendouxi.setOnClickListener(this);
        doubilaowu.setOnClickListener(this);
        // Created once here and reused for loading, failure and dismissal in every request
        // callback.
        mLoadingDialog = new LoadingDialog(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.start_pento_btn) {
            if (!isSelected()) {
                // Nothing is sent while no tile is selected; the dialog shows a failure message
                // briefly instead.
                mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "至少选择一个角色");
            } else {
                startPento();
            }
        } else if(v.getId() == R.id.back_btn) {
            finish();
        } else {
            // SparseBooleanArray.get returns false for a missing key, so the first click stores
            // true and each later click flips the value.
            pressStatusArray.put(v.getId(), !pressStatusArray.get(v.getId()));
            boolean press = pressStatusArray.get(v.getId());
            L.d("click " + press);
            switch (v.getId()) {
            case R.id.kejizhai:
                kejizhai.pressed(press);
                break;
            case R.id.qinggankong:
                qinggankong.pressed(press);
                break;
            case R.id.wenyizu:
                wenyizu.pressed(press);
                break;
            case R.id.baijiadang:
                baijiadang.pressed(press);
                break;
            case R.id.shenghuopai:
                shenghuopai.pressed(press);
                break;
            case R.id.fendouxi:
                fendouxi.pressed(press);
                break;
            case R.id.doubilaowu:
                doubilaowu.pressed(press);
                break;
            default:
                break;
            }
            // After every toggle the start button's background shows whether at least one tile is
            // now selected.
            if (isSelected()) {
                startPentoBtn.setBackgroundResource(R.drawable.initial_cat_start_pento);
            } else {
                startPentoBtn.setBackgroundResource(R.drawable.initial_cat_start_pento_no_interest);
            }
        }
    }

    /**
     * True when any stored value is true, and false for an empty array. For example, clicking
     * kejizhai twice leaves one entry holding false, so the result is false.
     */
    private boolean isSelected() {
        boolean selected = false;
        for (int i=0; i<pressStatusArray.size(); i++) {
            boolean s = pressStatusArray.get(pressStatusArray.keyAt(i));
            if (selected || s) {
                selected = true;
            } else {
                selected = false;
            }
        }
        return selected;
    }
    
    /**
     * Builds the string of category names for the selected tiles. Because SparseBooleanArray keeps
     * its keys sorted, the names follow ascending view-id order, not the order of the clicks.
     */
    private String getCategoryStr() {
        List<String> catList = new ArrayList<String>();
        Resources res = getResources();
        for (int i=0; i<pressStatusArray.size(); i++) {
            int key = pressStatusArray.keyAt(i);
            boolean selected = pressStatusArray.get(key);
            // Entries that were toggled back to false stay in the array and are skipped here.
            if (selected) {
                switch(key) {
                case R.id.kejizhai:
                    catList.add(res.getString(R.string.initial_cat_kejizhai));
                    break;
                case R.id.qinggankong:
                    catList.add(res.getString(R.string.initial_cat_qinggankong));
                    break;
                case R.id.wenyizu:
                    catList.add(res.getString(R.string.initial_cat_wenyizu));
                    break;
                case R.id.baijiadang:
                    catList.add(res.getString(R.string.initial_cat_baijiadang));
                    break;
                case R.id.shenghuopai:
                    catList.add(res.getString(R.string.initial_cat_shenghuopai));
                    break;
                case R.id.fendouxi:
                    catList.add(res.getString(R.string.initial_cat_fendouxi));
                    break;
                case R.id.doubilaowu:
                    catList.add(res.getString(R.string.initial_cat_doubilaowu));
                    break;
                default:
                    break;
                }
            }
        }
        // The list can be empty only if no tile is selected, which onClick rules out before
        // startPento runs.
        return PentoUtils.joinWithComma(catList);
    }

    private void startPento() {
        // The loading dialog stays up until a request callback dismisses it or startHomeActivity
        // leaves the screen.
        mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
        switch(initializeType){
            // Type 1 shares to Weibo first only for a Weibo login; any other login type
            // initializes directly.
            case 1:
                if (loginType == LoginType.WEIBO_LOGIN) {
                    weiboShare();
                } else {
                    initialize(false);
                }
                break;
            case 2:
                emailRegister();
                break;
            // Type 3 calls initialize with update set, so no nick or icon is sent and the register
            // status is left as stored.
            case 3:
                initialize(true);
                break;
        }
    }
    
    /**
     * If the Weibo platform is not valid, the share is skipped and initialize is called directly.
     */
    private void weiboShare() {
        cn.sharesdk.framework.Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        if (weibo.isValid()) {
            Platform.ShareParams sp = new Platform.ShareParams();
            sp.text = getResources().getString(R.string.share_pento);
            if (sharePentoImagePath != null) {
                sp.imagePath = sharePentoImagePath;
            }
            // The listener is set before share() is called. Initialization continues only through
            // the callbacks, and only for ACTION_SHARE, whether the share completes, is cancelled or
            // fails.
            sp.setShareType(2);
            weibo.SSOSetting(false);
            weibo.setPlatformActionListener(new PlatformActionListener()
            {
                public void onCancel(cn.sharesdk.framework.Platform platform, int action) {
                    if (action == Platform.ACTION_SHARE) {
                        initialize(false);
                    }
                }

                public void onComplete(cn.sharesdk.framework.Platform platform, int action, HashMap<String, Object> res) {
                    if (action == Platform.ACTION_SHARE) {
                        initialize(false);
                    }
                }

                public void onError(cn.sharesdk.framework.Platform patform, int action,
                        Throwable t)
                {
                    if (action == Platform.ACTION_SHARE) {
                        initialize(false);
                    }
                }
            });
            weibo.share(sp);
        } else {
            initialize(false);
        }
    }
    
    /**
     * When update is false the stored nick and icon are sent, and the register status from the
     * response is saved. When update is true both are sent as empty strings and only registered_v
     * is saved.
     */
    private void initialize(final boolean update) {
        String userName = "";
        String headImage = "";
        String category = getCategoryStr();
        if (!update) {
            headImage = PreferenceHelper.readIcon(InitialActivity.this);
            userName = PreferenceHelper.readNick(InitialActivity.this);
        }
        // Gender is read from preferences in both modes.
        String gender = PreferenceHelper.readGender(InitialActivity.this);
        PentoService.getInstance().initializeV3(userName, gender, headImage, category, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                UserModel um = ResultJsonParser.parseUserJson(result);
                // A null result from parseUserJson counts as a failure, just like a network error.
                if (um != null) {
                    mLoadingDialog.dismiss();
                    if (!update) {
                        // A registered value of 1 is stored as true; any other value, such as 0,
                        // is stored as false.
                        PreferenceHelper.writeRegisterStatus(InitialActivity.this, um.registered == 1 ? true: false); 
                    }
                    PreferenceHelper.writeRegistered_v(InitialActivity.this, um.registered_v);
                    // Navigation happens only after the preferences are written, so the home
                    // screen reads the updated values.
                    startHomeActivity();
                } else {
                    mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "初始化失败", null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "初始化失败", null);
            }
        });
    }
 
    /**
     * Sends the stored icon, nick, gender and email together with the password, key and code from
     * the intent. It also sends the same category string as initialize.
     */
    private void emailRegister() {
        String headImage = PreferenceHelper.readIcon(InitialActivity.this);
        String userName = PreferenceHelper.readNick(InitialActivity.this);
        String gender = PreferenceHelper.readGender(InitialActivity.this);
        String email = PreferenceHelper.readEmail(InitialActivity.this);
        String category = getCategoryStr();
        PentoService.getInstance().emailRegister(headImage, userName, gender, email, password, category, key, code, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Any exception thrown while parsing or reading login.user is caught and shown as
                // a registration failure.
                try {
                    AuthModel login = ResultJsonParser.parseAuthModelJson(result);
                    if (login != null) {
                        mLoadingDialog.dismiss();
                        // The returned token and EMAIL_LOGIN are saved, so later requests use this
                        // account.
                        PreferenceHelper.writePentoAccessToken(InitialActivity.this, login.token);
                        PreferenceHelper.writeLoginType(InitialActivity.this, LoginType.EMAIL_LOGIN);
                        PreferenceHelper.writeRegisterStatus(InitialActivity.this, login.user.registered == 1 ? true: false); 
                        PreferenceHelper.writeRegistered_v(InitialActivity.this, login.user.registered_v); 
                        startHomeActivity();
                    } else {
                        mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "注册失败", null);
                    }
                } catch (Exception e) {
                    mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "注册失败", null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error body is expected to be JSON for ErrorModel, whose parseCode turns it
                // into a displayable message.
                String errorMsg = VolleyErrorParser.parseResponseData(error);
                Gson gson = new Gson();
                // An empty body, or one that Gson cannot map, falls back to the request_failed
                // string resource.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = getResources().getString(R.string.request_failed);
                } else {
                    try {
                        ErrorModel errorModel = gson.fromJson(errorMsg, ErrorModel.class);
                        errorMsg = errorModel.parseCode(InitialActivity.this);
                    } catch (Exception e) {
                        errorMsg = getResources().getString(R.string.request_failed);
                    }
                }
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, errorMsg, null);
            }
        });
    }
    
    /**
     * finish removes this screen from the back stack, so back from the home screen does not return
     * here.
     */
    private void startHomeActivity() {
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onStop() {
        // A stop that is not part of finishing, such as going to the background, keeps the
        // activity in PentoApp's list.
        if (isFinishing()) {
            PentoApp.getInstance().removeActivity(this);
        }
        super.onStop();
    }
}
