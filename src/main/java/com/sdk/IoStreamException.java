package com.sdk;

/**
 * Failure of an IoStream: 2 details of the wrong type, 3 the session could not be set up, 4 the
 * exchange or the wait for the shared client failed, 5 the response does not fit the buffer.
 */
public class IoStreamException extends Exception {
	private final int errorCode;

	public IoStreamException(int errorCode) {
		super("IoStream error " + errorCode);
		this.errorCode = errorCode;
	}

	/**
	 * get error code
	 * 
	 * @return
	 */
	public int getErrorCode() {
		return this.errorCode;
	}
}
