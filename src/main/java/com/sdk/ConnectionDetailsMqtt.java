package com.sdk;

/**
 * Connection details for MQTT communication.
 */
public class ConnectionDetailsMqtt extends ConnectionDetails {
	public static final int STREAM_SECURITY_NONE = 0;
	public static final int STREAM_SECURITY_TLS = 1;
	private String clientId;
	private String username;
	private String password;
	private String deviceId;
	private int keepAliveTime;
	/**
	 * Defaults to TLS, so a details object never passed to setStreamSecurity makes IoStreamMQTT
	 * start the secure client.
	 */
	private int streamSecurity = STREAM_SECURITY_TLS;

	/**
	 * get device ID
	 * 
	 * @return
	 */
	public String getDeviceId() {
		return this.deviceId;
	}

	/**
	 * get keep alive time
	 * 
	 * @return
	 */
	public int getKeepAliveTime() {
		return this.keepAliveTime;
	}

	/**
	 * get client ID
	 * 
	 * @return
	 */
	public String getClientId() {
		return this.clientId;
	}

	/**
	 * get user name
	 * 
	 * @return
	 */
	public String getUserName() {
		return this.username;
	}

	/**
	 * get password
	 * 
	 * @return
	 */
	public String getPassword() {
		return this.password;
	}

	public int getStreamSecurity() {
		return streamSecurity;
	}

	public void setStreamSecurity(boolean enableSSL) {
		// Only the two constants are ever stored, so getStreamSecurity returns either 0 or 1.
		streamSecurity = enableSSL ? STREAM_SECURITY_TLS : STREAM_SECURITY_NONE;
	}
	
	/**
	 * set client ID
	 * 
	 * @param clientId
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	/**
	 * set user name
	 * 
	 * @param userName
	 */
	public void setUserName(String userName) {
		this.username = userName;
	}

	/**
	 * set user password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * set device ID
	 * 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * set 'keep alive' time interval
	 * 
	 * @param keepAliveTime
	 */
	public void setKeepAliveTime(int keepAliveTime) {
		// Stored as given; IoStreamMQTT narrows it to a short, so values above 32767 wrap.
		this.keepAliveTime = keepAliveTime;
	}

}
