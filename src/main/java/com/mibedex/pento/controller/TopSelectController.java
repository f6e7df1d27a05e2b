/*
 * Shows a list of TopSelectModel choices in a full-width popup dropped below an anchor view, and
 * tracks which choice is selected. The adapter highlights the chosen position, starting at 0. A
 * tap moves that highlight, reports the model and position to the item-click listener, and closes
 * the popup about 200 ms later. Every dismissal, by tap or by touching outside, is passed on to
 * the TopSelectListener.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mibedex.pento.R;
import com.mibedex.pento.adapter.TopSelectAdapter;
import com.mibedex.pento.model.TopSelectModel;

import java.util.List;

public class TopSelectController {

  
    Context mContext;
    View mAnchorView;
    PopupWindow mPopupWindow;

    ListView mListView;
    TopSelectAdapter mAdapter;
    List<TopSelectModel> topSelectModels;
    TopSelectItemClickListener mTopSelectItemClickListener;
    TopSelectListener mTopSelectListener;

    public TopSelectController(Context context, List<TopSelectModel> topSelectModels, View anchorView) {
        this.mContext = context;
        this.mAnchorView = anchorView;
        this.topSelectModels = topSelectModels;

        View contentView = LayoutInflater.from(context).inflate(R.layout.top_select_layout, null);

        // Width matches the parent and height wraps the list. The true flag makes the popup
        // focusable.
        mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
 
        mListView = (ListView) contentView.findViewById(R.id.top_select_list);
        mAdapter = new TopSelectAdapter(mContext, topSelectModels);
        // Position 0 shows as chosen before any tap.
        mAdapter.setSelectedItem(0);
        mListView.setAdapter(mAdapter);

        // Runs for every dismissal, including the delayed close after a tap, so in that case
        // onDismiss comes after onItemClick.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                 if(mTopSelectListener!=null){
                     mTopSelectListener.onDismiss();
                 }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setSelectedItem(position);
				mAdapter.notifyDataSetChanged();
				if(mTopSelectItemClickListener!=null){
	                // The adapter was built from this same list, so position indexes both.
	                mTopSelectItemClickListener.onItemClick(topSelectModels.get(position), position);
	            }
				// Sleeps 200 ms on a background thread, then dismisses in onPostExecute, which
				// runs on the UI thread. This keeps the new highlight visible briefly before the
				// popup closes.
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						mPopupWindow.dismiss();
					}
					
				}.execute();
			}
        });

    }
 
    public void show() {
        mPopupWindow.showAsDropDown(mAnchorView);
    }

    public void setTopSelectItemClickListener(TopSelectItemClickListener topSelectItemClickListener) {
        this.mTopSelectItemClickListener = topSelectItemClickListener;
    }
    public void setTopSelectListener(TopSelectListener topSelectListener){
        this.mTopSelectListener = topSelectListener;
    }

    /**
     * Changes only the highlight. Neither listener is called.
     */
    public void setSelectItem(int position) {
        mAdapter.setSelectedItem(position);
        mAdapter.notifyDataSetChanged();
    }

    public interface TopSelectItemClickListener {
        void onItemClick(TopSelectModel topSelectModel, int itemPosition);
    }
    public interface TopSelectListener{
        void onDismiss();
    }    
}
