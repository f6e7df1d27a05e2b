/*
 * Lets the user pick one of their boards and then either repin a pin, repin an external URL, or
 * move a pin to another board, with the mode chosen by an int extra at launch. onCreate registers
 * on the event bus, binds the views, reads the intent extras into shared fields (mode, pin, list
 * indexes, URL) and asks the service for the board list, which fills the grid adapter. Tapping a
 * grid cell records the selection in the adapter, and the confirm button dispatches on the mode to
 * a network call. A successful call posts PinEvent and sometimes RepinEvent on the bus before the
 * screen closes. New boards made from this screen come back through a BoardModifyEvent
 * subscription rather than an activity result.
 */
package com.mibedex.pento.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.RepinBoardAdapter;
import com.mibedex.pento.adapter.RepinBoardAdapter.RepinBoardAdapterListener;
import com.mibedex.pento.controller.EditController;
import com.mibedex.pento.eventbus.BoardModifyEvent;
import com.mibedex.pento.eventbus.BoardModifyEvent.BoardModifyEventType;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.PinEvent;
import com.mibedex.pento.eventbus.PinEvent.PinEventType;
import com.mibedex.pento.eventbus.RepinEvent;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.LoadingDialog.LoadingDialogDismissListener;
import com.mibedex.pento.view.LoadingDialog.LoadingType;

import java.util.List;

public class RepinActivity extends BaseActivity {

    private static final String TAG = RepinActivity.class.getSimpleName();

    /**
     * Set in the constructor, before onCreate, and used as the context for the adapter and the
     * network check.
     */
    private Context mContext;

    private LoadingDialog mLoading;

    private Button mBtnBack;
    private TextView mTvTitle;
    private Button mBtnAffirm;

    private RelativeLayout mRlContentRoot;
    private EditText mEtContent;
    private TextView mTvNumber;
    private GridView mGvBoards;
    private EditController mEditController;
    private RepinBoardAdapter mAdapter;

    /**
     * Intent extra key. When it is true, a successful repin also posts a RepinEvent carrying the
     * flag, and an absent key reads as false.
     */
    @SuppressWarnings("deprecation")
    public static final String REPIN_AGAIN = "RepinAgain";

    private PinModel mPinModel;

    /**
     * Read only for LIST_REPIN and LIST_MOVE, defaulting to -1 when the extra is missing. Both
     * values are passed unchanged into the PinEvent posted after a list repin or list move.
     */
    private int mIndex;
    private int mInnerIndex;

    /**
     * Filled only in URL_REPIN mode. The confirm handler refuses to call urlRepin while it is null
     * or empty.
     */
    private String mRepinUrl;

    private RepinActivityType mCurrentType;

    /**
     * Callers pass the constant's ordinal as the int extra "RepinActivityType", so reordering
     * these constants changes what existing callers select. A missing extra gives 0, which is
     * REPIN.
     */
    public enum RepinActivityType {
        REPIN, URL_REPIN, MOVE, LIST_REPIN, LIST_MOVE;
    }

    private boolean mRepinAgain = false;


    /**
     * Only the reference is stored here. Context methods are not used until onCreate.
     */
    public RepinActivity() {
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repin);

        // Registered before any request is sent, so a board created from this screen is picked up
        // by onBoardModify.
        BusProvider.getInstance().register(this);

        initView();

        // Must follow initView because it writes to the views found there. registerListener must
        // come after it because it uses the mAdapter created in it.
        loadDataAndShowUi();

        registerListener();
    }


    @SuppressWarnings("deprecation")
    private void initView() {
        mBtnBack = (Button) findViewById(R.id.close_btn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mBtnAffirm = (Button) findViewById(R.id.ok_btn);

        mRlContentRoot = (RelativeLayout) findViewById(R.id.edit_layout);
        mEtContent = (EditText) findViewById(R.id.comment_edit);
        mTvNumber = (TextView) findViewById(R.id.tips_text);
        mGvBoards = (GridView) findViewById(R.id.board_grid);
        mEditController = new EditController(mEtContent, mTvNumber);
        mEditController.updateLeftCount();
    }

    @SuppressWarnings("deprecation")
    private void loadDataAndShowUi() {
        mLoading = new LoadingDialog(this);

        // The int extra is used directly as an index into values(), so it must be a valid ordinal
        // of RepinActivityType.
        mCurrentType = RepinActivityType.values()[getIntent().getIntExtra(
                "RepinActivityType", 0)];
        mRepinAgain = getIntent().getExtras().getBoolean(REPIN_AGAIN);

        // 移动时隐藏收集框
        if (mCurrentType == RepinActivityType.MOVE
                || mCurrentType == RepinActivityType.LIST_MOVE) {
            mRlContentRoot.setVisibility(View.GONE);
            mTvTitle.setText(R.string.title_move);
        } else {
            mRlContentRoot.setVisibility(View.VISIBLE);
            mTvTitle.setText(R.string.title_repin);
        }

        // URL_REPIN reads only the URL. REPIN and MOVE read only the pin. The LIST modes also read
        // the two indexes used later to identify the list item.
        if (mCurrentType == RepinActivityType.URL_REPIN) {
            mRepinUrl = getIntent().getExtras().getString("RepinUrl");
        } else if (mCurrentType == RepinActivityType.REPIN
                || mCurrentType == RepinActivityType.MOVE) {
            mPinModel = (PinModel) getIntent().getSerializableExtra("pin");
        } else if (mCurrentType == RepinActivityType.LIST_REPIN
                || mCurrentType == RepinActivityType.LIST_MOVE) {
            mPinModel = (PinModel) getIntent().getSerializableExtra("pin");
            mIndex = getIntent().getIntExtra("RepinIndex", -1);
            mInnerIndex = getIntent().getIntExtra("RepinInnerIndex", -1);
        }

        mAdapter = new RepinBoardAdapter(mContext);
        mGvBoards.setAdapter(mAdapter);

        // The dialog stays up until RepinBoardDataListener dismisses it on either the response or
        // the error.
        mLoading.show(LoadingType.LOADING, R.string.loading);

        RepinBoardDataListener boardDataListener = new RepinBoardDataListener();
        // One object serves as both the success listener and the error listener for the board
        // request.
        PentoService.getInstance().boardShow(boardDataListener, boardDataListener);
    }

    private void registerListener() {
        mBtnBack.setOnClickListener(new RepinBackClickListener());
        mAdapter.setRepinBoardAdapterListener(new RepinAdapterListener());
        mGvBoards.setOnItemClickListener(new RepinBoardItemClickListener());
        mBtnAffirm.setOnClickListener(new RepinAffirmClickListener());
    }

    private final class RepinBackClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private final class RepinAdapterListener implements RepinBoardAdapterListener {

        @Override
        public void onAddBoard(View v) {
            startCreateBoard();
        }
    }

    private final class RepinBoardItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position == 0 表示点击 board 列表的第一项，即创建新 board 的 icon
            // 跳转至创建 board 界面
            if (position == 0) {
                startCreateBoard();
            } else {
                // Any other position just marks that cell as selected. Nothing is sent until the
                // confirm button reads the selection back through getSelectBoard.
                mAdapter.setSelectPosition(position);
            }
        }

    }

    /**
     * Reached from the first grid cell and from the adapter's add-board callback. The created
     * board arrives through onBoardModify, so no result is awaited here.
     */
    private void startCreateBoard() {
        Intent intent = new Intent(this, ModifyBoardActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_to_up, 0);
    }

    private final class RepinBoardDataListener implements Listener<JsonObject>,
            ErrorListener {

        @Override
        public void onResponse(JsonObject response) {
            mLoading.dismiss();

            // A null or empty parse result leaves the adapter untouched, so the grid keeps
            // whatever it already held.
            List<BoardModel> boards = ResultJsonParser.parseBoardsJson(response);
            if (boards != null && boards.size() > 0) {
                // In the move modes, the board the pin already sits on is moved to the front. For
                // example, with [A, B, C] and the pin on C, remove(2) and add(0, C) give [C, A,
                // B]. The break stops the loop after the list has been changed, so only the first
                // matching id is moved.
                if ((mCurrentType == RepinActivityType.MOVE || mCurrentType == RepinActivityType.LIST_MOVE)
                        && mPinModel != null && mPinModel.board != null) {
                    for (int i = 0; i < boards.size(); i++) {
                        if (boards.get(i).id == mPinModel.board.id) {
                            BoardModel board = boards.get(i);
                            boards.remove(i);
                            boards.add(0, board);
                            break;
                        }
                    }
                }
                mAdapter.setBoards(boards);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            mLoading.dismiss();

            // While the device is online, a failed board request just closes the dialog with no
            // message. A message is shown only when the network is down.
            if (!PentoUtils.isNetworkConnected(mContext)) {
                mLoading.showForAWhile(LoadingType.FAIL, getString(R.string.network_not_connected_hint_info), 600);
            }
        }
    }

    private final class RepinAffirmClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // REPIN and LIST_REPIN share repin(), and MOVE and LIST_MOVE share move(). The two
            // list modes differ only in the event type posted on success.
            if (mCurrentType == RepinActivityType.MOVE
                    || mCurrentType == RepinActivityType.LIST_MOVE) {
                move();
            } else if (mCurrentType == RepinActivityType.REPIN
                    || mCurrentType == RepinActivityType.LIST_REPIN) {
                repin();
            } else if (mCurrentType == RepinActivityType.URL_REPIN) {
                if (TextUtils.isEmpty(mRepinUrl)) {
                    mLoading.showForAWhile(LoadingType.INFO, "外部链接获取异常,无法进行收集!", 600);
                } else {
                    urlRepin();
                }
            }
        }

        private void move() {
            // Checked in order: a board must be selected, a pin must be present, and the target
            // must differ from the pin's current board. The request is sent only when all three
            // pass, and otherwise a short info message is shown.
            final BoardModel selectBoard = mAdapter.getSelectBoard();
            if (selectBoard == null) {
                mLoading.showForAWhile(LoadingType.INFO, "请选择笔记本");
            } else if (mPinModel == null) {
                mLoading.showForAWhile(LoadingType.INFO, "转移失败");
            } else if (mPinModel.board != null
                    && selectBoard.id == mPinModel.board.id) {
                mLoading.showForAWhile(LoadingType.INFO, "卡片已保存在此本子中!");
            } else {
                mLoading.show(LoadingType.LOADING, "正在转移");

                // Both ids are sent as strings, built by concatenating them with an empty string.
                PentoService.getInstance().pinMove(
                        mPinModel.id + "",
                        selectBoard.id + "",
                        new Listener<JsonObject>() {

                            @Override
                            public void onResponse(JsonObject response) {
                                // Success is judged by whether the response parses into a pin, not
                                // by the transport result alone.
                                final PinModel result = ResultJsonParser.parsePinJson(response);
                                // A response that does not parse to a pin dismisses the loading
                                // dialog with the failure message.
                                if (result != null) {
                                    mLoading.dismissWithType(LoadingType.SUCCESS,
                                            "转移成功", new LoadingDialogDismissListener() {

                                                @Override
                                                public void onDismiss() {
                                                    // Runs only after the success dialog has closed.
                                                    // List moves carry mIndex and mInnerIndex in the
                                                    // PinEvent, while plain moves carry the pin alone.
                                                    if (mCurrentType == RepinActivityType.LIST_MOVE) {
                                                        // 转移列表中的 pin
                                                        BusProvider
                                                                .getInstance()
                                                                .post(new PinEvent(
                                                                        result,
                                                                        PinEventType.LIST_MOVE,
                                                                        mIndex,
                                                                        mInnerIndex));
                                                    } else {
                                                        BusProvider
                                                                .getInstance()
                                                                .post(new PinEvent(
                                                                        result,
                                                                        PinEventType.MOVE));
                                                    }

                                                    // The RepinEvent carries the current mode (MOVE or
                                                    // LIST_MOVE) and is posted after the PinEvent and
                                                    // before the screen closes.
                                                    RepinEvent event = new RepinEvent();
                                                    event.setType(mCurrentType);
                                                    BusProvider.getInstance().post(event);
                                                    finish();
                                                }
                                            });

                                } else {
                                    mLoading.dismissWithType(LoadingType.FAIL,
                                            "转移失败", null);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mLoading.dismissWithType(LoadingType.FAIL,
                                        "转移失败", null);
                            }
                        });
            }
        }

        private void repin() {
            // The loading dialog is shown before the selection is checked. With no board selected,
            // the same dialog shows the info prompt instead and no request is sent.
            mLoading.show(LoadingType.LOADING, R.string.loading_repin);

            final BoardModel selectBoard = mAdapter.getSelectBoard();
            if (selectBoard == null) {
                mLoading.showForAWhile(LoadingType.INFO, "请选择笔记本");
            } else {
                PentoService.getInstance().repin(
                        mPinModel.id + "",
                        selectBoard.id + "",
                        mEtContent.getText().toString(),
                        mPinModel.pin != null ? mPinModel.pin.source : "",
                        new Listener<JsonObject>() {

                            @Override
                            public void onResponse(JsonObject response) {
                                final PinModel result = ResultJsonParser.parsePinJson(response);
                                if (result != null) {
                                    mLoading.dismissWithType(LoadingType.SUCCESS,
                                            "收集成功", new LoadingDialogDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    // List repins carry the two list indexes so the
                                                    // receiver gets the same position that was passed in
                                                    // at launch.
                                                    if (mCurrentType == RepinActivityType.LIST_REPIN) {
                                                        // 收集列表中的 pin
                                                        BusProvider
                                                                .getInstance()
                                                                .post(new PinEvent(
                                                                        result,
                                                                        PinEventType.LIST_REPIN,
                                                                        mIndex,
                                                                        mInnerIndex));
                                                    } else {
                                                        BusProvider
                                                                .getInstance()
                                                                .post(new PinEvent(
                                                                        result,
                                                                        PinEventType.REPIN));
                                                    }

                                                    // The extra RepinEvent is posted only when
                                                    // REPIN_AGAIN was set. Unlike move(), no mode is set
                                                    // on it, only the repin-again flag.
                                                    if (mRepinAgain) {
                                                        RepinEvent repinEvent = new RepinEvent();
                                                        repinEvent.setRepinAgain(mRepinAgain);
                                                        BusProvider.getInstance().post(repinEvent);
                                                    }
                                                    finish();
                                                }
                                            });

                                } else {
                                    mLoading.dismissWithType(LoadingType.FAIL,
                                            R.string.loading_repin_fail, null);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mLoading.dismissWithType(LoadingType.FAIL,
                                        R.string.loading_repin_fail, null);
                            }
                        });
            }

        }

        private void urlRepin() {
            // Same pattern as repin(), but the request sends the external URL instead of a pin id
            // and a source.
            mLoading.show(LoadingType.LOADING, "正在加载");

            final BoardModel selectBoard = mAdapter.getSelectBoard();
            if (selectBoard == null) {
                mLoading.showForAWhile(LoadingType.INFO, "请选择笔记本");
            } else {
                PentoService.getInstance().repinUrl(mRepinUrl, String.valueOf(selectBoard.id),
                        mEtContent.getText().toString(),
                        new Listener<JsonObject>() {

                            @Override
                            public void onResponse(JsonObject response) {
                                final PinModel result = ResultJsonParser.parsePinJson(response);
                                if (result != null) {
                                    mLoading.dismissWithType(LoadingType.SUCCESS,
                                            "收集成功", new LoadingDialogDismissListener() {
                                                @Override
                                                public void onDismiss() {
                                                    // Unlike move and repin, finish() is called here
                                                    // before the PinEvent is posted. No RepinEvent is
                                                    // sent for URL repins.
                                                    finish();
                                                    BusProvider.getInstance().post(new PinEvent(result, PinEventType.URL_REPIN));
                                                }
                                            });
                                } else {
                                    mLoading.dismissWithType(LoadingType.FAIL,
                                            "收集失败", null);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mLoading.dismissWithType(LoadingType.FAIL,
                                        "收集失败", null);
                            }
                        });
            }

        }
    }

    /**
     * Only CREATE events that carry a board change the grid, and other modify types are ignored.
     * The adapter null check covers events that reach this subscriber after bus registration in
     * onCreate but before loadDataAndShowUi has created the adapter.
     */
    @Subscribe
    public void onBoardModify(BoardModifyEvent event) {
        // 创建笔记本
        if (event.type == BoardModifyEventType.CREATE && event.board != null && mAdapter != null) {
            mAdapter.addBoard(event.board);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page timing and session analytics are ended here and restarted in onResume, so each
        // visible span is reported as one page view.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching a screen that is being torn down. The
        // dialog is then force-dismissed so it does not outlive the activity if a request is still
        // pending.
        BusProvider.getInstance().unregister(this);

        if (mLoading != null) {
            mLoading.forceDismiss();
        }

        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_to_down);
    }
}
