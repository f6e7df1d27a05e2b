/*
 * Looks for a web link the user has just shared into the app or copied, and offers it in a bottom
 * popup that opens RepinActivity with that link. initManager must run before check: it builds the
 * clipboard reader, the result callback and the popup tied to an anchor view, and keeps them all
 * on the singleton. check tries the send intent first and falls back to the clipboard; each source
 * pulls a URL from its text and reports it through CheckLinkCallback, whose implementation asks
 * DisplayCollect to show the hint. Confirming clears the link from both sources, and detaching the
 * anchor drops any pending hint and the singleton.
 */
package com.mibedex.pento.manager;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.utils.PentoUtils;

import java.util.Arrays;

/**
 * Collect link manager
 * <p>
 * <br/>
 * <b> 功能:</b> 检测外部 url，如果合法弹窗进行键入
 */

public class CollectLinkManager {

    private final static String TAG = "CollectLinkManager";
    private static final Object mInstanceLocker = new Object();
    private static CollectLinkManager mInstance = null; // singleton
    private Clipboard mClipboard;
    private Context mContext;
    private CollectLinkCallback mCallback;
    private DisplayCollect mDisplay;

    private BaseLink mIntentLink;

    public static CollectLinkManager getInstance() {

        // When the anchor detaches, mInstance is set back to null, so the next call builds a fresh
        // manager that needs initManager again.
        if (mInstance == null) {
            synchronized (mInstanceLocker) {
                mInstance = new CollectLinkManager();
            }
        }
        return mInstance;
    }

    private interface CheckLinkCallback {

        /**
         * from names the source (LINK_INTENT_FROM or LINK_CLIPBOARD_FROM); status is true only
         * when uri is a non-empty extracted URL.
         */
        void onCheckResult(int from, boolean status, String uri);
    }

    /**
     * Init manager
     *
     * @param context the context
     */
    public void initManager(View anchor, Context context) {

        mContext = context;
        mClipboard = new Clipboard(mContext);
        mCallback = new CollectLinkCallback();
        mDisplay = new DisplayCollect(anchor, context);
    }

    /**
     * Check.
     *
     * @param intent the intent
     */
    public void check(Intent intent) {

        // The link is kept so ConfirmClickListener can later clear it from this same intent.
        mIntentLink = createLink(intent);
        if(mIntentLink == null){
            mClipboard.checkLink(mCallback);

        } else {
            // SendLink.checkLink returns false only when the intent has no type or no text, so the
            // clipboard is read only then. A send intent with text but no URL, or with a filtered
            // URL, ends the check here.
            if (!mIntentLink.checkLink(mCallback)) {
                mClipboard.checkLink(mCallback);
            }
        }
    }

    private BaseLink createLink(Intent intent) {

        BaseLink link = null;
        if (intent != null) {
            // Only the send action produces a link; any other action, or a null intent, gives
            // null, and check goes straight to the clipboard.
            if (SEND_ACTION.equals(intent.getAction())) {
                link = new SendLink(intent);
            }
        }
        return link;
    }

    private final class CollectLinkCallback implements CheckLinkCallback {

        @Override
        public void onCheckResult(int from, boolean status, String uri) {

            // A failed extraction (status false) shows nothing.
            if (status) {
                mDisplay.display(uri);
            }
        }
    }

    private abstract class BaseLink {

        /**
         * filterUri compares whole strings, so only a URL exactly equal to an entry is skipped; a
         * URL with any extra character is still offered.
         */
        private String[] mFilter = { "http://app.toutiao.com/news_article/?utm_source=content" };
        private Intent intent;
        private String action;
        private String mType;
        /**
         * Set by SendLink.checkLink before it sends any result; while it is null, sendCallback
         * does nothing.
         */
        private CheckLinkCallback mCallback;

        private BaseLink(Intent intent) {

            if (intent != null) {
                this.intent = intent;
                this.action = intent.getAction();
                this.mType = intent.getType();
            }
        }

        protected abstract boolean checkLink(CheckLinkCallback callback);

        public Intent getIntent() {
        
            return intent;
        }
        
    
        public void setIntent(Intent intent) {
        
            this.intent = intent;
        }

        public String getAction() {
        
            return action;
        }
    
        public void setAction(String action) {
        
            this.action = action;
        }
    
        public String getType() {
        
            return mType;
        }
    
        public void setType(String mType) {
        
            this.mType = mType;
        }

        public void sendCallback(boolean status, String uri) {

            if (mCallback != null) {
                mCallback.onCheckResult(LINK_INTENT_FROM, status, uri);
            }
        }
        
        /**
         * With the action removed, passing this same Intent to check again no longer matches the
         * send action in createLink, so the link is not offered twice.
         */
        public void clear(){
            
            if(intent != null){
                intent.setAction(null);
            }
        }
        
        protected boolean filterUri(String uri){
            
            return Arrays.asList(mFilter).contains(uri);
        }
    }

    private class SendLink extends BaseLink {

        private static final String SEND_TEXT_TYPE = "text/plain";
        private static final String SEND_MESSAGE_RFC882_TYPE = "message/rfc822";
        private static final String SEND_PLAIN_TEST = "plain/test";

        private SendLink(Intent intent) {

            super(intent);
        }

        @Override
        protected boolean checkLink(CheckLinkCallback callback) {

            if (callback == null) {
                return false;
            }

            super.mCallback = callback;

            // Without a MIME type there is no text to read, and check falls back to the clipboard.
            if (getType() == null) {
                return false;
            }

            String str = null;
            if (SEND_TEXT_TYPE.equals(getType())) {
                str = getIntent().getStringExtra(Intent.EXTRA_TEXT);

            } else if (SEND_MESSAGE_RFC882_TYPE.equals(getType()) || SEND_PLAIN_TEST.equals(getType())) {

                String[] mailTo = getIntent().getStringArrayExtra(Intent.EXTRA_EMAIL);
                String[] cc = getIntent().getStringArrayExtra(Intent.EXTRA_CC);
                String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
                String text = null;
                // EXTRA_TEXT may arrive as a SpannableString or as a String; either becomes plain
                // text, and any other type leaves text null, so the method returns false.
                if (getIntent().getExtras().get(Intent.EXTRA_TEXT) instanceof SpannableString) {
                    text = ((SpannableString) getIntent().getExtras().get(Intent.EXTRA_TEXT)).toString();

                } else if (getIntent().getExtras().get(Intent.EXTRA_TEXT) instanceof String) {
                    text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
                }

                str = text;
            }

            if (TextUtils.isEmpty(str)) {
                return false;
            }

            // The result of PentoUtils.extractUrl becomes the uri; an empty result is reported as
            // status false with a null uri.
            String uri = PentoUtils.extractUrl(str);
            if (TextUtils.isEmpty(uri)) {
                sendCallback(false, null);

            } else {
                // A filtered URL sends no callback at all, yet the method still returns true, so
                // check does not fall back to the clipboard.
                if(!filterUri(uri)){
                    sendCallback(true, uri);
                }
            }
            // true means the intent had text to examine, whatever the outcome.
            return true;
        }
    }

    /**
     * the display collet link
     *
     */
    private class DisplayCollect {

        private static final int DELAYED_DISPLAY_HINT = 0;
        /**
         * This is a message code, not a delay; the delays are given where the messages are sent.
         */
        private static final int DELAYED_DISMISS_WINDOW = 5;
        private LinearLayout mLlRootLayout;
        private ImageView mIvConfirm;
        private TextView mTvUrl;
        private PopupWindow mWindow;
        private View mAnchor;
        private Context mContext;
        private LayoutInflater mInflater;
        
        /**
         * Showing and hiding run through this Handler, so display only queues a message. The popup
         * appears 1 second after display and queues its own close 30 seconds (1000 * 30 ms) after
         * it appears.
         */
        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                switch (msg.what) {

                case DELAYED_DISPLAY_HINT:
                    String url = (String) msg.obj;
                    mTvUrl.setText(url);
                    // The popup is placed at the bottom edge of the anchor's window, across its
                    // full width.
                    mWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAYED_DISMISS_WINDOW), 1000 * 30);
                    break;

                case DELAYED_DISMISS_WINDOW:
                    if (mWindow != null) {
                        mWindow.dismiss();
                    }
                    break;
                }
            }
        };
        
        public DisplayCollect(View anchor, Context context){
            
            mAnchor = anchor;
            mContext = context;
            
            initView();
            loadDataAndShowUi();
            registerListener();
            anchor.addOnAttachStateChangeListener(new AnchorDetachListener());
        }

        private void initView() {

            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mContentView = mInflater.inflate(R.layout.clipboard_himt_layout, null);

            mWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setOutsideTouchable only takes effect on a PopupWindow that has a background, hence
            // the empty BitmapDrawable.
            mWindow.setBackgroundDrawable(new BitmapDrawable());
            mWindow.setOutsideTouchable(true);
            // Being focusable lets the popup receive key events such as Back, which dismisses it.
            mWindow.setFocusable(true);

            mLlRootLayout = (LinearLayout) mContentView.findViewById(R.id.ll_clipboard_himt_root_layout);
            mTvUrl = (TextView) mContentView.findViewById(R.id.tv_clipboard_himt_url);
            mIvConfirm = (ImageView) mContentView.findViewById(R.id.iv_clipboard_himt_confirm);
        }
        
        private void loadDataAndShowUi() {

        }

        private void registerListener() {

            // Tapping the hint anywhere except the confirm icon only closes it; the icon has its
            // own listener.
            mLlRootLayout.setOnClickListener(new ReadclipboardClickListener());
            mIvConfirm.setOnClickListener(new ConfirmClickListener());
        }

        public void display(String uri){
            
            // The uri is carried on the confirm icon's tag for ConfirmClickListener to read; a
            // second display call before confirming replaces it.
            mIvConfirm.setTag(uri);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(DELAYED_DISPLAY_HINT, uri), 1000);
        }

        private final class ReadclipboardClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                if (mWindow != null) {
                    mWindow.dismiss();
                }
            }
        }

        private final class ConfirmClickListener implements View.OnClickListener {

            @Override
            public void onClick(View view) {

                // The tag holds the uri from the most recent display call.
                String uri = (String) view.getTag();

                // hiding hint popup window
                mWindow.dismiss();

                // starting re-pin acticity
                Intent intent = new Intent(mContext, RepinActivity.class);
                // The repin type is passed as the ordinal of RepinActivityType, and the URL is
                // passed under RepinUrl.
                intent.putExtra("RepinActivityType", RepinActivity.RepinActivityType.URL_REPIN.ordinal());
                intent.putExtra("RepinUrl", uri);
                mContext.startActivity(intent);

                // clearing the url in the ClipBoard
                if (mClipboard != null) {
                    // Clearing both sources keeps the same link from being offered again on the
                    // next check.
                    mClipboard.clear();
                }

                // clearing the url in the Intent Extra
                if (mIntentLink != null) {
                    mIntentLink.clear();
                }
            }
        }

        /**
         * Once the anchor leaves its window (the screen is destroyed), no pending hint may show on
         * it: the hints are dropped, a shown one is closed, and the singleton lets go of the screen.
         */
        private final class AnchorDetachListener implements View.OnAttachStateChangeListener {

            @Override
            public void onViewAttachedToWindow(View view) {

            }

            @Override
            public void onViewDetachedFromWindow(View view) {

                // A null token removes every pending message, both a queued show and a queued
                // close.
                mHandler.removeCallbacksAndMessages(null);
                mWindow.dismiss();
                // If initManager has since installed a different display, the old anchor's detach
                // leaves the singleton alone.
                if (mInstance == CollectLinkManager.this && mDisplay == DisplayCollect.this) {
                    mInstance = null;
                }
            }
        }
    }

    private class Clipboard {

        private ClipboardManager mClipboardManager;
        private android.text.ClipboardManager mOldClipboardManager;

        public Clipboard(Context context) {

            mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Both fields come from the same clipboard service: the android.content manager serves
            // the newer read path, and the android.text one serves the older path.
            mOldClipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        public boolean checkLink(CheckLinkCallback callback) {

            if (callback == null) {
                return false;
            }

            String str = null;
            // HONEYCOMB is API 11, so the ClipData path runs from API 12 up.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                str = doCallNew();

            } else {
                str = doCallOld();
            }

            // An empty clipboard returns false and sends no callback. Text without a URL reports
            // status false. Unlike SendLink, this path does not apply the filter list.
            if (TextUtils.isEmpty(str)) {
                return false;
            }

            String uri = PentoUtils.extractUrl(str);
            if (TextUtils.isEmpty(uri)) {
                callback.onCheckResult(LINK_CLIPBOARD_FROM, false, null);

            } else {
                callback.onCheckResult(LINK_CLIPBOARD_FROM, true, uri);
            }
            return true;
        }

        /** API level 12 or higher */
        @SuppressLint("NewApi")
        private String doCallNew() {

            String result = null;
            ClipData clipdata = mClipboardManager.getPrimaryClip();
            if (clipdata != null) {
                ClipDescription clipDes = clipdata.getDescription();
                // Only the first item and its first MIME type are examined.
                ClipData.Item clipItem = clipdata.getItemAt(0);
                // A plain-text clip whose getText() is null yields no result.
                if (ClipDescription.MIMETYPE_TEXT_HTML.equals(clipDes.getMimeType(0))) {
                    result = clipItem.getHtmlText();

                } else if (ClipDescription.MIMETYPE_TEXT_INTENT.equals(clipDes.getMimeType(0))) {
                    // intent clips are ignored

                } else if (ClipDescription.MIMETYPE_TEXT_PLAIN.equals(clipDes.getMimeType(0))) {
                    result = clipItem.getText() == null ? null : clipItem.getText().toString();

                } else if (ClipDescription.MIMETYPE_TEXT_URILIST.equals(clipDes.getMimeType(0))) {
                    // For a uri-list clip, the first URI is turned into text so a URL can be
                    // extracted from it.
                    result = clipItem.getUri().toString();
                }
            }
            return result;
        }

        /** API level 11 or lower */
        private String doCallOld() {

            return mOldClipboardManager.getText() == null ? null : mOldClipboardManager.getText().toString();
        }

        @SuppressLint("NewApi")
        public void clear() {

            if (mClipboardManager != null) {
                // An empty plain-text clip replaces the copied link; the old-API call below writes
                // empty text as well.
                mClipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
            }

            if (mOldClipboardManager != null) {
                mOldClipboardManager.setText("");
            }
        }
    }

    /**
     * Source tags passed as from to onCheckResult; CollectLinkCallback does not look at them.
     */
    private static final int LINK_INTENT_FROM = 1;
    private static final int LINK_CLIPBOARD_FROM = 2;

    /**
     * Same value as Intent.ACTION_SEND.
     */
    private static final String SEND_ACTION = "android.intent.action.SEND";
}
