package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;

import cn.sharesdk.framework.TitleLayout;

/**
 * Stand-in for ShareSDK's hook into its authorization page (title bar, body, logo, animation).
 * This stand-in signs in without a page, so it never opens one and never calls an adapter.
 */
public class AuthorizeAdapter {
    private Activity activity;
    private TitleLayout titleLayout;
    private View bodyView;
    private boolean showLogo = true;
    private boolean popUpAnimation = true;

    public void onCreate() {
    }

    /** True keeps the page open. */
    public boolean onFinish() {
        return false;
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void hideShareSDKLogo() {
        showLogo = false;
    }

    public void disablePopUpAnimation() {
        popUpAnimation = false;
    }
}
