/*
 * Fills a LinearLayout supplied by the caller with up to three tappable rows of recommended pins.
 * setRootView must come before setPinList. Each setPinList call adds a fresh vertical container to
 * the root, and clear() removes only the container from the latest call. Each row is tagged with
 * its list entry and reports taps to the registered RecommendPinListener. Text, time and image
 * come from the entry's nested pin when it has one. A small task per row checks, after layout,
 * whether the title fits on one line and shows the short content only then.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.utils.PentoUtils;

import java.util.List;

public class PinDetailsRecommendPinViewController {

    private LinearLayout rootView;

    private LinearLayout recommendLayout;

    /**
     * Holds only the most recently inflated row. Click handlers read the tag of the view that was
     * clicked, not this field.
     */
    private View view;

    private RecommendPinListener listener;

    private Context mContext;

    public PinDetailsRecommendPinViewController(Context context) {
        this.mContext = context;
    }

    public void setListener(RecommendPinListener listener) {
        this.listener = listener;
    }

    public LinearLayout getRootView() {
        return rootView;
    }

    public void setRootView(LinearLayout rootView) {
        this.rootView = rootView;
    }

    /**
     * The number of rows is capped at three: 5 pins give 3 rows, 2 pins give 2, and an empty list
     * hides the root and adds no container.
     */
    public void setPinList(List<PinModel> pinList) {
        int size = 0;
        if (pinList.size() >= 3)
            size = 3;
        else
            size = pinList.size();

        if (size == 0) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            recommendLayout = new LinearLayout(mContext);
            recommendLayout.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(recommendLayout, lp);
            for (int i = 0; i < size; i++) {
                PinModel pin = pinList.get(i);
                PinModel tmpPin = null;
                // An entry may wrap another pin. The inner pin supplies what is displayed, while
                // the tag set below keeps the outer entry, so the listener receives the original
                // list item.
                if (pin.pin == null) {
                    tmpPin = pin;
                } else {
                    tmpPin = pin.pin;
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view = LayoutInflater.from(mContext).inflate(R.layout.pin_details_recommend_item_view, null);
                view.setTag(pin);
                SimpleDraweeView pinImage = (SimpleDraweeView) view.findViewById(R.id.pin_image);
                TextView pinText = (TextView) view.findViewById(R.id.pin_text);
                TextView shortContent = (TextView) view.findViewById(R.id.short_content);
                TextView pinTime = (TextView) view.findViewById(R.id.pin_time);
                View line = view.findViewById(R.id.line);
                view.setOnClickListener(new CustomOnClickListener() {
                    @Override
                    public void customOnClick(View view) {
                        if (listener != null) {
                            PinModel pin = (PinModel) view.getTag();
                            listener.onClickPin(pin);
                        }
                    }
                });
                recommendLayout.addView(view, params);

                pinText.setText(tmpPin.text);
                shortContent.setText(tmpPin.short_content);
                // The time shown prefers recommend_date, then updated_at, and otherwise falls back
                // to created_at even if it is empty, before formatting.
                String pinTimeStr = null;
                if (!TextUtils.isEmpty(tmpPin.recommend_date)) {
                    pinTimeStr = tmpPin.recommend_date;
                } else if (!TextUtils.isEmpty(tmpPin.updated_at)) {
                    pinTimeStr = tmpPin.updated_at;
                } else {
                    pinTimeStr = tmpPin.created_at;
                }
                pinTime.setText(PentoUtils.pinTimeFormat(pinTimeStr));

                // Without an image URL the image view is removed from layout, so the text fills
                // the row. parseUriOrNull gives null for a URL it cannot parse.
                if (TextUtils.isEmpty(tmpPin.image_url)) {
                    pinImage.setVisibility(View.GONE);
                } else {
                    pinImage.setVisibility(View.VISIBLE);
                    pinImage.setImageURI(UriUtil.parseUriOrNull(tmpPin.getCDNImageUrl()));
                }

                // Only the last row drops its divider: with 3 rows, rows 0 and 1 keep it and row 2
                // hides it.
                if (i == size - 1) {
                    line.setVisibility(View.GONE);
                }
                ComputeTextViewLineTask comTask = new ComputeTextViewLineTask(pinText, shortContent);
                comTask.execute();
            }
        }
    }

    /**
     * Removes only the container from the latest setPinList. Containers from earlier calls that
     * were not cleared stay in the root.
     */
    public void clear() {
        if (rootView != null) {
            rootView.removeView(recommendLayout);
        }
    }

    /**
     * doInBackground does no work. The task only defers onPostExecute to the UI thread after
     * setPinList returns, by which time the title may have been laid out and its line count can be
     * read.
     */
    class ComputeTextViewLineTask extends AsyncTask<Void, Void, Void> {
        TextView title;
        TextView shortContent;

        public ComputeTextViewLineTask(TextView title, TextView shortContent) {
            this.title = title;
            this.shortContent = shortContent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The short content shows only when the title is exactly one line. Two or more lines
            // hide it, and so does a count of 0, which getLineCount returns before layout.
            if (title.getLineCount() == 1) {
                shortContent.setVisibility(View.VISIBLE);
            } else {
                shortContent.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Receives the tagged list entry, which may be the wrapper rather than the pin that was
     * displayed.
     */
    public static interface RecommendPinListener {
        public void onClickPin(PinModel pin);
    }
}
