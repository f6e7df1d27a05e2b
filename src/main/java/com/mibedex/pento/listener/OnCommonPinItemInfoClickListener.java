/*
 * Routes taps on the user or board shown in a recommendation item to the matching screen through
 * the home activity's fragment navigation manager, opening the user centre with false as its flag.
 * Null models or a null home are ignored.
 */
package com.mibedex.pento.listener;

import com.mibedex.pento.adapter.PentoRecommendAdapter;
import com.mibedex.pento.app.HomeActivity;
import com.mibedex.pento.model.BoardModel;
import com.mibedex.pento.model.UserModel;

public class OnCommonPinItemInfoClickListener implements PentoRecommendAdapter.OnRecommendItemListener {
	
	private HomeActivity mHome;
	
	public OnCommonPinItemInfoClickListener(HomeActivity home) {
		mHome = home;
	}
	
	@Override
	public void onClickUser(UserModel user) {
		if (user != null && mHome != null) {
			mHome.getFragmentNavManager().toUserCenter(user, false);
		}
	}

	@Override
	public void onClickBoard(BoardModel board) {
		if (board != null && mHome != null) {
			mHome.getFragmentNavManager().toBoardDetailsFragment(board);
		}
	}

}
