package com.sdk;

/**
 * Connection details common to all streams: the host and its port.
 */
public class ConnectionDetails {
	private String hostName;
	private int port;

	/**
	 * get host name or IP address
	 * 
	 * @return
	 */
	public String getHostName() {
		return this.hostName;
	}

	/**
	 * get port number
	 * 
	 * @return
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * set host name or IP address
	 * 
	 * @param hostName
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * set port number
	 * 
	 * @param port
	 */
	public void setPort(int port) {
		this.port = port;
	}
}
