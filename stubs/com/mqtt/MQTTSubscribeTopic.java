// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

/**
 * A topic filter and its QoS in a SUBSCRIBE packet.
 */
public class MQTTSubscribeTopic {
	String topic;
	byte qos;

	public void setQoS(byte qos) {
		this.qos = qos;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}
}
