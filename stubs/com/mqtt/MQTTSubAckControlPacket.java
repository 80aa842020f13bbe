// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * A SUBACK packet.
 */
public class MQTTSubAckControlPacket {
	private final byte[] returnCodes;

	MQTTSubAckControlPacket(byte[] returnCodes) {
		this.returnCodes = returnCodes;
	}

	public byte[] getReturnCodeList() {
		return returnCodes;
	}
}
