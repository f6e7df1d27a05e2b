/*
 * Wraps a JPush notification-click Intent, reading every field through Push's constructor.
 */
package com.mibedex.pento.model.push;

import android.content.Intent;

public class ClickPush extends Push {

	public ClickPush(Intent intent) {
		super(intent);
	}
}
