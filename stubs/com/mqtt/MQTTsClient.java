// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * MQTT client over TLS; a null factory means the JVM's default one.
 */
public class MQTTsClient extends MQTTClient {
	private final SSLSocketFactory factory;

	public MQTTsClient(SSLSocketFactory factory) {
		this.factory = factory != null ? factory : (SSLSocketFactory) SSLSocketFactory.getDefault();
	}

	@Override
	protected Socket createSocket(String hostName, int port) throws IOException {
		return factory.createSocket(hostName, port);
	}
}
