/*
 * Lists share targets as an icon button over a title. A tap on the icon passes the
 * BottomShareModel and its position to the registered ShareItemClickListener.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.BottomShareModel;

import java.util.List;

public class BottomShareAdapter extends BaseAdapter{

    Context mContext;
    List<BottomShareModel> shareList;
    public BottomShareAdapter(Context context,List<BottomShareModel> shareList) {
        this.mContext=context;
        this.shareList=shareList;
    }

    @Override
    public int getCount() {
        return shareList==null?0:shareList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, not the share model.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final BottomShareModel bottomShare=shareList.get(i);
        View view=null;
        ShareItemViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ShareItemViewHolder();
            view= LayoutInflater.from(mContext).inflate(R.layout.bottom_share_item_layout,null);
            viewHolder.icon= (Button) view.findViewById(R.id.icon);
            viewHolder.title= (TextView) view.findViewById(R.id.title);
            view.setTag(viewHolder);
        }else{
            view=convertView;
            viewHolder= (ShareItemViewHolder) view.getTag();
        }
        // The model's icon field is used as a drawable resource id for the button background.
        viewHolder.icon.setBackgroundResource(bottomShare.icon);
        viewHolder.title.setText(bottomShare.title);
        // Only the icon button takes taps. The listener is recreated on each bind so it captures
        // the current model and index, and taps do nothing while no listener is set.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareItemClickListener!=null){
                    shareItemClickListener.onShareItemClick(bottomShare,i);
                }
            }
        });
        return view;
    }

    ShareItemClickListener shareItemClickListener;

    public void setShareItemClickListener(ShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    /**
     * Receives the tapped model and its index in shareList.
     */
    public interface ShareItemClickListener{
        void onShareItemClick(BottomShareModel shareModel,int position);
    }
    static class ShareItemViewHolder{
        Button icon;
        TextView title;
    }
}
