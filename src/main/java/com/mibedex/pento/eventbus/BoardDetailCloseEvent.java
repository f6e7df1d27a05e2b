/*
 * Carries one BoardModel in a public field as a single event object.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.BoardModel;

public class BoardDetailCloseEvent {
	
	public BoardModel board;
	
	public BoardDetailCloseEvent(BoardModel board) {
		this.board = board;
	}
}
