/*
 * Builds up to three rows showing who else collected this pin: each row has the collector's
 * avatar, nick and a clickable board name. setRootView must come before setPinList. Each
 * setPinList call adds a new vertical container to the root, and clear() removes only the latest
 * one. Through RepinListListener, taps on a row or on the board name report the entry's board, and
 * taps on the avatar report the user. Avatars load through Universal Image Loader with a default
 * avatar while loading, for an empty URL and on failure, cached in memory and on disk.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.view.CircleImageView;
import com.mibedex.pento.view.CustomClickableSpan;

import java.util.List;

public class PinDetailsRepinViewController {

    private LinearLayout rootView;

    private LinearLayout repinListLayout;

    private RelativeLayout view;

    private RepinListListener listener;

    private Context mContext;

    DisplayImageOptions options;

    public PinDetailsRepinViewController(Context context) {
        this.mContext = context;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.email_default_avatar)
                .showImageForEmptyUri(R.drawable.email_default_avatar)
                .showImageOnFail(R.drawable.email_default_avatar)
                .cacheInMemory(true).cacheOnDisk(true).build();

    }

    public void setListener(RepinListListener listener) {
        this.listener = listener;
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public void setRootView(LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * The cap of three counts list entries, not rows. An entry without a user is skipped but still
     * uses a slot, so three entries with one lacking a user give two rows.
     */
    public void setPinList(List<PinModel> pinsList) {
        int size = 0;
        if (pinsList.size() >= 3)
            size = 3;
        else
            size = pinsList.size();

        if (size == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            repinListLayout = new LinearLayout(mContext);
            repinListLayout.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(repinListLayout, lp);
            for (int i = 0; i < size; i++) {
                PinModel pinModel = pinsList.get(i);
                // Entries that have a user must also have a board with a non-null name, since the
                // board name is read below without a check.
                if (pinModel.user != null) {

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.pin_details_repin_list_item_view, null);
                    CircleImageView avatar = (CircleImageView) view.findViewById(R.id.avatar);
                    TextView nick = (TextView) view.findViewById(R.id.nick);
                    TextView repinTips = (TextView) view.findViewById(R.id.repin_tips);
                    View line = view.findViewById(R.id.line);
                    // Returning false leaves the touch unconsumed, so the row's click listener
                    // still fires.
                    view.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            if (MotionEvent.ACTION_UP == action) {//点击

                            }
                            return false;
                        }
                    });
                    repinListLayout.addView(view, params);

                    nick.setText(pinModel.user.nick);
                    repinTips.setText("收录在 ");
                    // The span covers the whole board name after the fixed prefix.
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                    SpannableString spanStr = new SpannableString(pinModel.board.name);
                    CustomClickableSpan clickableSpan = new CustomClickableSpan(false);
                    spanStr.setSpan(clickableSpan, 0, pinModel.board.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    repinTips.append(spanStr);
                    // Without LinkMovementMethod, the TextView would not pass clicks on to the
                    // span.
                    repinTips.setMovementMethod(LinkMovementMethod.getInstance());
                    ImageLoader.getInstance().displayImage(pinModel.user.icon_url, avatar, options);
                    // The divider is hidden for index size - 1. If that entry was skipped, the
                    // last row shown keeps its divider.
                    if (i == size - 1) {
                        line.setVisibility(View.GONE);
                    }
                    view.setTag(pinModel.board);
                    avatar.setTag(pinModel.user);
                    // The span's onClick gets this TextView as its widget, so the board tag set
                    // here is what it reports.
                    repinTips.setTag(pinModel.board);

                    view.setOnClickListener(new CustomOnClickListener() {
                        @Override
                        public void customOnClick(View view) {
                            if (listener != null) {
                                BoardModel board = (BoardModel) view.getTag();
                                listener.onClickBoard(board);
                            }
                        }
                    });
                    avatar.setOnClickListener(new CustomOnClickListener() {
                        @Override
                        public void customOnClick(View view) {
                            if (listener != null) {
                                UserModel user = (UserModel) view.getTag();
                                listener.onClickUser(user);
                            }
                        }
                    });
                    clickableSpan.setClickableSpanListener(new CustomClickableSpan.CustomClickableSpanListener() {
                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                BoardModel board = (BoardModel) widget.getTag();
                                listener.onClickBoard(board);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Only the container from the latest setPinList is removed; earlier ones stay if setPinList
     * ran again without clear.
     */
    public void clear() {
        if (rootView != null) {
            rootView.removeView(repinListLayout);
        }
    }

    public static interface RepinListListener {
        public void onClickBoard(BoardModel board);

        public void onClickUser(UserModel user);
    }
}
