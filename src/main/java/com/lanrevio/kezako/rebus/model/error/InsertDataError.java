/*
 * Passes code 2 and a fixed message to AppError's constructor.
 */
package com.lanrevio.kezako.rebus.model.error;

public class InsertDataError extends AppError {

	public InsertDataError() {
		super(2, "Error when insert data.");
	}
}
