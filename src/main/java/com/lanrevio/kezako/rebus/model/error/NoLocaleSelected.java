/*
 * Passes code 5 and a fixed message to AppError's constructor.
 */
package com.lanrevio.kezako.rebus.model.error;

public class NoLocaleSelected extends AppError {

	public NoLocaleSelected() {
		super(5, "No locale selected.");
	}
}
