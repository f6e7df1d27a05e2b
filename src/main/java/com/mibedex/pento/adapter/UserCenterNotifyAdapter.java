/*
 * Renders a list of notification rows for a user-center screen and turns taps on them into
 * navigation. getView recycles row views through NotifyViewHolder and builds each NotifyModel's
 * text by its notifyType, mixing fixed strings with ClickableSpans that point at pins or boards.
 * It also stamps the row position onto the clickable child views. Span taps go to onClick(View,
 * BaseModel); avatar, nick, row and content taps go to onClick(View), which uses the stamped
 * position; the UserClickableSpan callback onClick(View, String) looks a user up by nickname over
 * the network first. Navigation goes to the UserCenterListener given to setNotifyListener, and
 * messages about unreachable targets go through the shared LoadingDialog.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.UserCenterListener;
import com.mibedex.pento.model.BaseModel;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.CommentModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.NotifyModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.UserModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.L;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.CircleImageView;
import com.mibedex.pento.view.LoadingDialog;
import com.mibedex.pento.view.NotifyClickableSpan;
import com.mibedex.pento.view.UserClickableSpan;

import java.util.List;

public class UserCenterNotifyAdapter extends MixBaseAdapter implements NotifyClickableSpan.NotifyClickableSpanListener, View.OnClickListener, UserClickableSpan.UserClickableSpanListener {
    
    private static final String TAG = "UserCenterNotifyAdapter";
    /**
     * Receiver of every navigation request. While it is null, onClick(View) and onClick(View,
     * BaseModel) do nothing, and onClick(View, String) still runs its lookup but skips the final
     * navigation.
     */
    UserCenterListener notifyListener;
    
    /**
     * The handlers read the field at tap time, so a listener set after rows are shown still
     * applies to those rows.
     */
    public void setNotifyListener(UserCenterListener notifyListener) {
        this.notifyListener = notifyListener;
    }
    
    /**
     * Shared by all three click handlers for short messages and for the lookup progress. It is
     * dereferenced without a null check, so the constructor argument must not be null.
     */
    LoadingDialog mLoadingDialog;
    /**
     * Built once in the constructor and reused for every avatar load.
     */
    DisplayImageOptions options;
    
    public UserCenterNotifyAdapter(Context context, List<? extends MixBaseModel> models, LoadingDialog loadingDialog) {
        super(context, models);
        this.mLoadingDialog = loadingDialog;
        // The same default avatar is used while loading, for an empty URL and on failure, so a
        // recycled row shows the placeholder rather than the previous user's picture while the new
        // one loads. Images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()//
                .showImageOnLoading(R.drawable.email_default_avatar)//
                .showImageForEmptyUri(R.drawable.email_default_avatar)//
                .showImageOnFail(R.drawable.email_default_avatar)//
                .cacheInMemory(true)//
                .cacheOnDisk(true)//
                .build();
    }
    
    /**
     * Caches the child views of one inflated row so that binding a recycled row skips the
     * findViewById lookups; one instance is stored as the row's tag.
     */
    static class NotifyViewHolder {
        
        View clickLayout;
        CircleImageView userAvatar;
        TextView userNick;
        TextView showTime;
        View notifyTypeTag;
        TextView content;
        View replyLayout;
        TextView replyContent;
        View bottomLine;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotifyViewHolder notifyViewHolder;
        // A row is inflated only when there is nothing to recycle. The avatar listener is attached
        // here once, while the listeners on clickLayout, userNick and content are attached further
        // down on each bind.
        if (convertView == null) {
            notifyViewHolder = new NotifyViewHolder();
            // Inflated without a parent; the list view attaches the row itself.
            convertView = mInflater.inflate(R.layout.user_center_notify_item_layout, null);
            notifyViewHolder.clickLayout = convertView.findViewById(R.id.click_layout);
            notifyViewHolder.notifyTypeTag = convertView.findViewById(R.id.notify_type_tag);
            notifyViewHolder.userAvatar = (CircleImageView)convertView.findViewById(R.id.user_avatar);
            notifyViewHolder.userNick = (TextView)convertView.findViewById(R.id.user_nick);
            notifyViewHolder.userAvatar.setOnClickListener(this);
            notifyViewHolder.showTime = (TextView)convertView.findViewById(R.id.notify_show_time);
            notifyViewHolder.content = (TextView)convertView.findViewById(R.id.notify_content);
            notifyViewHolder.replyLayout = convertView.findViewById(R.id.reply_layout);
            notifyViewHolder.replyContent = (TextView)convertView.findViewById(R.id.reply_content);
            notifyViewHolder.bottomLine = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(notifyViewHolder);
        } else {
            notifyViewHolder = (NotifyViewHolder)convertView.getTag();
        }
        // The position is written on every bind, not only at inflation, because a recycled row now
        // stands for a different item; onClick(View) reads it back with getTag to find the
        // NotifyModel. Example: a row reused for item 7 gets tag 7 here, so a tap on its avatar
        // opens item 7's sender.
        notifyViewHolder.clickLayout.setTag(position);
        notifyViewHolder.userNick.setTag(position);
        notifyViewHolder.userAvatar.setTag(position);
        notifyViewHolder.content.setTag(position);
        
        // Every item in this adapter must wrap a NotifyModel; any other model type fails the cast.
        MixBaseModel mixModel = mixModels.get(position);
        NotifyModel notify = (NotifyModel)mixModel.model;
        
        // The divider is hidden only under the last row. For example, with 5 items, position 4
        // hides it and positions 0 to 3 show it.
        if (position == (mixModels.size() - 1)) {
            notifyViewHolder.bottomLine.setVisibility(View.GONE);
        } else {
            notifyViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        
        // notify.from must be non-null, since its nick and icon_url fill the header; an empty
        // icon_url falls back to the default avatar through options.
        notifyViewHolder.userNick.setText(notify.from.nick);
        ImageLoader.getInstance().displayImage(notify.from.icon_url, notifyViewHolder.userAvatar, options);
        // updated_at is used when it is non-empty; otherwise created_at is formatted.
        notifyViewHolder.showTime.setText(PentoUtils.pinTimeFormat(TextUtils.isEmpty(notify.updated_at) ? notify.created_at
                : notify.updated_at));
        Resources res = mContext.getResources();
        // Both text views are cleared first because most branches below build the text with
        // append, which on a recycled row would otherwise add to the previous item's text.
        notifyViewHolder.content.setText("");
        notifyViewHolder.replyContent.setText("");
        // A row with no type is only logged, and its content line stays empty.
        if (notify.notifyType == null) {
            L.d(TAG, notify.toString());
        } else {
            // These are per-row scratch values shared by the switch branches. pinTarget is the pin
            // the notification is about and becomes the span model, while pin is the one whose
            // text is shown: pinTarget's nested pin when it has one, else pinTarget itself.
            String clickText = "";
            SpannableString clickSpanTextSpan = null;
            PinModel pin = null;
            PinModel pinTarget = null;
            NotifyClickableSpan clickableSpan;
            BoardModel mBoard;
            switch (notify.notifyType) {
                case NOTIFY_TYPE_SYSTEM:
                    // Each branch first tints the type tag; this one then shows the server text as
                    // it is.
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_system_tag));
                    notifyViewHolder.content.setText(notify.content);
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                case NOTIFY_TYPE_NEW_FANS:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_new_fans_tag));
                    notifyViewHolder.content.setText(R.string.new_fans);
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                case NOTIFY_TYPE_NEW_SUBSCRIPTION:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_new_subscription_tag));
                    // The target must be a BoardModel for this type. A visible value of 2 or more
                    // shows the board_delete string instead of the board name.
                    mBoard = (BoardModel)notify.target;
                    if (mBoard.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.board_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.angle_quotes), mBoard.name);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setModel(mBoard);
                    clickableSpan.setNotifyClickableSpanListener(this);
                    // The span covers the whole formatted text. For example, a text of 8
                    // characters gets a span from index 0 to 8, so a tap anywhere on it reaches
                    // onClick(View, BaseModel) with the board.
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyViewHolder.content.append(res.getString(R.string.new_subscription));
                    notifyViewHolder.content.append(clickSpanTextSpan);
                    notifyViewHolder.content.append(res.getString(R.string.period));
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                case NOTIFY_TYPE_COMMENT:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_comment_tag));
                    // Unlike the later comment branches, this one tolerates a null comment or a
                    // comment without a pin. The quoted text is then empty and the span model is
                    // null, so a tap on it falls through to the Toast branch of onClick(View,
                    // BaseModel).
                    CommentModel mComment = (CommentModel)notify.target;
                    if (mComment != null) {
                        pinTarget = mComment.pin;
                    }
                    // For a pin that wraps another pin, the inner one supplies the text, while
                    // visibility is still read from the outer pinTarget.
                    if (pinTarget != null) {
                        if (pinTarget.pin != null) {
                            pin = pinTarget.pin;
                        } else {
                            pin = pinTarget;
                        }
                    }
                    if (pinTarget != null && pinTarget.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.pin_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), pin == null ? "" : pin.text);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setNotifyClickableSpanListener(this);
                    clickableSpan.setModel(pinTarget);
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyViewHolder.content.append(res.getString(R.string.comment_pre));
                    notifyViewHolder.content.append(clickSpanTextSpan);
                    notifyViewHolder.content.append(res.getString(R.string.comment_suf));
                    notifyViewHolder.content.append(mComment == null ? "" : mComment.text);
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                case NOTIFY_TYPE_LIKE:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_priase_comment_tag));
                    // Here the target is the pin itself; it must be non-null because its fields
                    // are read directly.
                    pinTarget = (PinModel)notify.target;
                    pin = pinTarget;
                    if (pin.pin != null) {
                        pin = pin.pin;
                    }
                    if (pinTarget.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.pin_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), pin.text);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setNotifyClickableSpanListener(this);
                    clickableSpan.setModel(pinTarget);
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyViewHolder.content.append(res.getString(R.string.praise_pin_pre));
                    notifyViewHolder.content.append(clickSpanTextSpan);
                    notifyViewHolder.content.append(res.getString(R.string.period));
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                case NOTIFY_TYPE_REPIN:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_common_repin_tag));
                    pinTarget = (PinModel)notify.target;
                    // A repin is also described through its board, which may be null.
                    pin = pinTarget.pin == null ? pinTarget : pinTarget.pin;
                    mBoard = pinTarget.board;
                    if (pinTarget.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.pin_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), pin.text);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setModel(pinTarget);
                    clickableSpan.setNotifyClickableSpanListener(this);
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A missing board, or a board with id 0, uses the repin_no_board_pre wording
                    // and no board link. Otherwise the row reads prefix, pin link, repin_suf,
                    // board link. The period is appended in both cases.
                    if (mBoard == null || mBoard.id == 0) {
                        notifyViewHolder.content.append(res.getString(R.string.repin_no_board_pre));
                        notifyViewHolder.content.append(clickSpanTextSpan);
                    } else {
                        notifyViewHolder.content.append(res.getString(R.string.repin_pre));
                        notifyViewHolder.content.append(clickSpanTextSpan);
                        notifyViewHolder.content.append(res.getString(R.string.repin_suf));
                        // The pin span was built from the earlier string, so reassigning clickText
                        // for the board does not change it.
                        clickText = String.format(res.getString(R.string.angle_quotes), mBoard.name);
                        SpannableString boardClickSpanTextSpan = new SpannableString(clickText);
                        NotifyClickableSpan boardClickableSpan = new NotifyClickableSpan();
                        boardClickableSpan.setModel(mBoard);
                        boardClickableSpan.setNotifyClickableSpanListener(this);
                        boardClickSpanTextSpan.setSpan(boardClickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        notifyViewHolder.content.append(boardClickSpanTextSpan);
                    }
                    notifyViewHolder.content.append(res.getString(R.string.period));
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                // Only the tag color is set; the content line stays empty from the clearing above.
                case NOTIFY_TYPE_UNREAD:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_unread_tag));
                    break;
                case NOTIFY_TYPE_REPLY_COMMENT://回复了评论
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_reply_comment_tag));
                    // The target must be a CommentModel with a non-null pin here, since this
                    // branch has no null guard.
                    CommentModel replyModel = (CommentModel)notify.target;
                    pinTarget = replyModel.pin;
                    pin = pinTarget.pin == null ? pinTarget : pinTarget.pin;
                    if (pinTarget.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.pin_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), pin.text);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setNotifyClickableSpanListener(this);
                    clickableSpan.setModel(pinTarget);
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyViewHolder.content.append(res.getString(R.string.reply_comment_pre));
                    notifyViewHolder.content.append(clickSpanTextSpan);
                    notifyViewHolder.content.append(res.getString(R.string.reply_comment_suf));
                    notifyViewHolder.content.append(replyModel.text);
                    // The reply block is shown only when reply_text is non-empty.
                    // PentoUtils.constructCommentReply fills it and receives this adapter as its
                    // listener.
                    if (TextUtils.isEmpty(replyModel.reply_text)) {
                        notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    } else {
                        notifyViewHolder.replyLayout.setVisibility(View.VISIBLE);
                        PentoUtils.constructCommentReply(notifyViewHolder.replyContent, replyModel.reply_text, this);
                    }
                    break;
                case NOTIFY_TYPE_PRIASE_COMMENT://点赞了评论
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_priase_comment_tag));
                    // Same layout as the reply branch, using the praise_comment strings and the
                    // same tag color as NOTIFY_TYPE_LIKE.
                    CommentModel priaseModel = (CommentModel)notify.target;
                    pinTarget = priaseModel.pin;
                    pin = pinTarget.pin == null ? pinTarget : pinTarget.pin;
                    if (pinTarget.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.pin_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), pin.text);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setNotifyClickableSpanListener(this);
                    clickableSpan.setModel(pinTarget);
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyViewHolder.content.append(res.getString(R.string.praise_comment_pre));
                    notifyViewHolder.content.append(clickSpanTextSpan);
                    notifyViewHolder.content.append(res.getString(R.string.praise_comment_suf));
                    notifyViewHolder.content.append(priaseModel.text);
                    if (TextUtils.isEmpty(priaseModel.reply_text)) {
                        notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    } else {
                        notifyViewHolder.replyLayout.setVisibility(View.VISIBLE);
                        PentoUtils.constructCommentReply(notifyViewHolder.replyContent, priaseModel.reply_text, this);
                    }
                    break;
                case NOTIFY_TYPE_RECOMMEND:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_recommend_tag));
                    // Plain server text, as for system notices, with the recommend color.
                    notifyViewHolder.content.setText(notify.content);
                    break;
                case NOTIFY_TYPE_COMMON_REPIN:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_common_repin_tag));
                    // Built like NOTIFY_TYPE_REPIN, except that the comm_repin_pre prefix is used
                    // whether or not a board is present. The board part, comm_repin_suf plus a
                    // board link, is added only for a non-null board with a non-zero id.
                    PinModel repinModel = (PinModel)notify.target;
                    pin = repinModel.pin == null ? repinModel : repinModel.pin;
                    mBoard = repinModel.board;
                    if (repinModel.visible >= 2) {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), res.getString(R.string.pin_delete));
                    } else {
                        clickText = String.format(res.getString(R.string.right_angle_quotes), pin.text);
                    }
                    clickSpanTextSpan = new SpannableString(clickText);
                    clickableSpan = new NotifyClickableSpan();
                    clickableSpan.setModel(repinModel);
                    clickableSpan.setNotifyClickableSpanListener(this);
                    clickSpanTextSpan.setSpan(clickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyViewHolder.content.append(res.getString(R.string.comm_repin_pre));
                    notifyViewHolder.content.append(clickSpanTextSpan);
                    if (mBoard != null && mBoard.id != 0) {
                        notifyViewHolder.content.append(res.getString(R.string.comm_repin_suf));
                        clickText = String.format(res.getString(R.string.angle_quotes), mBoard.name);
                        SpannableString boardClickSpanTextSpan = new SpannableString(clickText);
                        NotifyClickableSpan boardClickableSpan = new NotifyClickableSpan();
                        boardClickableSpan.setModel(mBoard);
                        boardClickableSpan.setNotifyClickableSpanListener(this);
                        boardClickSpanTextSpan.setSpan(boardClickableSpan, 0, clickText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                        notifyViewHolder.content.append(boardClickSpanTextSpan);
                    }
                    notifyViewHolder.content.append(res.getString(R.string.period));
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                case NOTIFY_TYPE_CHANNEL_RECOMMEND:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_channel_recommend_tag));
                    break;
                case NOTIFY_TYPE_BOUTIQUE:
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_boutique_tag));
                    break;
                // Shows the server text without setting a tag color; a tap on the content opens
                // the master recommendation screen through onClick(View).
                case PRAISE_EXPERT:
                    notifyViewHolder.content.setText(notify.content);
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
                default: // 如果不是以上的通知类型则都显示为系统消息
                    notifyViewHolder.notifyTypeTag.setBackgroundColor(res.getColor(R.color.notify_type_system_tag));
                    notifyViewHolder.content.setText(notify.content);
                    notifyViewHolder.replyLayout.setVisibility(View.GONE);
                    break;
            }
        }
        // Rows of type LEAVE_MESSAGE get no row, nick or content listener here, though the avatar
        // listener from inflation remains. The LinkMovementMethod set next is what lets the
        // ClickableSpans inside content receive taps.
        if (notify.notifyType != NotifyModel.NotifyType.LEAVE_MESSAGE) {
            notifyViewHolder.clickLayout.setOnClickListener(this);
            notifyViewHolder.userNick.setOnClickListener(this);
            notifyViewHolder.content.setOnClickListener(this);
        }
        // 设置TextView可点击   
        notifyViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        return convertView;
    }
    
    /**
     * Callback from NotifyClickableSpan with the model the span was built with. A PinModel or
     * BoardModel with a visible value of 2 or more only shows a short INFO message with the
     * pin_delete or board_delete string; otherwise the listener opens it. Any other model,
     * including the null one from a comment without a pin, shows a plain Toast.
     */
    @Override
    public void onClick(View widget, BaseModel model) {
        if (notifyListener != null) {
            // The span holds pinTarget, the outer pin, so for a wrapping pin the tap opens the
            // wrapper rather than the nested pin whose text was shown.
            if (model instanceof PinModel) {
                PinModel mPin = (PinModel)model;
                if (mPin.visible >= 2) {
                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.pin_delete);
                } else {
                    notifyListener.toPin(mPin);
                }
                
            } else if (model instanceof BoardModel) {
                BoardModel mBoardModel = (BoardModel)model;
                if (mBoardModel.visible >= 2) {
                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.INFO, R.string.board_delete);
                } else {
                    notifyListener.toBoard(mBoardModel);
                }
                
            } else {
                Toast.makeText(mContext, "Click", Toast.LENGTH_LONG).show();
            }
        }
    }
    
    /**
     * Handles taps on the avatar, nick, row and content views. The item comes from the Integer
     * position stored as tag in getView, so the list must still hold the contents the row was
     * bound with.
     */
    @Override
    public void onClick(View v) {
        if (notifyListener != null) {
            int position = (Integer)v.getTag();
            NotifyModel notify = (NotifyModel)mixModels.get(position).model;
            switch (v.getId()) {
                // Avatar and nick both open the sender's user center.
                case R.id.user_avatar:
                case R.id.user_nick:
                    notifyListener.toUserCenter(notify.from);
                    break;
                case R.id.click_layout:
                    switch (notify.notifyType) {
                        // System and recommend rows read notify.pin rather than notify.target, and
                        // it must be non-null here. A visible value of 2 or more shows the
                        // alert_tip_pin_deleted FAIL message instead of opening the pin.
                        case NOTIFY_TYPE_SYSTEM:
                        case NOTIFY_TYPE_RECOMMEND:
                            if (notify.pin.visible >= 2) {
                                mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.alert_tip_pin_deleted);
                            } else {
                                notifyListener.toPin(notify.pin);
                            }
                            break;
                        case NOTIFY_TYPE_NEW_FANS:
                            notifyListener.toUserCenter(notify.from);
                            break;
                        case NOTIFY_TYPE_NEW_SUBSCRIPTION:
                            // Same visibility rule as in the span click, but with the FAIL-type
                            // alert strings rather than the INFO ones.
                            BoardModel mBoardModel = (BoardModel)notify.target;
                            if (mBoardModel.visible >= 2) {
                                mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.alert_tip_board_deleted);
                            } else {
                                notifyListener.toBoard(mBoardModel);
                            }
                            break;
                        // All three comment types open the commented pin, passing the outer pin
                        // when it wraps another.
                        case NOTIFY_TYPE_COMMENT:
                        case NOTIFY_TYPE_REPLY_COMMENT:
                        case NOTIFY_TYPE_PRIASE_COMMENT:
                            CommentModel mComment = (CommentModel)notify.target;
                            // A missing comment, or a comment without a pin, is ignored.
                            if (mComment != null && mComment.pin != null) {
                                if (mComment.pin.visible >= 2) {
                                    mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.alert_tip_pin_deleted);
                                } else {
                                    notifyListener.toPin(mComment.pin);
                                }
                            }
                            break;
                        case NOTIFY_TYPE_LIKE:
                        case NOTIFY_TYPE_REPIN:
                        case NOTIFY_TYPE_COMMON_REPIN:
                            // For these types the target is the pin itself, and it must be
                            // non-null.
                            PinModel pin = (PinModel)notify.target;
                            if (pin.visible >= 2) {
                                mLoadingDialog.showForAWhile(LoadingDialog.LoadingType.FAIL, R.string.alert_tip_pin_deleted);
                            } else {
                                notifyListener.toPin(pin);
                            }
                            break;
                        
                        default:
                            break;
                    }
                    break;
                // Content taps act only for system and PRAISE_EXPERT rows. For a system row the
                // pin opens without the visibility check used for the row tap.
                case R.id.notify_content:
                    switch (notify.notifyType) {
                        case NOTIFY_TYPE_SYSTEM:
                            notifyListener.toPin(notify.pin);
                            break;
                        case PRAISE_EXPERT:
                            notifyListener.toMasterRecommend();
                            break;
                        default:
                            break;
                    }
                    
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Resolves a tapped nickname to a user. It shows a LOADING dialog and asks PentoService for
     * the user with that nick; on success it dismisses the dialog and opens the user center.
     * Unlike the other handlers it runs even when notifyListener is null; only the final
     * navigation is guarded.
     */
    @Override
    public void onClick(View widget, String userNick) {
        // Held final so the anonymous Volley callbacks below can read it.
        final Resources res = mContext.getResources();
        mLoadingDialog.show(LoadingDialog.LoadingType.LOADING, R.string.loading);
        PentoService.getInstance().showUserByNick(userNick, new Response.Listener<JsonObject>() {
            
            @Override
            public void onResponse(JsonObject response) {
                // A response that parses to no user is handled like a network error: both end in
                // the same FAIL dialog naming the nick.
                UserModel user = ResultJsonParser.parseUserJson(response);
                if (user == null) {
                    mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,
                            String.format(res.getString(R.string.alert_tip_user_not_found), userNick), null);
                } else {
                    mLoadingDialog.dismiss();
                    if (notifyListener != null) {
                        notifyListener.toUserCenter(user);
                    }
                }
            }
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the LOADING dialog shown at the start is replaced here by
                // the FAIL message, so it does not stay open.
                mLoadingDialog.dismissWithType(LoadingDialog.LoadingType.FAIL,
                        String.format(res.getString(R.string.alert_tip_user_not_found), userNick), null);
            }
        });
    }
}
