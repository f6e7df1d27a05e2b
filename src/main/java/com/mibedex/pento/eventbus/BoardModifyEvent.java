/*
 * Pairs a BoardModel with whether it was created, updated or destroyed, both public fields set at
 * construction.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.BoardModel;

public class BoardModifyEvent {

	public BoardModel board;
	public BoardModifyEventType type;
	
	public BoardModifyEvent(BoardModel board, BoardModifyEventType type) {
		this.board = board;
		this.type = type;
	}
	
	public enum BoardModifyEventType{
		CREATE, UPDATE, DESTROY
	}
}
