// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * Contents of a CONNECT packet.
 */
public class MQTTConnectParameters {
	MQTTConnectFlags connectFlags;
	String clientId;
	short keepAlive;
	String userName;
	String password;

	public void setConnectFlags(MQTTConnectFlags connectFlags) {
		this.connectFlags = connectFlags;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setKeepAlive(short keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
