/*
 * Provides a list adapter base over mixed models, sharing the context, inflater and model list
 * with subclasses such as the recommendation adapter. The list may be null or replaced at any time
 * through setMixModels.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.mibedex.pento.model.MixBaseModel;

import java.util.List;

public abstract class MixBaseAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<? extends MixBaseModel> mixModels;

    public MixBaseAdapter() {
        super();
    }

    /**
     * With a null list, getCount returns 0 until a list is set.
     */
    public MixBaseAdapter(Context context) {
        this(context, null);
    }

    public MixBaseAdapter(Context context, List<? extends MixBaseModel> mixBaseModels) {
        mContext = context;
        mixModels = mixBaseModels;
        mInflater = LayoutInflater.from(mContext);
    }

    public List<? extends MixBaseModel> getMixModels() {
        return mixModels;
    }

    public void setMixModels(List<? extends MixBaseModel> models) {
        this.mixModels = models;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (mixModels == null) ? 0 : mixModels.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the position rather than the model, so subclasses read mixModels directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
