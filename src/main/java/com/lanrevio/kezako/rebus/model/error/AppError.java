package com.lanrevio.kezako.rebus.model.error;

/**
 * Error returned by the data tasks: a code (1 to 5) and a message.
 */
public class AppError {

	private int mCode;
	private String mMessage;

	protected AppError(int code, String message) {
		mCode = code;
		mMessage = message;
	}
}
