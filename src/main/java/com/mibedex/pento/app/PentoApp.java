/*
 * Sets up the app-wide libraries once at process start and keeps a stack of activities so screens
 * can be finished together. onCreate hands off to init, which sets up networking, sharing, the
 * database, image loading, data providers, push, analytics, leak watching and Fresco in a fixed
 * order, and publishes the instance through getInstance. Activities push themselves and pop or
 * remove themselves, and finishAllActivity and onTerminate walk the stack from top to bottom.
 */
package com.mibedex.pento.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.database.migration.PentoDBHelper;
import com.mibedex.pento.dataprovider.DataProviderManager;
import com.mibedex.pento.manager.JPushManager;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.request.RequestManager;

import java.util.Date;
import java.util.Stack;

public class PentoApp extends Application {

    public HomeActivity home;

    private static PentoApp mPentoApp;

    private Stack<Activity> activities;
    
    private RefWatcher refWatcher;//leakcanary

    /**
     * Null before init has set it and again after onTerminate.
     */
    public static PentoApp getInstance() {
        return mPentoApp;
    }
    
    /**
     * Casts the context's application context, so it only works when that context belongs to a
     * PentoApp.
     */
    public static RefWatcher getRefWatcher(Context context){
    	PentoApp application = (PentoApp)context.getApplicationContext();
    	return application.refWatcher;
    }

    @Override 
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        RequestManager.init(this);
        initShareSDK();
        initDBHelper();
        createImageCache();
        DataProviderManager.init();
        // The stack and the singleton are set only after the first five initialisers run, so those
        // initialisers must not rely on getInstance or the activity stack.
        activities = new Stack<Activity>();
        mPentoApp = this;
        initJPush();
        initUmeng();
        initTestin();
        // Stores the current time as the default refresh time at every process start.
        PreferenceHelper.writeDefaultRefreshTime(this, new Date());
        // The returned RefWatcher is the one getRefWatcher hands out.
        refWatcher = LeakCanary.install(this);
        Fresco.initialize(this);
        test();
    }
    
    private void initTestin() {
    	TestinAgent.init(this);
	}
    
    private void test(){
   }
    
    private void initDBHelper() {
        PentoDBHelper.init(this);
    }

    private void initShareSDK() {
        ShareSDK.initSDK(this);
        ShareSDK.removeCookieOnAuthorize(true);
        // Timeouts are in milliseconds: 5 s to connect and 10 s to read.
        ShareSDK.setConnTimeout(5000);
        ShareSDK.setReadTimeout(10000);
    }

    private void initUmeng() {
        //友盟
        MobclickAgent.setDebugMode(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    private void initJPush() {
    	/**
    	 * JPush
    	 */
    	JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        JPushManager.getInstance().setNightNotifi(this);
        JPushManager.getInstance().setDebugMode(this,false);
        UserProfileManager.getInstance().initManager(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ShareSDK.stopSDK();
        // Pops every tracked activity and finishes the non-null ones, then clears the singleton.
        while (!activities.isEmpty()){
            Activity activity = activities.pop();
            if (activity!=null){
                activity.finish();
            }
        }
        mPentoApp = null;
    }
    private void createImageCache() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(3)
                .memoryCacheSize(4 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(4)
                .build();
        ImageLoader.getInstance().init(config);
    }

    //添加到arrayStack中
    public void pushCurrentActivity(Activity activity) {
        activities.push(activity);
        L.d("push : " + activity.getClass().getName());
    }

    //移除栈顶Activity
    public void removeCurrentActivity() {
        // Pops without checking, and Stack.pop throws EmptyStackException when the stack is empty.
        Activity activity = activities.pop();
        L.d("pop : " + activity.getClass().getName());
    }

    //移除arrayStack中的Activity
    public void removeActivity(Activity activity) {
        // Removes the first matching entry wherever it sits in the stack.
        activities.remove(activity);
    }

    //结束arrayStack中的所有Activity
    public void finishAllActivity(){
        // Goes from the top index down to 0 and finishes each activity, but does not remove any of
        // them from the stack.
        int length = activities.size() - 1;
        for (int i = length; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity!=null){
                activity.finish();
            }
        }
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears only the image loader's memory cache; its disk cache is left alone.
        ImageLoader.getInstance().clearMemoryCache();
    }
}
