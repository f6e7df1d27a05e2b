/*
 * Shows five hot pins on the discovery page as one large top card and four small cards, filled
 * from the first five entries of the list passed to setPins. The constructor inflates the card
 * layout, tags each card with its list index and attaches one shared click listener to all five
 * cards. setPins stores the list, binds titles, the summary and cover images through the shared
 * image loader, and tints text by read state. markPinRead looks a pin up by position in that same
 * stored list and sends a one-entry read log to the service, with callbacks that receive this view
 * and the position.
 */
package com.mibedex.pento.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.model.ReadLog;
import com.mibedex.pento.service.PentoService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发现页热门推荐
 */
public class DiscoveryHotLayout extends FrameLayout {

    private ImageView topPinImage;
    private ImageView smallTopLeftImage;
    private ImageView smallTopRightImage;
    private ImageView smallBottomLeftImage;
    private ImageView smallBottomRightImage;

    private TextView topPinText;
    private TextView topPinShortContent;
    private TextView smallTopLeftText;
    private TextView smallTopRightText;
    private TextView smallBottomLeftText;
    private TextView smallBottomRightText;

    private View topPinLayout;
    private View smallTopLeftLayout;
    private View smallTopRightLayout;
    private View smallBottomLeftLayout;
    private View smallBottomRightLayout;

    /**
     * Last list given to setPins, stored even when it is too short to bind; markPinRead indexes
     * into it by position.
     */
    List<PinModel> pins;

    DisplayImageOptions smallImageOptions;
    DisplayImageOptions topCardImageOptions;
    HotListener hotListener;

    Handler handler = new HotHandler(this);

    private HotClickListener clickListener = new HotClickListener(this);

    public DiscoveryHotLayout(Context context) {
        // This constructor inflates the same layout as the two-argument one.
        this(context, null);
        // This runs after the delegated constructor, so it replaces the HotHandler from the field
        // initializer with a plain Handler; the two-argument constructor keeps the HotHandler.
        handler = new Handler();
    }

    public DiscoveryHotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout_ attributes are not applied; addView
        // below gives it this FrameLayout's default layout params instead.
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.discovery_hot_layout, null);
        topPinImage = (ImageView) layout.findViewById(R.id.top_pin_image);
        smallTopLeftImage = (ImageView) layout.findViewById(R.id.small_top_left_pin_image);
        smallTopRightImage = (ImageView) layout.findViewById(R.id.small_top_right_pin_image);
        smallBottomLeftImage = (ImageView) layout.findViewById(R.id.small_bottom_left_pin_image);
        smallBottomRightImage = (ImageView) layout.findViewById(R.id.small_bottom_right_pin_image);

        topPinText = (TextView) layout.findViewById(R.id.top_pin_text);
        topPinShortContent = (TextView) layout.findViewById(R.id.top_pin_short_content);
        smallTopLeftText = (TextView) layout.findViewById(R.id.small_top_left_pin_text);
        smallTopRightText = (TextView) layout.findViewById(R.id.small_top_right_pin_text);
        smallBottomLeftText = (TextView) layout.findViewById(R.id.small_bottom_left_pin_text);
        smallBottomRightText = (TextView) layout.findViewById(R.id.small_bottom_right_pin_text);

        topPinLayout = layout.findViewById(R.id.top_pin_layout);
        smallTopLeftLayout = layout.findViewById(R.id.small_top_left_pin_layout);
        smallTopRightLayout = layout.findViewById(R.id.small_top_right_pin_layout);
        smallBottomLeftLayout = layout.findViewById(R.id.small_bottom_left_pin_layout);
        smallBottomRightLayout = layout.findViewById(R.id.small_bottom_right_pin_layout);

        // Each tag equals the list index that setPins binds to that card: 0 for the top card, then
        // 1 to 4 for the small cards in reading order.
        topPinLayout.setTag(Integer.valueOf(0));
        smallTopLeftLayout.setTag(Integer.valueOf(1));
        smallTopRightLayout.setTag(Integer.valueOf(2));
        smallBottomLeftLayout.setTag(Integer.valueOf(3));
        smallBottomRightLayout.setTag(Integer.valueOf(4));
        // One listener instance serves every card, so the tag set above is the only per-card value
        // attached here.
        topPinLayout.setOnClickListener(clickListener);
        smallTopLeftLayout.setOnClickListener(clickListener);
        smallTopRightLayout.setOnClickListener(clickListener);
        smallBottomLeftLayout.setOnClickListener(clickListener);
        smallBottomRightLayout.setOnClickListener(clickListener);

        // Until this call the inflated tree is detached; the views found above are all children of
        // it.
        addView(layout);

        // Small covers show their default picture while loading, for an empty URI and on a failed
        // load, and are cached in memory and on disk.
        smallImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.discovery_small_default_pic)
                .showImageForEmptyUri(R.drawable.discovery_small_default_pic)
                .showImageOnFail(R.drawable.discovery_small_default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

        // Same fallback and caching rules as the small covers, but with the larger top-card
        // default picture.
        topCardImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.discovery_top_card_pic_default).showImageForEmptyUri(R.drawable.discovery_top_card_pic_default)
                .showImageOnFail(R.drawable.discovery_top_card_pic_default)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();

    }

    /**
     * Wraps a single clicked-pin entry, stamped with the current epoch milliseconds, in a list, so
     * Gson produces a JSON array holding one object rather than a bare object.
     */
    private String toReadLogJson(PinModel pinModel) {
        ReadLog readLog = new ReadLog();
        readLog.click = true;
        readLog.time = (new Date()).getTime();
        readLog.type = "pin";
        readLog.id = pinModel.id;
        List<ReadLog> logs = new ArrayList<ReadLog>();
        logs.add(readLog);
        Gson gson = new Gson();
        return gson.toJson(logs);
    }

    /**
     * 改变标记状态，设为已阅读。
     */
    void markPinRead(int position) {
        // Only negative positions are rejected here; a null entry or one already marked read
        // causes no request.
        if (position >= 0) {
            PinModel pinModel = pins.get(position);
            if (pinModel != null && !pinModel.is_read) {
                String readLog = toReadLogJson(pinModel);
                // If serialization yields nothing, no request is sent and the pin stays unread.
                if (TextUtils.isEmpty(readLog)) {
                    return;
                }
                // The success callback gets both this view and the position, so it can act on the
                // same entry of the stored list.
                PentoService.getInstance().streamMarkRead(readLog, new ReadLogSuccessCallback(this, position), new ReadLogErrorCallback(this));
            }
        }
    }

    private void applyTitleColor(PinModel pin, TextView holder) {
        applyTextColor(pin, holder, R.color.common_list_text_read_color, R.color.common_list_text_color);
    }

    /**
     * Does nothing when either the pin or the text view is null; otherwise picks the read or
     * unread colour resource by is_read.
     */
    private void applyTextColor(PinModel pin, TextView holder, int readColor, int unreadColor) {
        if (pin != null && holder != null) {
            if (pin.is_read) {
                holder.setTextColor(getResources().getColor(readColor));
            } else {
                holder.setTextColor(getResources().getColor(unreadColor));
            }
        }
    }

    private void applyShortContentColor(PinModel pin, TextView holder) {
        applyTextColor(pin, holder, R.color.common_list_short_content_read_color, R.color.common_list_short_content_color);
    }

    public void setPins(List<PinModel> pins) {
        this.pins = pins;

        // With fewer than five pins the method returns before touching any view, so the cards keep
        // whatever they showed before; the list is still stored for markPinRead.
        if (pins == null || pins.size() < 5) {
            return;
        }

        // Entries 0 to 4 map to the cards in tag order; anything past index 4 is never shown.
        PinModel topPin = pins.get(0);
        PinModel smallTopLeftPin = pins.get(1);
        PinModel smallTopRightPin = pins.get(2);
        PinModel smallBottomLeftPin = pins.get(3);
        PinModel smallBottomRightPin = pins.get(4);

        topPinText.setText(topPin.text);
        topPinShortContent.setText(topPin.short_content);
        smallTopLeftText.setText(smallTopLeftPin.text);
        smallTopRightText.setText(smallTopRightPin.text);
        smallBottomLeftText.setText(smallBottomLeftPin.text);
        smallBottomRightText.setText(smallBottomRightPin.text);

        // The top card loads the daily-recommend-top image with its own options, while the four
        // small cards load the small cover; a null listener means no load callbacks.
        ImageLoader.getInstance().displayImage(topPin.getCDNDailyRecommendTop(), topPinImage, topCardImageOptions, null);
        ImageLoader.getInstance().displayImage(smallTopLeftPin.getCDNPinCoverSmall(), smallTopLeftImage, smallImageOptions, null);
        ImageLoader.getInstance().displayImage(smallTopRightPin.getCDNPinCoverSmall(), smallTopRightImage, smallImageOptions, null);
        ImageLoader.getInstance().displayImage(smallBottomLeftPin.getCDNPinCoverSmall(), smallBottomLeftImage, smallImageOptions, null);
        ImageLoader.getInstance().displayImage(smallBottomRightPin.getCDNPinCoverSmall(), smallBottomRightImage, smallImageOptions, null);
        // Only the top card gets a summary colour; all five titles use the shared title colours.
        applyTitleColor(topPin, topPinText);
        applyShortContentColor(topPin, topPinShortContent);
        applyTitleColor(smallTopLeftPin, smallTopLeftText);
        applyTitleColor(smallTopRightPin, smallTopRightText);
        applyTitleColor(smallBottomLeftPin, smallBottomLeftText);
        applyTitleColor(smallBottomRightPin, smallBottomRightText);
    }

    public void setHotListener(HotListener hotListener) {
        this.hotListener = hotListener;
    }

}
