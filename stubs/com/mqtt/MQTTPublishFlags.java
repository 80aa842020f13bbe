// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * Flags of a PUBLISH packet.
 */
public class MQTTPublishFlags {
	public boolean dupFlag;
	public int qos;
	public boolean retainFlag;
}
