// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * Flags of a CONNECT packet.
 */
public class MQTTConnectFlags {
	public boolean cleanSession;
	public boolean userNameFlag;
	public boolean userPassword;
	public boolean willFlag;
}
