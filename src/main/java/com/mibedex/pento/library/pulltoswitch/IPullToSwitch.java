/*
 * Contract for a pull-to-switch wrapper around a view of type T: callers read and set its mode,
 * read its state, reach the wrapped view, toggle the pull and over-scroll behaviour, and register
 * pull and switch listeners. Loading-layout styling goes through an ISwitchLoadingLayout proxy,
 * which SwitchLoadingLayoutProxy implements by forwarding to every layout it holds.
 */
package com.mibedex.pento.library.pulltoswitch;

import android.view.View;
import android.view.animation.Interpolator;

public interface IPullToSwitch<T extends View> {

	public boolean demo();

	public boolean getFilterTouchEvents();

	public PullToSwitchBase.Mode getCurrentMode();

	public ISwitchLoadingLayout getLoadingLayoutProxy();

	public ISwitchLoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd);

	public PullToSwitchBase.Mode getMode();

	public PullToSwitchBase.State getState();

	public T getSwitchableView();

	public boolean isPullToSwitchEnabled();

	public boolean isPullToSwitchOverScrollEnabled();

	public void setFilterTouchEvents(boolean filterEvents);

	public void setMode(PullToSwitchBase.Mode mode);

	public void setOnPullEventListener(PullToSwitchBase.OnPullEventListener<T> listener);

	public void setOnSwitchListener(PullToSwitchBase.OnSwitchListener<T> listener);

	public void setPullToSwitchOverScrollEnabled(boolean enabled);

	public void setScrollAnimationInterpolator(Interpolator interpolator);

	public void setShowViewWhileSwitching(boolean showView);
}
