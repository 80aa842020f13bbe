package com.sdk;

import java.io.IOException;

/**
 * A communication session with a device: begin it, exchange commands, complete it.
 */
public abstract class IoStream {
	/**
	 * Start the session.
	 */
	public abstract void beginIoSession() throws IoStreamException, IOException;

	/**
	 * Send cmdLen bytes of cmdBuff from cmdBuffOffset and copy the response into rspBuff at
	 * rspBuffOffset.
	 * 
	 * @return the full TLV size of the response
	 */
	public abstract int sendAndReceive(byte[] cmdBuff, int cmdBuffOffset, int cmdLen, byte[] rspBuff, int rspBuffOffset)
			throws IoStreamException, IOException;

	/**
	 * End the session.
	 */
	public abstract void completeIoSession() throws IOException;
}
