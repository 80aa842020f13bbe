// Stand-in for the MQTT client library, which no registry serves: only what com.sdk calls.
package com.mqtt;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * MQTT 3.1.1 client over a plain socket, QoS 0 only.
 */
public class MQTTClient {
	private Socket socket;
	private DataInputStream in;
	private OutputStream out;
	private long keepAliveMs;
	private long lastSent;
	private int packetId;

	/**
	 * Open the connection to the broker.
	 */
	public void openSocket(String hostName, int port) throws IOException {
		socket = createSocket(hostName, port);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
	}

	protected Socket createSocket(String hostName, int port) throws IOException {
		return new Socket(hostName, port);
	}

	/**
	 * Send CONNECT and read the CONNACK.
	 */
	public MQTTConnAckControlPacket connect(MQTTConnectParameters p) throws IOException, MQTTException {
		MQTTConnectFlags f = p.connectFlags;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		writeString(b, "MQTT");
		b.write(4);
		b.write((f.userNameFlag ? 0x80 : 0) | (f.userPassword ? 0x40 : 0) | (f.willFlag ? 4 : 0) | (f.cleanSession ? 2 : 0));
		b.write(p.keepAlive >> 8);
		b.write(p.keepAlive);
		writeString(b, p.clientId);
		if (f.userNameFlag) {
			writeString(b, p.userName);
		}
		if (f.userPassword) {
			writeString(b, p.password);
		}
		send(0x10, b);
		keepAliveMs = (p.keepAlive & 0xFFFF) * 1000L;
		return new MQTTConnAckControlPacket(receive(0x20)[1]);
	}

	/**
	 * Send SUBSCRIBE and read the SUBACK.
	 */
	public MQTTSubAckControlPacket subscribe(MQTTSubscribeTopic[] topics) throws IOException, MQTTException {
		packetId = packetId % 0xFFFF + 1;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(packetId >> 8);
		b.write(packetId);
		for (MQTTSubscribeTopic topic : topics) {
			writeString(b, topic.topic);
			b.write(topic.qos);
		}
		send(0x82, b);
		byte[] body = receive(0x90);
		return new MQTTSubAckControlPacket(Arrays.copyOfRange(body, 2, body.length));
	}

	/**
	 * Publish length bytes of buffer from offset on topic, then wait up to timeoutMs for the
	 * next PUBLISH from the broker.
	 */
	public MQTTReceivedPacket publishAndReceive(MQTTPublishFlags f, String topic, byte[] buffer, int offset, int length,
			int timeoutMs) throws IOException, MQTTException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		writeString(b, topic);
		b.write(buffer, offset, length);
		send(0x30 | (f.dupFlag ? 8 : 0) | f.qos << 1 | (f.retainFlag ? 1 : 0), b);
		socket.setSoTimeout(timeoutMs);
		try {
			byte[] body = receive(0x30);
			int start = 2 + ((body[0] & 0xFF) << 8 | body[1] & 0xFF);
			return new MQTTReceivedPacket(Arrays.copyOfRange(body, start, body.length));
		} finally {
			socket.setSoTimeout(0);
		}
	}

	/**
	 * True once more than the keep alive time has passed since the last packet sent.
	 */
	public boolean isExpired() {
		return keepAliveMs > 0 && System.currentTimeMillis() - lastSent > keepAliveMs;
	}

	/**
	 * Send DISCONNECT and close the socket.
	 */
	public void disconnect() throws IOException, MQTTException {
		try {
			send(0xE0, new ByteArrayOutputStream());
		} finally {
			socket.close();
		}
	}

	private void send(int header, ByteArrayOutputStream body) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(header);
		int n = body.size();
		do {
			packet.write(n > 127 ? n & 127 | 128 : n);
			n >>= 7;
		} while (n > 0);
		body.writeTo(packet);
		out.write(packet.toByteArray());
		out.flush();
		lastSent = System.currentTimeMillis();
	}

	/**
	 * Read the next packet and return its body: 1 when the broker closed the connection, 2 on
	 * timeout, 3 when the packet is not of the type expected.
	 */
	private byte[] receive(int type) throws IOException, MQTTException {
		try {
			int header = in.readUnsignedByte();
			int length = 0;
			int digit;
			int shift = 0;
			do {
				digit = in.readUnsignedByte();
				length |= (digit & 127) << shift;
				shift += 7;
			} while (digit > 127);
			byte[] body = new byte[length];
			in.readFully(body);
			if ((header & 0xF0) != type) {
				throw new MQTTException(3);
			}
			return body;
		} catch (EOFException e) {
			throw new MQTTException(1);
		} catch (SocketTimeoutException e) {
			throw new MQTTException(2);
		}
	}

	private static void writeString(ByteArrayOutputStream b, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		b.write(bytes.length >> 8);
		b.write(bytes.length);
		b.write(bytes, 0, bytes.length);
	}
}
