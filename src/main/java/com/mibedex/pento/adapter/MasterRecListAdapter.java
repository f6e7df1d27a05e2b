/*
 * Builds list rows for master-recommendation items: the recommender's avatar, name, time, like
 * count and reason, above a preview of the recommended pin. getView reuses each row through a
 * holder kept in the row's tag and writes the row position into the tags of the clickable views.
 * Click handlers read that position back to find the current model in mixModels. Tapping the like
 * button sends a request and, if it succeeds, updates both the model and the row. A controller
 * listener hides the image mask once the cover loads, and a deferred task sets the short content's
 * line count from the title's.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mibedex.pento.R;
import com.mibedex.pento.listener.CustomOnClickListener;
import com.mibedex.pento.listener.OnPinClickListener;
import com.mibedex.pento.listener.OnUserClickListener;
import com.mibedex.pento.model.MasterRecommendModel;
import com.mibedex.pento.model.MixBaseModel;
import com.mibedex.pento.model.PinModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PentoUtils;
import com.mibedex.pento.utils.ResourceUtils;
import com.mibedex.pento.utils.ResultJsonParser;
import com.mibedex.pento.view.CircleImageView;

import java.util.List;

public class MasterRecListAdapter extends MixBaseAdapter {
    public MasterRecListAdapter(Context context, List<? extends MixBaseModel> mixBaseModels) {
        super(context, mixBaseModels);
    }

    /**
     * Both listeners stay null until set, and every click handler checks for null before calling
     * one.
     */
    private OnUserClickListener onUserClickListener;

    private OnPinClickListener onPinClickListener;

    public void setOnUserClickListener(OnUserClickListener onUserClickListener) {
        this.onUserClickListener = onUserClickListener;
    }

    public void setOnPinClickListener(OnPinClickListener onPinClickListener) {
        this.onPinClickListener = onPinClickListener;
    }

    /**
     * The default avatar is shown while loading, for an empty URI and on failure; loaded avatars
     * are cached in memory and on disk.
     */
    DisplayImageOptions options =
            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.user_default_avatar).showImageForEmptyUri(R.drawable.user_default_avatar)
                    .showImageOnFail(R.drawable.user_default_avatar).cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MasterRecItemViewHolder viewHolder;
        // A row is inflated only when there is no recycled view to reuse; the holder saves the
        // view lookups for later binds.
        if (convertView == null) {
            viewHolder = new MasterRecItemViewHolder();
            convertView = mInflater.inflate(R.layout.item_master_rec_list_layout, null);
            viewHolder.masterRecListRoot = convertView.findViewById(R.id.master_rec_list_root);
            viewHolder.userAvatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.praiseBtn = (ImageView) convertView.findViewById(R.id.praise_btn);
            viewHolder.praiseCount = (TextView) convertView.findViewById(R.id.praise_count);
            viewHolder.recReason = (TextView) convertView.findViewById(R.id.rec_reason);

            // The pin views are found inside the nested pin layout rather than the row root.
            View pinItemLayout = convertView.findViewById(R.id.pin_item_layout);
            viewHolder.pinImageLayout = pinItemLayout.findViewById(R.id.pin_image_layout);
            viewHolder.pinImageMask = pinItemLayout.findViewById(R.id.pin_image_mask);
            viewHolder.pinImage = (SimpleDraweeView) pinItemLayout.findViewById(R.id.pin_image);
            viewHolder.pinText = (TextView) pinItemLayout.findViewById(R.id.pin_text);
            viewHolder.pinShortContent = (TextView) pinItemLayout.findViewById(R.id.pin_short_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MasterRecItemViewHolder) convertView.getTag();
        }
        // Positions are written again on every bind, because a recycled view's tags would still
        // hold its previous row; the click handlers read these tags instead of capturing the
        // position.
        viewHolder.userName.setTag(position);
        viewHolder.userAvatar.setTag(position);
        viewHolder.praiseCount.setTag(position);
        viewHolder.masterRecListRoot.setTag(position);

        // The like button's tag is the count view itself, so its handler gets the position from
        // the count's tag and updates that same text view.
        viewHolder.praiseBtn.setTag(viewHolder.praiseCount);

        // The line count is reset to 2 on each bind, because a recycled row may keep the value
        // ComputeTextViewLineTask set earlier.
        viewHolder.pinShortContent.setMaxLines(2);

        if (position < mixModels.size()) {
            MixBaseModel model = mixModels.get(position);

            // Rows whose model is missing or of another type are returned without new content
            // bound.
            if (model != null && model.model != null && model.mixModelType == MixBaseModel.MixModelType.MASTER_RECOMMEND) {
                final MasterRecommendModel masterRec = (MasterRecommendModel) model.model;
                ImageLoader.getInstance().displayImage(masterRec.recommendUser.icon_url, viewHolder.userAvatar, options);
                viewHolder.userName.setText(masterRec.recommendUser.nick.trim());
                // The update time is shown when it is present; otherwise the creation time is
                // used.
                viewHolder.time.setText(PentoUtils.pinTimeFormat(masterRec.updated_at == null ? masterRec.created_at : masterRec.updated_at));
                viewHolder.praiseCount.setText("" + masterRec.likeCount);
                if (masterRec.isLike) {
                    viewHolder.praiseBtn.setImageResource(R.drawable.master_rec_praises);
                } else {
                    viewHolder.praiseBtn.setImageResource(R.drawable.master_rec_praise);
                }
                viewHolder.recReason.setText(masterRec.title.trim());

                // When the recommended pin wraps an inner pin, the inner one supplies the image
                // check, text, board and read state; the cover URI itself is always taken from the
                // outer pin.
                if (masterRec.pin != null) {
                    PinModel originPin = null;
                    if (masterRec.pin.pin != null) {
                        originPin = masterRec.pin.pin;
                    } else {
                        originPin = masterRec.pin;
                    }
                    // A null or empty image URL hides the whole image area.
                    if (TextUtils.isEmpty(originPin.image_url)) {
                        viewHolder.pinImageLayout.setVisibility(View.GONE);
                    } else {
                        viewHolder.pinImageLayout.setVisibility(View.VISIBLE);
                        // Passing the old controller lets Fresco reuse it for a recycled view; the
                        // listener hides the mask when the final image is set.
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setControllerListener(new CustomControllerListener(viewHolder))
                                .setUri(UriUtil.parseUriOrNull(masterRec.pin.getCDNPinCoverSmall())).setOldController(viewHolder.pinImage.getController())
                                .build();
                        viewHolder.pinImage.setController(controller);
                        // The overlay mask stays visible until the image finishes loading; its
                        // background is chosen from the pin's board.
                        viewHolder.pinImageMask.setVisibility(View.VISIBLE);
                        viewHolder.pinImageMask.setBackgroundResource(ResourceUtils.getOverlayImageRes(originPin.board));
                    }
                    viewHolder.pinText.setText(originPin.text.trim());
                    viewHolder.pinShortContent.setText(originPin.short_content.trim());

                    // Pins marked as read use the read colours for both title and short content.
                    if (originPin.is_read) {
                        viewHolder.pinText.setTextColor(mContext.getResources().getColor(R.color.common_list_text_read_color));
                        viewHolder.pinShortContent.setTextColor(mContext.getResources().getColor(R.color.common_list_short_content_read_color));
                    } else {
                        viewHolder.pinText.setTextColor(mContext.getResources().getColor(R.color.common_list_text_color));
                        viewHolder.pinShortContent.setTextColor(mContext.getResources().getColor(R.color.common_list_short_content_color));
                    }

                    // The task does nothing in the background, so its only effect is that
                    // onPostExecute runs on the main thread after this bind has returned.
                    new ComputeTextViewLineTask(viewHolder.pinText, viewHolder.pinShortContent).execute();
                }

                // New listeners are attached on every bind, and each looks up its model through
                // the view's position tag when tapped.
                viewHolder.masterRecListRoot.setOnClickListener(new CustomOnClickListener() {
                    @Override
                    public void customOnClick(View view) {
                        int position = (Integer) view.getTag();
                        MixBaseModel baseModel = mixModels.get(position);
                        MasterRecommendModel masterRec = (MasterRecommendModel) baseModel.model;
                        if (onPinClickListener != null && masterRec != null && masterRec.pin != null) {
                            onPinClickListener.onPinClick(masterRec.pin);
                        }
                    }
                });
                viewHolder.userAvatar.setOnClickListener(new CustomOnClickListener() {

                    @Override
                    public void customOnClick(View view) {
                        int position = (Integer) view.getTag();
                        MixBaseModel baseModel = mixModels.get(position);
                        MasterRecommendModel masterRec = (MasterRecommendModel) baseModel.model;
                        if (onUserClickListener != null && masterRec != null && masterRec.recommendUser != null) {
                            onUserClickListener.onUserClick(masterRec.recommendUser);
                        }
                    }
                });
                viewHolder.userName.setOnClickListener(new CustomOnClickListener() {

                    @Override
                    public void customOnClick(View view) {
                        int position = (Integer) view.getTag();
                        MixBaseModel baseModel = mixModels.get(position);
                        MasterRecommendModel masterRec = (MasterRecommendModel) baseModel.model;
                        if (onUserClickListener != null && masterRec != null && masterRec.recommendUser != null) {
                            onUserClickListener.onUserClick(masterRec.recommendUser);
                        }
                    }
                });
                // Only a like can be sent, and only when the model is not yet liked; there is no
                // path for taking a like back.
                viewHolder.praiseBtn.setOnClickListener(new CustomOnClickListener() {

                    @Override
                    public void customOnClick(final View view) {
                        TextView __praiseCount = (TextView) view.getTag();
                        int position = (Integer) __praiseCount.getTag();
                        MixBaseModel baseModel = mixModels.get(position);
                        final MasterRecommendModel masterRec = (MasterRecommendModel) baseModel.model;
                        final TextView _praiseCount = __praiseCount;
                        if (!masterRec.isLike) {
                            PentoService.getInstance().recommendLike("" + masterRec.id, new Response.Listener<JsonObject>() {

                                @Override
                                public void onResponse(JsonObject response) {
                                    // The model is changed only when the response parses as OK;
                                    // error responses are ignored and leave the row unchanged.
                                    boolean ok = ResultJsonParser.parseOKJson(response);
                                    if (ok) {
                                        // The model is updated along with the views, so later
                                        // rebinds of this row show the like too.
                                        masterRec.isLike = true;
                                        masterRec.likeCount++;
                                        _praiseCount.setText("" + masterRec.likeCount);
                                        ((ImageView) view).setImageResource(R.drawable.master_rec_praises);
                                    }
                                }
                            }, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });
                        }
                    }
                });
            }
        }
        return convertView;
    }

    // Sets the short content's line count from the title's line count once the title is laid out
    class ComputeTextViewLineTask extends AsyncTask<Void, Void, Void> {
        /**
         * These are the title view, whose line count is read, and the short content view, whose
         * line count is set.
         */
        TextView text;
        TextView shortContent;

        public ComputeTextViewLineTask(TextView text, TextView shortContent) {
            this.text = text;
            this.shortContent = shortContent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The counts map as 1 title line to 4, 2 to 2, and 3 to 1; any other count, such as 0
            // before layout, keeps the 2 lines set in getView.
            int textLineCount = text.getLineCount();
            if (textLineCount == 2) {
                shortContent.setLines(2);
            } else if (textLineCount == 3) {
                shortContent.setLines(1);
            } else if (textLineCount == 1) {
                shortContent.setLines(4);
            }
        }
    }

    /**
     * One holder is made for each inflated row and stored as that row's tag.
     */
    static class MasterRecItemViewHolder {
        View masterRecListRoot;
        CircleImageView userAvatar;
        TextView userName;
        TextView time;
        ImageView praiseBtn;
        TextView praiseCount;
        TextView recReason;

        View pinImageLayout;
        View pinImageMask;
        SimpleDraweeView pinImage;
        TextView pinText;
        TextView pinShortContent;

    }

    /**
     * It holds the holder of the row that requested the image, so it can reach that row's mask.
     */
    private class CustomControllerListener extends BaseControllerListener<ImageInfo> {
        MasterRecItemViewHolder viewHolder;

        public CustomControllerListener(MasterRecItemViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            // Hiding the mask here reveals the loaded cover image.
            viewHolder.pinImageMask.setVisibility(View.GONE);
        }

        /**
         * When loading fails, the mask stays visible.
         */
        @Override
        public void onFailure(String id, Throwable throwable) {
        }
    }
}
