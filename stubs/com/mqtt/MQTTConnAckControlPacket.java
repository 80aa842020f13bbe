// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * A CONNACK packet.
 */
public class MQTTConnAckControlPacket {
	private final int returnCode;

	MQTTConnAckControlPacket(int returnCode) {
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
		return returnCode;
	}
}
