/*
 * Carries one CommentModel in a public field as a single event object.
 */
package com.mibedex.pento.eventbus;

import com.mibedex.pento.model.CommentModel;

public class CommentEvent {
	
	public CommentModel comment;
	
	public CommentEvent(CommentModel comment) {
		this.comment = comment;
	}
}
