/*
 * Runs the push-notification settings screen. It builds a fixed list of PushConfig entries, with
 * null entries as section headers, seeded from locally stored preferences. That list is turned
 * index for index into SettingsListAdapter rows, so list position and config index always match.
 * After the list is shown, a server fetch copies the server's values into matching configs, saves
 * them to preferences and updates the toggles. Toggling a row sends pushConfigSet for the type
 * picked by its position, and its reply is processed the same way. Tapping the private-message row
 * opens SettingsSubPushMsgActivity, and its result rewrites that row's text.
 */
package com.mibedex.pento.app.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;
import com.mibedex.pento.R;
import com.mibedex.pento.adapter.SettingsListAdapter;
import com.mibedex.pento.app.BaseActivity;
import com.mibedex.pento.model.PushConfig;
import com.mibedex.pento.model.PushType;
import com.mibedex.pento.model.SettingsItemModel;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.utils.PreferenceHelper;
import com.mibedex.pento.utils.ResultJsonParser;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送
 * 
 */
public class SettingsSubPushActivity extends BaseActivity implements SettingsListAdapter.SettingsItemListener {
	private static final String TAG = "SettingsSubPushActivity";
	ListView pushList;
	SettingsListAdapter adapter;
	List<SettingsItemModel> itemList;
	/**
	 * Parallel to itemList: index i in both lists is the same row, and a null config is a header
	 * row. updateSettingItems and onActivityResult depend on this alignment.
	 */
	List<PushConfig> pushConfigs;
	PushType pushType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sub_push);
		
		pushList=(ListView)findViewById(R.id.push_list);
		
		findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		itemList=initSettingsItemList();
		adapter=new SettingsListAdapter(this, itemList);
		adapter.setSettingsItemListener(this);
		pushList.setAdapter(adapter);
		// The list first shows the locally stored values, then this refresh replaces them with the
		// server's.
		refreshPushConfig();
	
	}
	
	private void refreshPushConfig(){
		PentoService.getInstance().pushConfigShow(new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
			  processPushConfigJson(response);
				// The adapter is notified after processing so the rows redraw with the new values;
				// the error path also notifies, with the stored values unchanged.
				adapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	private void processPushConfigJson(JsonObject response){
		List<PushConfig> pushConfig=ResultJsonParser.parsePushConfigJson(response);
		updatePushConfigs(pushConfig);
		updateSettingItems();
	}
	
	private void updatePushConfigs(List<PushConfig> pushConfig){
		// Each server entry updates only the first local config with the same pushType, because of
		// the breaks. APPLE_PUSH has an empty type string, so its value is saved under the key
		// "push", the same key its initial value is read from; every other entry is saved under
		// its type string.
		for(PushConfig config:pushConfig){
			for(PushConfig pushConfig2:pushConfigs){
				if(pushConfig2!=null&&config.pushType==pushConfig2.pushType){
					pushConfig2.value=config.value;
					if(config.pushType==PushType.APPLE_PUSH){
						PreferenceHelper.writePushConfig(SettingsSubPushActivity.this, "push", pushConfig2.value);
						break;
					} else{
						PreferenceHelper.writePushConfig(this, pushConfig2.type, pushConfig2.value);
					     break;
					}
				}
			}  
		}
	}
	
	private void updateSettingItems(){
			// Walks both lists by index and skips header rows. A toggle is on only when the value
			// is 1; for example 0 or 2 gives off.
			for(int i=0;i<pushConfigs.size();i++){
				PushConfig pushConfig=pushConfigs.get(i);
				SettingsItemModel settingsItem=itemList.get(i);
				if(pushConfig!=null){
					settingsItem.on=(pushConfig.value==1);	
				}
			}
	}

	private List<SettingsItemModel> initSettingsItemList(){
		
		pushConfigs=initPushConfigItemList();
	
		List<SettingsItemModel> settingsItemList = new ArrayList<SettingsItemModel>();
		SettingsItemModel settingsItem;
		
			for (PushConfig pushConfig : pushConfigs) {
				settingsItem=new SettingsItemModel();
				// A null config becomes a header row of type NONE.
				if(pushConfig==null){
					settingsItem.type=SettingsItemModel.SettingsItemType.NONE;
					settingsItemList.add(settingsItem);
					continue;
				}
				
				// The private-message row shows text instead of a toggle: value 0, 1 or 2 selects
				// the "all", "subscription" or "none" text, and any other value leaves rightText
				// unset.
				if(pushConfig.isPrivateMessage){
					settingsItem.type = SettingsItemModel.SettingsItemType.TEXT_ARROW;
					settingsItem.title=pushConfig.displayTypeName;
					switch (pushConfig.value) {
					case 0:
						settingsItem.rightText=getString(R.string.settings_sub_push_msg_all);
						break;
					case 1:
						settingsItem.rightText=getString(R.string.settings_sub_push_msg_subscription);
						break;
					case 2:
						settingsItem.rightText=getString(R.string.settings_sub_push_msg_none);
						break;
					}
					settingsItemList.add(settingsItem);
					continue;
				}
				settingsItem.type= SettingsItemModel.SettingsItemType.TOGGLE;
				settingsItem.title = pushConfig.displayTypeName;
				settingsItem.on =pushConfig.value==1;
				settingsItemList.add(settingsItem);
			}
			return settingsItemList;
	}
	
	/**
	 * Resulting order: 0 header, 1 APPLE_PUSH, 2 header, 3 SYSTEM, 4 NEW_SUBSCRIPTION, 5 REPIN, 6
	 * LIKE, 7 COMMENT, 8 COMMON_REPIN, 9 header, 10 PRIVATE_MESSAGE. The position switch in
	 * onToggle is keyed to exactly these indices, so adding or reordering entries here means
	 * changing it too.
	 */
	private List<PushConfig> initPushConfigItemList(){
		Resources res = getResources();
		List<PushConfig> pushConfigs=new ArrayList<PushConfig>();
		PushConfig pushConfig;
		//这里直接用null做为Header
		pushConfigs.add(null);
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push);
		pushConfig.pushType=PushType.APPLE_PUSH;
		pushConfig.type="";
		// The main push switch defaults to 1 (on) when nothing is stored; the private-message
		// setting defaults to 0.
		pushConfig.value=PreferenceHelper.readPushConfig(this, "push", 1);
		pushConfigs.add(pushConfig);
		
		pushConfigs.add(null);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_system);		
		pushConfig.type="system";
		pushConfig.pushType=PushType.SYSTEM;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type);
		pushConfigs.add(pushConfig);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_new_subscribe);
		pushConfig.type="new_subscription";
		pushConfig.pushType=PushType.NEW_SUBSCRIPTION;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type);
		pushConfigs.add(pushConfig);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_repin);
		pushConfig.type="repin";
		pushConfig.pushType=PushType.REPIN;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type);
		pushConfigs.add(pushConfig);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_like);
		pushConfig.type="like";
		pushConfig.pushType=PushType.LIKE;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type);
		pushConfigs.add(pushConfig);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_comment);
		pushConfig.type="comment";
		pushConfig.pushType=PushType.COMMENT;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type);
		pushConfigs.add(pushConfig);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_common_repin);
		pushConfig.type="common_repin";
		pushConfig.pushType=PushType.COMMON_REPIN;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type);
		pushConfigs.add(pushConfig);
		
		pushConfigs.add(null);
		
		pushConfig = new PushConfig();
		pushConfig.displayTypeName=res.getString(R.string.settings_sub_push_private_message);
		pushConfig.type="private_message_type";
		pushConfig.pushType=PushType.PRIVATE_MESSAGE;
		pushConfig.isPrivateMessage=true;
		pushConfig.value=PreferenceHelper.readPushConfig(this, pushConfig.type,0);
		pushConfigs.add(pushConfig);
		return pushConfigs;
	}

	@Override
	public void onSettingsItemClick(View v) {
		PushConfig msgConfig=null;
		// Finds the config whose type is "private_message_type"; the list built here holds exactly
		// one such entry.
		for (PushConfig config : pushConfigs) {
			if(config!=null&&"private_message_type".equals(config.type)){
				msgConfig=config;
			}
		}
		Intent intent=new Intent(this, SettingsSubPushMsgActivity.class);
		intent.putExtra("Configs", msgConfig);
		// Request code 10001; onActivityResult acts only on result code 10002 for this request.
		startActivityForResult(intent, 10001);
	}

	@Override
	public void onToggle(ToggleButton toggleBtn, boolean on) {
		// The toggle's tag holds the row position, for example 5 becomes REPIN. A position with no
		// case here leaves pushType as PUSH.
		Integer position=(Integer) toggleBtn.getTag();
		pushType=PushType.PUSH;
		switch (position) {
		case 1:
			pushType=PushType.APPLE_PUSH;
			break;
		case 3:
			pushType=PushType.SYSTEM;
			break;
		case 4:
			pushType=PushType.NEW_SUBSCRIPTION;
			break;
		case 5:
			pushType=PushType.REPIN;
					break;
		case 6:
			pushType=PushType.LIKE;
			break;
		case 7:
			pushType=PushType.COMMENT;
			break;
		case 8:
			pushType=PushType.COMMON_REPIN;
			break;
		}
		// The new state is sent as "1" or "0", and the reply goes through the same processing as
		// the initial fetch.
		PentoService.getInstance().pushConfigSet(pushType,(on?1:0)+"", new Response.Listener<JsonObject>() {
			@Override
			public void onResponse(JsonObject response) {
				processPushConfigJson(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	@Override
	public void onDelete(View v) {

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10002 is handled; the returned value is copied into the private-message
		// config, and the row at the same index gets the matching text.
		if(requestCode==10001&&resultCode==10002){
			PushConfig msgConfig=(PushConfig) data.getSerializableExtra("Configs");
			for(int i=0;i<pushConfigs.size();i++){
				PushConfig config=pushConfigs.get(i);
				if(config!=null&&"private_message_type".equals(config.type)){
					config.value=msgConfig.value;
					SettingsItemModel item=itemList.get(i);
					switch (config.value) {
					case 0:
						item.rightText=getString(R.string.settings_sub_push_msg_all);
						break;
					case 1:
						item.rightText=getString(R.string.settings_sub_push_msg_subscription);
						break;
					case 2:
						item.rightText=getString(R.string.settings_sub_push_msg_none);
						break;
					}
					break;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name is set on each resume so onPause ends the same page in the analytics
		// agent.
		ANALYTICS_TAG = this.getClass().getSimpleName();
		MobclickAgent.onPageStart(ANALYTICS_TAG); //统计页面
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(ANALYTICS_TAG) ;
		MobclickAgent.onPause(this);
	}
}
