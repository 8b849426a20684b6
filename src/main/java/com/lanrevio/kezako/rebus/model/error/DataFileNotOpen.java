/*
 * Passes code 1 and the caller's message to AppError's constructor.
 */
package com.lanrevio.kezako.rebus.model.error;

public class DataFileNotOpen extends AppError {

	public DataFileNotOpen(String message) {
		super(1, message);
	}
}
