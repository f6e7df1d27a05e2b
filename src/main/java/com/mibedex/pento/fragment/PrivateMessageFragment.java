/*
 * Shows a private message conversation with one other user, whose PrivateMessageItem is read from
 * the fragment arguments. onCreateView calls initView, loadDataAndShowUi and registerListener in
 * that order, because registerListener uses the adapter and listeners that loadDataAndShowUi
 * creates. The first page of messages and every pull-to-refresh go through PentoService to the
 * same MessageRequestListener, which puts older messages at the front of mMessage. Sent messages
 * come back through SendMessageRequestListener and are appended to the end. mMessage is the list
 * the adapter displays. isSend is posted in a MessageEvent when the screen scrolls away to close.
 */
package com.mibedex.pento.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.PrivateMessageFragmentAdapter;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.MessageEvent;
import com.mibedex.pento.listener.OnClickListener;
import com.mibedex.pento.model.PrivateMessage;
import com.mibedex.pento.model.PrivateMessageItem;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.view.CustomRelativeLayout;
import com.mibedex.pento.view.LoadingDialog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * @Description: 私信界面
 */

public class PrivateMessageFragment extends BaseFragment {

    private static final String TAG = PrivateMessageFragment.class.getSimpleName();
    /**
     * Error codes matched against the "code" field of a 505 error body in
     * SendMessageRequestListener.
     */
    private static final String INVALID_CHARACTER = "INVALID_CHARACTER";        //不合法的字符
    private static final String MESSAGE_SEND_FILED = "MESSAGE_SEND_FILED";      //不可发送私信
    /**
     * The what value of the handler message that scrolls the list to its last row.
     */
    private static final int DELAYED_RUN_SELECTION = 0;
    /**
     * A limit on the weighted length from calculateLength, not on lines; both the send button and
     * the text watcher compare against it.
     */
    private static final int CONTENT_MAX_LINES = 1000;                          //私信内容最大长度
    private TextView mTvName;
    private ImageView mIvBack;
    private EditText mEtContent;
    private Button mBtnSend;
    private PullToRefreshListView mPrlvView;
    private CustomRelativeLayout mCrlRoot;

    public static final String MESSAGE_EXTRAS_KEY_NAME = "Message";

    private View mRootView;
    private LoadingDialog mDialog;
    private PrivateMessageItem mMessageItem;
    private MessageRequestListener mRequestListener;
    private SendMessageRequestListener mSendMsgListener;
    private PrivateMessageFragmentAdapter mAdapter;
    private Gson mGson;

    /**
     * Becomes true if the conversation opened with unread messages or a send succeeded, and is
     * carried by the MessageEvent posted in onScrollToFinish.
     */
    private boolean isSend;
    /**
     * Shared with the adapter and kept oldest first: loaded pages are added at the head, sent
     * messages at the tail.
     */
    private LinkedList<PrivateMessage> mMessage = new LinkedList<PrivateMessage>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        isAllowFinish = true;
        swipeRightBackLayout.setEnableGesture(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.private_message_fragment_layout, null);
        setAllowSwipeToRight(false);
        home.getSlidingMenu().setSlidingEnabled(false);
        // The inflated layout is placed inside the swipe layout, and that layout becomes the root,
        // so setContentView must run before initView searches it with findViewById.
        mRootView = swipeRightBackLayout;
        swipeRightBackLayout.setContentView(view);
        initView();
        loadDataAndShowUi();
        registerListener();
        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        mCrlRoot = (CustomRelativeLayout) mRootView.findViewById(R.id.crl_private_message_fragment_root_layout);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_private_message_fragment_name);
        mIvBack = (ImageView) mRootView.findViewById(R.id.iv_private_message_fragment_back);
        mEtContent = (EditText) mRootView.findViewById(R.id.et_private_message_fragment_content);
        mBtnSend = (Button) mRootView.findViewById(R.id.btn_private_message_fragment_send);
        mPrlvView = (PullToRefreshListView) mRootView.findViewById(R.id.prlv_private_message_fragment_view);
    }

    private void loadDataAndShowUi() {
        mDialog = new LoadingDialog(home);
        mGson = new Gson();
        // The caller must put a serializable PrivateMessageItem under MESSAGE_EXTRAS_KEY_NAME;
        // without it no request, adapter or listener is created here.
        mMessageItem = (PrivateMessageItem) getArguments().getSerializable(MESSAGE_EXTRAS_KEY_NAME);
        if (mMessageItem != null) {
            if (mMessageItem.unread_count > 0) {
                isSend = true;
            }
            mTvName.setText(mMessageItem.ref_user.nick);
            mRequestListener = new MessageRequestListener();
            mSendMsgListener = new SendMessageRequestListener();
            // Passing null as the second argument asks for the first page with no anchor message;
            // one listener handles both success and error.
            PentoService.getInstance().obtainMessageList(String.valueOf(mMessageItem.ref_user_id), null,
                    mRequestListener, mRequestListener);
            mAdapter = new PrivateMessageFragmentAdapter(home, mMessage, mMessageItem);
            mPrlvView.setAdapter(mAdapter);
        }
    }

    private void registerListener() {
        BusProvider.getInstance().register(this);
        mPrlvView.setOnRefreshListener(new MessageRefreshListener());
        mBtnSend.setOnClickListener(new MessageSendClickListener());
        mCrlRoot.setOnSizeChangedListener(new MessageSizeChangedListener());
        mIvBack.setOnClickListener(new MessageBackClickListener());
        mAdapter.setOnMessageItemListener(new MessageItemListener());
        mEtContent.addTextChangedListener(new MessageContentTextWatcher());
    }

    private long getInputCount() {
        return calculateLength(mEtContent.getText().toString());
    }

    /**
     * 计算私信内容的字数
     */
    private long calculateLength(CharSequence c) {
        // ASCII codes 1 to 126 count half and every other char counts one, then Math.round rounds
        // half up: "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, which rounds to 2.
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

    @Override
    public void onScrollToFinish() {
        super.onScrollToFinish();
        // The event is posted before the keyboard is hidden, so subscribers get isSend even when
        // no window is available.
        BusProvider.getInstance().post(new MessageEvent(isSend));
        //隐藏软键盘
        View localView = home.getWindow().peekDecorView();
        if (localView != null) {
            InputMethodManager inputmanger = (InputMethodManager) home
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(localView.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy() {
        if (mDialog != null) {
            // Dismisses any dialog still showing, so it does not outlive the fragment.
            mDialog.forceDismiss();
        }
        // Pairs with the register call in registerListener.
        BusProvider.getInstance().unregister(this);
        L.d("FragmentDestroy", this.getClass().getSimpleName() + ": onDestroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and is ended with the same TAG in onPause.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * One instance serves the first load and every pull-to-refresh, so both paths prepend to
     * mMessage.
     */
    private final class MessageRequestListener implements Response.Listener<JsonObject>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // The refresh indicator is stopped on failure too, so the pull gesture can be used
            // again.
            mPrlvView.onRefreshComplete();
            mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "加载信息失败", 2000);
        }

        @Override
        public void onResponse(JsonObject jsonObject) {
            if (jsonObject.get("ok").getAsBoolean()) {
                final List<PrivateMessage> list = mGson.fromJson(jsonObject.getAsJsonObject("data")
                        .getAsJsonArray("privateMessageList").toString(), new TypeToken<List<PrivateMessage>>() {
                }.getType());
                // Adding each item at the head reverses the page. With existing [m4, m5] and a
                // page [m3, m2, m1], the list becomes [m1, m2, m3, m4, m5]. So a page sent newest
                // first ends up oldest first.
                for (PrivateMessage message : list) {
                    mMessage.addFirst(message);
                }
                mAdapter.notifyDataSetChanged();
                mPrlvView.onRefreshComplete();
                // After n messages are prepended, the message that was first before the load sits
                // at index n, so the view stays near it instead of jumping to the top.
                mPrlvView.getRefreshableView().setSelection(list.size());
            }
        }
    }

    private final class SendMessageRequestListener implements Response.Listener<JsonObject>, Response.ErrorListener {

        @Override
        public void onResponse(JsonObject jsonObject) {
            // Only a response with ok true marks the conversation as sent to and clears the input.
            if (jsonObject.get("ok").getAsBoolean()) {
                isSend = true;
                mEtContent.setText("");
                List<PrivateMessage> list = mGson.fromJson(jsonObject.getAsJsonObject("data")
                        .getAsJsonArray("privateMessageList").toString(), new TypeToken<List<PrivateMessage>>() {
                }.getType());
                // Only the first element of the returned list is appended at the tail.
                mMessage.add(list.get(0));
                mAdapter.notifyDataSetChanged();
                PentoUtils.hideKeyboard(home);
                // Scrolling waits 500 ms so it runs after the keyboard has closed and the list has
                // laid out again.
                handler.sendMessageDelayed(handler.obtainMessage(DELAYED_RUN_SELECTION), 500);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            //发送出错
            try {
                // Status 505 with a known code gets its own message. Other failures get a generic
                // failure message.
                if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 505) {
                    // The error body is decoded as UTF-8 and parsed as JSON; a missing body, bad
                    // JSON or a missing "code" lands in the catch below.
                    String jsonString = new String(volleyError.networkResponse.data, "UTF-8");
                    JSONObject obj = new JSONObject(jsonString);
                    // Only MESSAGE_SEND_FILED gets its own permission message; INVALID_CHARACTER
                    // and any other code show the generic failure.
                    if (MESSAGE_SEND_FILED.equals(obj.getString("code"))) {
                        mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "该用户已设置了发信人的权限，您无法给他发私信！", 2000);
                    } else if (INVALID_CHARACTER.equals(obj.getString("code"))) {
                        mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "发送信息失败", 2000);
                    } else {
                        mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "发送信息失败", 2000);
                    }
                } else {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "发送信息失败", 2000);
                }
            }catch (Exception e) {
                e.printStackTrace();
                mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "发送信息失败", 2000);
            }
        }
    }

    /**
     * Delays scroll requests so they run after layout changes have settled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELAYED_RUN_SELECTION:
                    // Selecting index mMessage.size() moves the list to its end after a send or a
                    // resize.
                    mPrlvView.getRefreshableView().setSelection(mMessage.size());
                    break;
            }
        }
    };

    private final class MessageRefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // The id of the head message, the oldest one loaded, anchors the request so that
            // earlier messages come back. With an empty list the first page is requested again.
            if (mMessage.size() > 0) {
                PentoService.getInstance().obtainMessageList(String.valueOf(mMessageItem.ref_user_id),
                        String.valueOf(mMessage.get(0).getId()), mRequestListener, mRequestListener);
            } else {
                PentoService.getInstance().obtainMessageList(String.valueOf(mMessageItem.ref_user_id), null,
                        mRequestListener, mRequestListener);
            }
        }
    }

    private final class MessageSendClickListener extends OnClickListener {

        @Override
        public void onClick(View view) {
            if (checkClick()) {
                // Whitespace-only input counts as empty, though the text sent below is untrimmed.
                if (TextUtils.isEmpty(mEtContent.getText().toString().trim())) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "发送信息不能为空！");
                } else if (getInputCount() > CONTENT_MAX_LINES) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "信息长度超出1000字");
                } else {
                    PentoService.getInstance().sendMessage(String.valueOf(mMessageItem.ref_user_id),
                            mEtContent.getText().toString(), mSendMsgListener, mSendMsgListener);
                }
            }
        }
    }

    private final class MessageBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            swipeRightBackLayout.scrollToFinish();
        }
    }

    private final class MessageSizeChangedListener implements CustomRelativeLayout.OnSizeChangedListener {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            // A size change, such as the keyboard opening or closing, schedules the same delayed
            // scroll to the last message.
            handler.sendMessageDelayed(handler.obtainMessage(DELAYED_RUN_SELECTION), 500);
        }
    }

    private final class MessageItemListener implements PrivateMessageFragmentAdapter.OnMessageItemListener {

        @Override
        public void onClickHead(boolean from) {
            // When from is true, the other user's center opens; otherwise the current user is read
            // from preferences.
            if (from) {
                home.getFragmentNavManager().toUserCenter(mMessageItem.ref_user, false);
            } else {
                home.getFragmentNavManager().toUserCenter(PreferenceHelper.readUser(home), false);
            }
        }
    }

    private final class MessageContentTextWatcher implements TextWatcher {

        /**
         * Set to false once the warning has shown, so it appears once per crossing of the limit
         * rather than on every keystroke.
         */
        private boolean isHine = true;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Checked after every edit. Going back within the limit clears the flag, so the next
            // crossing warns again.
            if (getInputCount() > CONTENT_MAX_LINES) {
                if (isHine) {
                    mDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, "信息长度超出1000字");
                    isHine = false;
                }
            } else {
                isHine = true;
            }
        }
    }
}
