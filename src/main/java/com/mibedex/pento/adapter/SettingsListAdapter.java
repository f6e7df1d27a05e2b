/*
 * Feeds a ListView of settings rows from a list of SettingsItemModel, building each row from one
 * of two layouts: a separate layout for NONE items and a shared cell layout for every other type.
 * For the shared cell, changeView shows or hides the toggle, arrow, right-hand text and delete
 * button according to the item's type, then sets the title. Taps on a row reach the adapter's own
 * onClick, which flips the switch for TOGGLE rows, reports a delete for DELETE rows and otherwise
 * forwards the click. Toggle changes and delete-button presses go straight to the
 * SettingsItemListener. The item list and the listener are read on every call, so the list must be
 * set before rows are requested.
 */
package com.mibedex.pento.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mibedex.pento.R;
import com.mibedex.pento.model.SettingsItemModel;
import com.mibedex.pento.model.SettingsItemModel.SettingsItemType;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.List;

public class SettingsListAdapter extends BaseAdapter implements OnClickListener {
	
	private static final String TAG = "SettingsListAdapter";
	
	/**
	 * May stay null when the one-argument constructor is used; getCount then returns 0, so no row
	 * is ever built from it.
	 */
	List<SettingsItemModel> items;
	Context context;
	/**
	 * Optional: every callback checks it for null, so events are simply dropped while it is unset.
	 */
	SettingsItemListener settingsItemListener;
	
	LayoutInflater inflater;
	
	/**
	 * Leaves items null, so setSettingsItems must be called before any rows can appear.
	 */
	public SettingsListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public SettingsListAdapter(Context context, List<SettingsItemModel> items) {
		this.items = items;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only swaps the reference and requests no refresh, so callers must notify the adapter
	 * themselves to redraw the list.
	 */
	public void setSettingsItems(List<SettingsItemModel> items) {
		this.items = items;
	}
	
	public void setSettingsItemListener(SettingsItemListener settingsItemListener) {
		this.settingsItemListener = settingsItemListener;
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Returns the position boxed as an Integer, not the model, so callers of getItem cannot get
	 * the SettingsItemModel through it.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

    /**
     * Marking NONE rows as disabled keeps the list from treating them as selectable or clickable.
     */
    public boolean isEnabled(int position)
    {
        return items != null && items.get(position).type != SettingsItemType.NONE;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused: each call inflates a fresh row and attaches a new holder
		// and new listeners.
		View view = null;
		SettingsItemModel settingsItem = items.get(position);
		if (settingsItem.type == SettingsItemType.NONE) {
			view = inflater.inflate(R.layout.activity_settings_cell_none, null);
		} else {
			SettingsItemViewHolder viewHolder = new SettingsItemViewHolder();
			view = inflater.inflate(R.layout.activity_settings_cell, null);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.toggleBtn = (ToggleButton) view.findViewById(R.id.toggle_btn);
			viewHolder.arrow = (Button) view.findViewById(R.id.arrow_btn);
			viewHolder.rightText = (TextView) view.findViewById(R.id.right_text);
			viewHolder.deleteBtn = (Button) view.findViewById(R.id.delete_btn);
			// The holder keeps the position so that onClick, which only receives the row view, can
			// look the model up again.
			viewHolder.position = position;
			view.setTag(viewHolder);
			// A listener reading the tag of the view it receives gets the row position from the
			// toggle and the item id from the delete button.
			viewHolder.toggleBtn.setTag(position);
			viewHolder.deleteBtn.setTag(settingsItem.id);
			
			viewHolder.toggleBtn.setOnToggleChanged(new OnToggleChanged() {
				
				@Override
				public void onToggle(ToggleButton toggleBtn, boolean on) {
					if (settingsItemListener != null) {
						settingsItemListener.onToggle(toggleBtn, on);
					}
				}
			});
			
			viewHolder.deleteBtn.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (settingsItemListener != null) {
						settingsItemListener.onDelete(v);
					}
				}
			});
			
			// Only changes the pressed look. On down the arrow drawable is swapped and the delete
			// button is shown pressed; up and cancel both restore them. Returning false lets the
			// touch continue, so the row's click listener still fires.
			view.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					SettingsItemViewHolder holder = (SettingsItemViewHolder) v.getTag();
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.arrow.setBackgroundResource(R.drawable.settings_arrows);
						holder.deleteBtn.setPressed(true);
						break;
					case MotionEvent.ACTION_UP:
						holder.arrow.setBackgroundResource(R.drawable.settings_arrow);
						holder.deleteBtn.setPressed(false);
						break;
						
					case MotionEvent.ACTION_CANCEL:
						holder.arrow.setBackgroundResource(R.drawable.settings_arrow);
						holder.deleteBtn.setPressed(false);
						break;

					default:
						break;
					}
					return false;
				}
			});
			
			view.setOnClickListener(this);
			
			changeView(viewHolder, settingsItem);
		}
		
		return view;
	}
	
	/**
	 * If either argument is null, nothing is updated. Each case sets the visibility of all four
	 * accessory widgets. A type that falls to default keeps the visibility from the inflated
	 * layout, and its title is still set below.
	 */
	private void changeView(SettingsItemViewHolder viewHolder, SettingsItemModel settingsItem) {
		if (settingsItem != null && viewHolder != null) {
			switch (settingsItem.type) {
			case ARROW:
				viewHolder.title.setTextColor(Color.BLACK);
				viewHolder.rightText.setVisibility(View.GONE);
				viewHolder.toggleBtn.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
				viewHolder.arrow.setVisibility(View.VISIBLE);
				break;
				
			case TEXT:
				viewHolder.title.setTextColor(Color.BLACK);
				viewHolder.rightText.setVisibility(View.VISIBLE);
				viewHolder.toggleBtn.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
				viewHolder.arrow.setVisibility(View.GONE);
				viewHolder.rightText.setText(settingsItem.rightText);
				viewHolder.rightText.setText(settingsItem.rightText);
				break;
				
			case TEXT_ARROW:
				viewHolder.title.setTextColor(Color.BLACK);
				viewHolder.rightText.setVisibility(View.VISIBLE);
				viewHolder.toggleBtn.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
				viewHolder.arrow.setVisibility(View.VISIBLE);
				viewHolder.rightText.setText(settingsItem.rightText);
				break;
				
			case TOGGLE:
				viewHolder.title.setTextColor(Color.BLACK);
				viewHolder.rightText.setVisibility(View.GONE);
				viewHolder.arrow.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
				viewHolder.toggleBtn.setVisibility(View.VISIBLE);
				if (settingsItem.on) {
					viewHolder.toggleBtn.setToggleOn();
				} else {
					viewHolder.toggleBtn.setToggleOff();
				}
				break;
				
			case BLUE_TITLE_TEXT_ARROW:
				// Both this type and DELETE colour the title with the pento_blue resource rather
				// than black.
				viewHolder.title.setTextColor(context.getResources().getColor(R.color.pento_blue));
				viewHolder.rightText.setVisibility(View.VISIBLE);
				viewHolder.toggleBtn.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.GONE);
				viewHolder.arrow.setVisibility(View.VISIBLE);
				viewHolder.rightText.setText(settingsItem.rightText);
				break;
				
			case DELETE:
				viewHolder.title.setTextColor(context.getResources().getColor(R.color.pento_blue));
				viewHolder.rightText.setVisibility(View.GONE);
				viewHolder.arrow.setVisibility(View.GONE);
				viewHolder.toggleBtn.setVisibility(View.GONE);
				viewHolder.deleteBtn.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			viewHolder.title.setText(settingsItem.title);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The tag is the holder set in getView, and its stored position selects the model.
		SettingsItemViewHolder viewHolder = (SettingsItemViewHolder) v.getTag();
		SettingsItemModel settingsItem = items.get(viewHolder.position);
		// With no listener set, a tap does nothing at all, including the switch flip on TOGGLE
		// rows.
		if (settingsItemListener != null) {
			if (settingsItem.type == SettingsItemType.TOGGLE) {
				// A tap anywhere on a TOGGLE row flips its switch instead of reporting an item
				// click.
				viewHolder.toggleBtn.toggle(viewHolder.toggleBtn);
			} else if (settingsItem.type == SettingsItemType.DELETE) {
				// Passes the delete button, whose tag is the item id, so onDelete receives the
				// same kind of view as a direct button press.
				settingsItemListener.onDelete(viewHolder.deleteBtn);
			} else {
				settingsItemListener.onSettingsItemClick(v);
			}
		}
	}
	
	static public class SettingsItemViewHolder {
		public TextView title;
		public Button arrow;
		public TextView rightText;
		public ToggleButton toggleBtn;
		public Button deleteBtn;
		public int position;
	}
	
	/**
	 * onSettingsItemClick receives the row view, whose tag is a SettingsItemViewHolder.
	 */
	public static interface SettingsItemListener {
		
		public void onSettingsItemClick(View v);
		
		public void onToggle(ToggleButton toggleBtn, boolean on);
		
		public void onDelete(View v);
		
	}

}
