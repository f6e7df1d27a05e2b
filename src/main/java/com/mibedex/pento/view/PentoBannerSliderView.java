/*
 * Slide for the banner slider library: it inflates its own layout with a drawee image and a
 * description text, then lets the base class bind the image and click handling to them.
 */
package com.mibedex.pento.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.mibedex.pento.R;

public class PentoBannerSliderView extends BaseSliderView {
    
    private static final String TAG = PentoBannerSliderView.class.getSimpleName();
    private ImageSize mTargetSize;
    
    public PentoBannerSliderView(Context context) {
        // Passing null leaves mTargetSize null.
        this(context, null);
    }
    
    public PentoBannerSliderView(Context context, ImageSize bannerImageSize) {
        super(context);
        this.mTargetSize = bannerImageSize;
        // Callers put the banner model straight into getBundle(), which the slider leaves null.
        bundle(new Bundle());
    }

    @Override
    public View getView() {
        // Inflated with a null parent, so the root's XML layout params are not applied until the
        // slider attaches the view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.pento_banner_slider_view_layout, null);
        SimpleDraweeView target = (SimpleDraweeView) v.findViewById(R.id.iv_pento_banner_slider_view_image);
        
        TextView description = (TextView) v.findViewById(R.id.tv_pento_banner_slider_view_description);
        description.setText(getDescription());
        // Runs after the description is set, so the view returned below is fully filled in.
        bindEventAndShow(v, target);
        return v;
    }
    
}
