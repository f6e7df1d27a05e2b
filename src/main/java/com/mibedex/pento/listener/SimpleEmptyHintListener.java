/*
 * Empty-hint callbacks that build a hint with display turned off and report a count of zero. On a
 * retry they ask the controller to refresh, and they do nothing if no controller was given.
 */
package com.mibedex.pento.listener;

import com.mibedex.pento.controller.CommonRefreshController;
import com.mibedex.pento.model.EmptyHint;
import com.mibedex.pento.view.EmptyHintLayout;

public class SimpleEmptyHintListener implements EmptyHintLayout.OnEmptyHintListener {

	CommonRefreshController controller;

	public SimpleEmptyHintListener(CommonRefreshController controller) {
		this.controller = controller;
	}

	@Override
	public EmptyHint obtainHint() {
		return EmptyHint.custom().setDisplay(false).build();
	}

	@Override
	public void againRequest() {
		if (this.controller == null) {
			return;
		}
		this.controller.refresh(true);
	}

	@Override
	public int obtainCount() {
		return 0;
	}

}
