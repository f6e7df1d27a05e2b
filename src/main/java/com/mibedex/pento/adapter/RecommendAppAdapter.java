/*
 * Binds a list of RecommendApp entries to list rows. Each row shows a name, a description, an icon
 * loaded from a URI and an optional new-app badge. getView reuses rows through a holder kept as
 * the view tag and writes the row position into that holder. The adapter itself is the click
 * listener for every row, and onClick reads that position back to find the app and pass it to the
 * registered RecommendAppItemListener. A touch listener on each row swaps the arrow, icon-cover
 * and background drawables while the finger is down, and restores them on release or cancel.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.mibedex.pento.R;
import com.mibedex.pento.model.RecommendApp;

import java.util.List;

/**
 * 推荐应用适配器
 */
public class RecommendAppAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * getCount, getView and onClick all read this list directly. setRecommendApps only swaps the
	 * reference and does not call notifyDataSetChanged.
	 */
	List<RecommendApp> apps;
	Context mContext;
	LayoutInflater mLayoutInflater;
	RecommendAppItemListener listener;
	
	public RecommendAppAdapter(Context context, List<RecommendApp> apps) {
		this.apps = apps;
		this.mContext = context;
		this.mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void setRecommendAppItemListener(RecommendAppItemListener listener){
		this.listener = listener;
	}
	
	public void setRecommendApps(List<RecommendApp> apps){
		this.apps = apps;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, so nothing is drawn until apps are set.
		return apps != null ? apps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the RecommendApp; callers that need the model read apps
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RecommendApp app = apps.get(position);
		AppViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new AppViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.apps_recommend_item_layout,null);
			viewHolder.appName = (TextView)convertView.findViewById(R.id.app_name);
			viewHolder.appDesc = (TextView)convertView.findViewById(R.id.app_desc);
			viewHolder.newTips = (ImageView)convertView.findViewById(R.id.new_tips);
			viewHolder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
			viewHolder.iconCover = (ImageView)convertView.findViewById(R.id.app_icon_cover);
			viewHolder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (AppViewHolder) convertView.getTag();
		}
		
		// Written on every bind, because a reused row's holder still holds the position it had
		// before, and onClick relies on this value to pick the app.
		viewHolder.position = position;
		
		viewHolder.appName.setText(app.name);
		viewHolder.appDesc.setText(app.desc);
		
		if(app.__new){
			viewHolder.newTips.setVisibility(View.VISIBLE);
		}else{
			viewHolder.newTips.setVisibility(View.GONE);
		}
		
		//设置图标资源
		viewHolder.icon.setImageURI(UriUtil.parseUriOrNull(app.icon_url));
		
		//为每一个Item设置触摸监听，触摸按下和抬起时切换箭头、蒙层和背景资源
		final View finalConvertView = convertView;
		// A new touch listener replaces the old one on every bind. It reads the holder from the
		// touched view's tag, so it captures no position.
		convertView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppViewHolder viewHolder = (AppViewHolder) v.getTag();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://压下
					viewHolder.arrow.setImageResource(R.drawable.settings_arrows);
					finalConvertView.setBackgroundResource(R.drawable.user_center_reader_list_cells);
					viewHolder.iconCover.setImageResource(R.drawable.app_recommend_icon_covers);
					break;
				case MotionEvent.ACTION_UP://松起
					viewHolder.arrow.setImageResource(R.drawable.settings_arrow);
					viewHolder.iconCover.setImageResource(R.drawable.app_recommend_icon_cover);
					finalConvertView.setBackgroundResource(R.drawable.user_center_reader_list_cell);
					break;
				case MotionEvent.ACTION_CANCEL://取消
					viewHolder.arrow.setImageResource(R.drawable.settings_arrow);
					viewHolder.iconCover.setImageResource(R.drawable.app_recommend_icon_cover);
					finalConvertView.setBackgroundResource(R.drawable.user_center_reader_list_cell);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the row's click listener still
				// gets it and onClick fires after ACTION_UP.
				return false;
			}
		});
		convertView.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		AppViewHolder viewHolder = (AppViewHolder) v.getTag();
		// Looks up the app by the position saved in the holder during the last getView of this
		// row.
		RecommendApp app = apps.get(viewHolder.position);
		if(listener != null){
			listener.onAppItemClick(v, app);
		}
	}
	
	static class AppViewHolder {
		public TextView appName;//应用名称
		public TextView appDesc;//应用描述
		public ImageView newTips;//新应用提示标签
		public ImageView icon;//应用图标
		public ImageView iconCover;//图标蒙层
		public ImageView arrow;//右边的箭头
		public int position;//当前项的位置
		
	}
	
	public interface RecommendAppItemListener{
		public void onAppItemClick(View v, RecommendApp app);
	}
}
