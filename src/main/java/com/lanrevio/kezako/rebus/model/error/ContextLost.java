/*
 * Passes code 4 and a fixed message to AppError's constructor.
 */
package com.lanrevio.kezako.rebus.model.error;

public class ContextLost extends AppError {

	public ContextLost() {
		super(4, "Context is lost.");
	}
}
