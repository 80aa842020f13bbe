// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * MQTT protocol failure.
 */
public class MQTTException extends Exception {
	public MQTTException(int code) {
		super("MQTT error " + code);
	}
}
