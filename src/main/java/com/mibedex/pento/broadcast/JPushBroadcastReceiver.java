/*
 * Receives push SDK broadcasts and dispatches them by action. A received notification is posted as
 * a NotifyEvent and triggers a user info refresh, a custom message is handed to CustomPush, and an
 * opened notification launches HomeActivity. Null intents and registration broadcasts are ignored,
 * and connection broadcasts do nothing.
 */
package com.mibedex.pento.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.eventbus.BusProvider;
import com.mibedex.pento.eventbus.NotifyEvent;
import com.mibedex.pento.manager.UserProfileManager;
import com.mibedex.pento.model.push.ClickPush;
import com.mibedex.pento.model.push.CustomPush;
import com.mibedex.pento.model.push.NormalPush;
import com.mibedex.pento.utils.L;

public class JPushBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "JPushBroadcastReceiver";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (intent != null && !"cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
				onReceivePush(intent);
			} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
				onReceiveCustomPush(intent);
			} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
				onClickPush(context, intent);
			} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			}
		}
	}

	public void onReceivePush(Intent intent) {
		// The receiver is registered with the bus only while this event is posted and is
		// unregistered at the end.
		BusProvider.getInstance().register(this);

		NormalPush pushInfo = new NormalPush(intent);
		L.d(TAG, " NormalPush Info : " + pushInfo.toString());

		BusProvider.getInstance().post(new NotifyEvent(pushInfo));
		// Each received notification also asks UserProfileManager to refresh the user info.
		UserProfileManager.getInstance().refreshUserInfo(true);

		BusProvider.getInstance().unregister(this);
	}

	public void onReceiveCustomPush(Intent intent) {
		CustomPush.custom(intent).build();
	}

	public void onClickPush(Context context, Intent intent) {
		ClickPush push = new ClickPush(intent);

		if (push != null) {
			Intent i = new Intent(context, HomeActivity.class);
			// Needed when starting an activity from a receiver's Context, which is not an
			// activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A Pid takes priority: when it is present only Pid is sent, otherwise the push Type
			// is sent. With no extras, HomeActivity gets neither.
			if (push.getExtras() != null && push.getExtras().getPid() != null) {
				i.putExtra("Pid", push.getExtras().getPid());
			} else if (push.getExtras() != null) {
				i.putExtra("Type", push.getExtras().getType());
			}
			context.startActivity(i);
		}
	}
}
