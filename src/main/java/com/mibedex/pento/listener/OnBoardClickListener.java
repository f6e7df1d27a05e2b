/*
 * Callback for a click on a board, receiving that board's model.
 */
package com.mibedex.pento.listener;

import com.mibedex.pento.model.BoardModel;

public interface OnBoardClickListener {
	public void onBoardClick(BoardModel board);
}
