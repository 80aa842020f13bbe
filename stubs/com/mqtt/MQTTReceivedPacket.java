// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * A PUBLISH packet received from the broker.
 */
public class MQTTReceivedPacket {
	private final byte[] payload;

	MQTTReceivedPacket(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayloadBytes() {
		return payload;
	}
}
