/*
 * Callback that receives the user model when a user entry is tapped.
 */
package com.mibedex.pento.listener;

import com.mibedex.pento.model.UserModel;

public interface OnUserClickListener {
	public void onUserClick(UserModel user);
}
