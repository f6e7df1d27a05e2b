/*
 * Singleton that reads the system clipboard for a URL, offers it in a bottom popup and, on
 * confirm, opens RepinActivity as a URL repin. initManager must run first: it keeps the context,
 * picks the clipboard type by SDK level, inflates the popup and wires its clicks. checkClipboard
 * then reads and empties the clipboard and stores any extracted URL in mClipboardStr, which
 * display shows and the confirm click passes on. display also closes the popup after 30 seconds.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.app.RepinActivity;
import com.mibedex.pento.utils.PentoUtils;

public class ReadClipboardManager {

	private static final String TAG = ReadClipboardManager.class.getSimpleName();
	
	private static final int DELAYED_DISMISS_WINDOW = 0;
	
	private final static ReadClipboardManager mManager = new ReadClipboardManager();
	
	private Context context;
	
	private LayoutInflater mInflater;
	
	/**
	 * Holds either a ClipboardManager or an android.text.ClipboardManager. checkClipboard uses the
	 * same SDK test as initView, so each reader casts to the type that was stored here.
	 */
	private Object mObject;
	
	private PopupWindow mWindow;

	private LinearLayout mLlRootLayout;
	
	private TextView mTvUrl;
	
	private ImageView mIvConfirm;
	
	private String mClipboardStr;
	
	
	/**
	 * Closes the popup when the delayed DELAYED_DISMISS_WINDOW message queued by display arrives;
	 * other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case DELAYED_DISMISS_WINDOW:
				if (mWindow != null) {
					mWindow.dismiss();
				}
				break;
				
			default:
				break;
				
			}
		
		}
		
	};
	
	private ReadClipboardManager() {
	}
	
	public static ReadClipboardManager getIntance() {
		synchronized (mManager) {
		    return mManager;
		}
	}
	
	/**
	 * registerListener needs the views found in initView, so the call order here matters.
	 */
	public void initManager(Context context) {
		this.context = context;
		initView();
		loadDataAndShowUi();
		registerListener();
	}
	
	private void initView() {

		if (Build.VERSION.SDK_INT > 11) {
			mObject = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
		} else {
			mObject = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
		}
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mContentView = mInflater.inflate(R.layout.clipboard_himt_layout, null);
		mWindow = new PopupWindow(mContentView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		
		mLlRootLayout = (LinearLayout) mContentView.findViewById(R.id.ll_clipboard_himt_root_layout);
		
		mTvUrl = (TextView) mContentView.findViewById(R.id.tv_clipboard_himt_url);
		
		mIvConfirm = (ImageView) mContentView.findViewById(R.id.iv_clipboard_himt_confirm);
		
	}
	
	private void loadDataAndShowUi() {
		
	}
	
	private void registerListener() {
		mLlRootLayout.setOnClickListener(new ReadclipboardClickListener());
		mIvConfirm.setOnClickListener(new ConfirmClickListener());
	}

	/**
	 * Returns true only when extractUrl finds a URL in the clipboard text, and then updates
	 * mClipboardStr. Otherwise it returns false and leaves mClipboardStr as it was.
	 */
	public boolean checkClipboard() {
		String content = null;

		if (Build.VERSION.SDK_INT > 11) {
			content = doCallNew();
		} else {
			content = doCallOld();
		}

		if (content != null) {
			mClipboardStr = PentoUtils.extractUrl(content);
			if (mClipboardStr != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads only the first item, choosing how by the first MIME type: HTML text for text/html, the
	 * text for text/plain, the URI string for text/uri-list, and null for intent clips or any
	 * other type. With no clip, description or item it returns null and leaves the clipboard
	 * alone. Otherwise the clip is then replaced by an empty plain-text one.
	 */
	@SuppressLint("NewApi")
	private String doCallNew() {
		String resultString = null;
		if (mObject != null) {
			ClipData data = ((ClipboardManager)mObject).getPrimaryClip();
			if (data == null) {
				return resultString;
			}
			int count = data.getItemCount();
			if (count < 0) {
				return resultString;
			}

			ClipDescription des = data.getDescription();

			if (des == null) {
				return resultString;
			}
			count = des.getMimeTypeCount();
			if (count < 0) {
				return resultString;
			}

			ClipData.Item item = data.getItemAt(0);
			if (item == null) {
				return resultString;
			}

			if ("text/html".equals(des.getMimeType(0))) {
				resultString = item.getHtmlText();
			} else if("text/vnd.android.intent".equals(des.getMimeType(0))) {
				resultString = null;
			} else if ("text/plain".equals(des.getMimeType(0))) {
				resultString = item.getText() == null?null:item.getText().toString();
			} else if ("text/uri-list".equals(des.getMimeType(0))) {
				resultString = item.getUri() == null?null:item.getUri().toString();
			}
			((ClipboardManager)mObject).setPrimaryClip(ClipData.newPlainText("", ""));
		}
		return resultString;
	}

	/**
	 * Pre-API-12 reader: returns the clipboard text or null, then sets the clipboard to an empty
	 * string.
	 */
	private String doCallOld() {
		String result = null;
		if ((android.text.ClipboardManager) mObject != null) {
			result = ((android.text.ClipboardManager) mObject).getText() == null?null:((android.text.ClipboardManager) mObject).getText().toString();
			((android.text.ClipboardManager) mObject).setText("");
		}
		return result;
	}
	
	/**
	 * Expects a prior checkClipboard that returned true. root only supplies the window to attach
	 * to, and the popup sits at the bottom with no offset.
	 */
	public void display(View root) {
		handler.sendMessageDelayed(handler.obtainMessage(DELAYED_DISMISS_WINDOW), 30 * 1000);
		mTvUrl.setText(mClipboardStr);
		mWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * A tap on the popup body closes it without using the URL.
	 */
	private final class ReadclipboardClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			if (mWindow != null) {
				mWindow.dismiss();
			}
		}
		
	}

	/**
	 * Sends the repin type as the URL_REPIN ordinal int, so RepinActivity must map it back through
	 * the enum order.
	 */
	private final class ConfirmClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			mWindow.dismiss();
			Intent intent = new Intent(context, RepinActivity.class);
			intent.putExtra("RepinActivityType", RepinActivity.RepinActivityType.URL_REPIN.ordinal());
			intent.putExtra("RepinUrl",mClipboardStr);
			context.startActivity(intent);
		}

		
	}
	
}
