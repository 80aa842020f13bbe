/*
 * Runs IoStreamMQTT sessions against an MQTT broker on localhost, port 1883 in plain text or 8883
 * with TLS, and checks that each command comes back echoed inside a TLV. The details helper builds
 * every connection and exchange sends one command, checking the returned size and the echoed
 * value. Streams are begun explicitly, used without a begin call when the second constructor
 * argument is 1 or 2, and begun again after completion, while the last test matches each failure
 * to its IoStreamException code.
 */
package com.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;

import org.junit.Test;

/**
 * The library's jobs against the broker and device stand-in that stubs/broker.sh starts.
 */
public class IoStreamMQTTTest {
	private static final byte[] COMMAND = { 1, 2, 3 };

	private static ConnectionDetailsMqtt details(boolean tls, String password, String deviceId) {
		ConnectionDetailsMqtt details = new ConnectionDetailsMqtt();
		details.setHostName("localhost");
		details.setPort(tls ? 8883 : 1883);
		details.setUserName("sdk");
		details.setPassword(password);
		details.setDeviceId(deviceId);
		details.setClientId("test");
		// TLS runs leave stream security unset, so tlsSessionByDefault covers its default value.
		if (!tls) {
			details.setStreamSecurity(false);
		}
		return details;
	}

	/** Sends cmd and checks that its TLV echo lands at offset 1 and its full size is returned. */
	private static void exchange(IoStream io, byte[] cmd) throws Exception {
		byte[] rsp = new byte[300];
		// Offset 1 checks that the response is copied at rspBuffOffset, not at 0.
		int size = io.sendAndReceive(cmd, 0, cmd.length, rsp, 1);
		// One tag byte and one length byte below 128; from 128 up the 0x81 form adds a byte, so
		// the 200-byte command expects 3 + 200 = 203.
		int head = cmd.length < 128 ? 2 : 3;
		assertEquals(head + cmd.length, size);
		assertArrayEquals(cmd, Arrays.copyOfRange(rsp, 1 + head, 1 + size));
	}

	@Test
	public void plainSessionExchangesCommands() throws Exception {
		IoStream io = new IoStreamMQTT(details(false, "secret", "dev"), 0);
		io.beginIoSession();
		exchange(io, COMMAND);
		byte[] longCommand = new byte[200];
		Arrays.fill(longCommand, (byte) 7);
		exchange(io, longCommand);
		io.completeIoSession();
	}

	@Test
	public void tlsSessionByDefault() throws Exception {
		IoStream io = new IoStreamMQTT(details(true, "secret", "dev"), 0);
		io.beginIoSession();
		exchange(io, COMMAND);
		io.completeIoSession();
	}

	@Test
	public void sessionsOnDemandAndAgain() throws Exception {
		IoStream once = new IoStreamMQTT(details(false, "secret", "dev"), 1);
		exchange(once, COMMAND);
		once.completeIoSession();
		ConnectionDetailsMqtt brief = details(false, "secret", "dev");
		brief.setKeepAliveTime(1);
		IoStream expiring = new IoStreamMQTT(brief, 1);
		exchange(expiring, COMMAND);
		// Sleeps longer than the keep-alive time of 1, so the next exchange runs after it has
		// passed.
		Thread.sleep(2500);
		exchange(expiring, COMMAND);
		expiring.completeIoSession();
		IoStream single = new IoStreamMQTT(details(false, "secret", "dev"), 2);
		exchange(single, COMMAND);
		exchange(single, COMMAND);
		IoStream again = new IoStreamMQTT(details(false, "secret", "dev"), 0);
		again.beginIoSession();
		again.completeIoSession();
		again.beginIoSession();
		exchange(again, COMMAND);
		again.completeIoSession();
	}

	@Test
	public void errorsCarryTheirCodes() throws Exception {
		// Plain ConnectionDetails instead of the MQTT subclass is rejected in the constructor.
		assertEquals(2, assertThrows(IoStreamException.class, () -> new IoStreamMQTT(new ConnectionDetails(), 0))
				.getErrorCode());
		IoStream refused = new IoStreamMQTT(details(false, "wrong", "dev"), 0);
		assertEquals(3, assertThrows(IoStreamException.class, refused::beginIoSession).getErrorCode());
		IoStream small = new IoStreamMQTT(details(false, "secret", "dev"), 0);
		small.beginIoSession();
		// The echo of 3 bytes needs 5, one more than the buffer holds.
		assertEquals(5, assertThrows(IoStreamException.class,
				() -> small.sendAndReceive(COMMAND, 0, 3, new byte[4], 0)).getErrorCode());
		small.completeIoSession();
		IoStream unserved = new IoStreamMQTT(details(false, "secret", "no/device"), 1);
		assertEquals(4, assertThrows(IoStreamException.class,
				() -> unserved.sendAndReceive(COMMAND, 0, 3, new byte[300], 0)).getErrorCode());
		IoStream unanswered = new IoStreamMQTT(details(false, "secret", "no/device"), 0);
		unanswered.beginIoSession();
		assertEquals(4, assertThrows(IoStreamException.class,
				() -> unanswered.sendAndReceive(COMMAND, 0, 3, new byte[300], 0)).getErrorCode());
		unanswered.completeIoSession();
	}
}
