package com.sdk;

import com.mqtt.MQTTClient;
import com.mqtt.MQTTConnAckControlPacket;
import com.mqtt.MQTTConnectFlags;
import com.mqtt.MQTTConnectParameters;
import com.mqtt.MQTTException;
import com.mqtt.MQTTPublishFlags;
import com.mqtt.MQTTReceivedPacket;
import com.mqtt.MQTTSubAckControlPacket;
import com.mqtt.MQTTSubscribeTopic;
import com.mqtt.MQTTsClient;

import java.io.IOException;

/**
 * Implementation for MQTT protocol device communication
 */
public class IoStreamMQTT extends IoStream {
	/**
	 * MQTT communication client
	 */
	private static MQTTClient mqtt;

	/**
	 * MQTT Client ID
	 */
	private final String clientId;

	/**
	 * MQTT user name
	 */
	private final String userName;

	/**
	 * MQTT user password
	 */
	private final String password;

	/**
	 * Host name or IP address of the device
	 */
	private final String hostName;

	/**
	 * port number opened for the communication
	 */
	private final int port;

	/**
	 * Security parameter. If STREAM_SECURITY_TLS then communication will be
	 * secured
	 */
	private final int streamSecurity;

	/**
	 * keepAlive parameter. Defines how often 'keep alive' message should be
	 * sent
	 */
	private final int keepAlive;

	/**
	 * flag to check MQTT session type.
	 */
	private boolean isSingleCommandSendAndReceive;

	/**
	 * Flag indicating that the communication with device is initialized.
	 */
	private static boolean isConnected;

	/**
	 * Flag indicating that the communication with device is subscribed to the
	 * response topic.
	 */
	private boolean isSubscribed;

	/**
	 * MQTT Device ID
	 */
	private final String deviceId;

	/**
	 * MQTT communication mode
	 */
	private final int mode;

	/**
	 * Constants for the communication needs
	 */
	private static final int MAX_RETRIES = 2;
	private static final int TIME_OUT_15s = 15000;

	/**
	 * Interlock variable used for the access synchronization
	 */
	public static volatile boolean isBlocked;

	/**
	 * Create constructor to communicate with peer model.
	 */
	public IoStreamMQTT(ConnectionDetails connectionDetails, int mqttMode)
			throws IoStreamException {

		// Every other field comes from the MQTT subclass, so any other details type is rejected
		// before anything is read.
		if (!(connectionDetails instanceof ConnectionDetailsMqtt)) {
			throw new IoStreamException(2);
		}
		clientId = ((ConnectionDetailsMqtt) connectionDetails).getClientId();
		userName = ((ConnectionDetailsMqtt) connectionDetails).getUserName();
		password = ((ConnectionDetailsMqtt) connectionDetails).getPassword();
		hostName = connectionDetails.getHostName();
		port = connectionDetails.getPort();
		keepAlive = ((ConnectionDetailsMqtt) connectionDetails).getKeepAliveTime();
		deviceId = ((ConnectionDetailsMqtt) connectionDetails).getDeviceId();
		streamSecurity = ((ConnectionDetailsMqtt) connectionDetails).getStreamSecurity();
		isSingleCommandSendAndReceive = false;
		isSubscribed = false;
		mode = mqttMode;
	}

	/**
	 * This method is creating and starting MQTT communication session and
	 * subscribes to the response topic on the device side
	 * 
	 */
	@Override
	public void beginIoSession() throws IoStreamException, IOException {
		// Takes isBlocked; other instances wait until the finally block clears it, because the
		// client and isConnected are static and shared.
		waitUntilAvailable();
		try {
			// An existing connection is reused, unless expired, and only the subscription is repeated.
			if (!isConnected || IoStreamMQTT.mqtt.isExpired()) {
				if (streamSecurity == ConnectionDetailsMqtt.STREAM_SECURITY_TLS) {
					IoStreamMQTT.mqtt = new MQTTsClient(null);
					System.err.println("starting secure client");
				} else {
					IoStreamMQTT.mqtt = new MQTTClient();
					System.err.println("starting regular client");
				}
				IoStreamMQTT.mqtt.openSocket(hostName, port);
				MQTTConnectFlags connectFlagsObj = new MQTTConnectFlags();

				connectFlagsObj.cleanSession = true;
				connectFlagsObj.userNameFlag = true;
				connectFlagsObj.userPassword = true;
				connectFlagsObj.willFlag = false;

				MQTTConnectParameters connectProperties = new MQTTConnectParameters();

				connectProperties.setConnectFlags(connectFlagsObj);
				connectProperties.setClientId(clientId);
				// The cast keeps the low 16 bits, for example 70000 becomes 4464.
				connectProperties.setKeepAlive((short) keepAlive);
				connectProperties.setUserName(userName);
				connectProperties.setPassword(password);

				MQTTConnAckControlPacket connAck = IoStreamMQTT.mqtt.connect(connectProperties);
				// any non-zero return code means the connection was refused
				if (connAck.getReturnCode() != 0) {
					throw new MQTTException(6);
				}
				isConnected = true;
			}

			MQTTSubscribeTopic[] subscribeObjArray = new MQTTSubscribeTopic[1];

			MQTTSubscribeTopic subscribeObj = new MQTTSubscribeTopic();
			subscribeObj.setQoS((byte) 0);
			// For device "d1" and client "c7" this is "d1/c7/response", paired with the
			// "d1/c7/command" publish topic.
			subscribeObj.setTopic(deviceId + "/" + clientId + "/response");

			subscribeObjArray[0] = subscribeObj;

			MQTTSubAckControlPacket subAckCntrlObj = IoStreamMQTT.mqtt.subscribe(subscribeObjArray);

			byte[] returnCodeArray = subAckCntrlObj.getReturnCodeList();
			for (int j = 0; j < returnCodeArray.length; j++) {
				// 0x80 marks a failed subscription
				if ((byte) 0x80 == returnCodeArray[j]) {
					throw new MQTTException(6);
				}
			}
			isSubscribed = true;
		} catch (MQTTException e) {
			isSubscribed = false;
			// Any MQTT failure clears the shared state so the next session builds a new client and
			// connects again.
			isConnected = false;
			IoStreamMQTT.mqtt = null;
			throw new IoStreamException(3);
		} finally {
			IoStreamMQTT.isBlocked = false;
		}
	}

	/**
	 * Utilities used for the data communication to and from device
	 */
	@Override
	public int sendAndReceive(byte[] cmdBuff, int cmdBuffOffset, int cmdLen, byte[] rspBuff, int rspBuffOffset)
			throws IoStreamException, IOException {

		int rspLen = 0;
		int retryCount = 0;
		boolean success = false;
		IOException ex = null;

		// MAX_RETRIES is 2, so there are at most two attempts. A failed first attempt nulls the
		// client, and the second attempt reconnects only when mode is non-zero.
		while (retryCount < MAX_RETRIES && !success) {
			// In mode 0 no session is started here, so beginIoSession must already have succeeded.
			if (0 != mode) {
				if (!isConnected || !isSubscribed
						|| (null != IoStreamMQTT.mqtt && IoStreamMQTT.mqtt.isExpired())) {
					// Connect and subscribe again.
					beginIoSession();
					// Mode 2 disconnects after the next successful exchange.
					if (2 == mode) {
						// From now on, this IoStream must close if not
						// explicitly closed
						isSingleCommandSendAndReceive = true;
					}
				}
			}

			waitUntilAvailable();
			try {
				// In mode 0 a failed first attempt leaves no client for the second.
				if (null == IoStreamMQTT.mqtt) {
					throw new MQTTException(6);
				}
				MQTTPublishFlags publishFlags = new MQTTPublishFlags();
				publishFlags.dupFlag = false;
				publishFlags.qos = 0;
				publishFlags.retainFlag = false;

				String topic = deviceId + "/" + clientId + "/command";
				MQTTReceivedPacket receivedPacket = IoStreamMQTT.mqtt.publishAndReceive(publishFlags, topic, cmdBuff, cmdBuffOffset, cmdLen,
						5000);

				byte[] receivedMessage = receivedPacket.getPayloadBytes();

				// A response is rejected rather than truncated when it does not fit after
				// rspBuffOffset.
				if (rspBuff.length - rspBuffOffset < receivedMessage.length) {
					throw new IoStreamException(5);
				}

				System.arraycopy(receivedMessage, 0, rspBuff, rspBuffOffset, receivedMessage.length);

				// rspLen stays 0 unless both of the response's first two bytes are non-zero.
				if (!(0 == rspBuff[rspBuffOffset]) && !(0 == rspBuff[rspBuffOffset + 1])) {
					rspLen = TLV.getTLVFUllSize(rspBuff, rspBuffOffset);
				}

				if (isSingleCommandSendAndReceive) {
					completeIoSession();
					isSingleCommandSendAndReceive = false;
				}

				System.arraycopy(receivedMessage, 0, rspBuff, rspBuffOffset, receivedMessage.length);

				if (!(0 == rspBuff[rspBuffOffset]) && !(0 == rspBuff[rspBuffOffset + 1])) {
					rspLen = TLV.getTLVFUllSize(rspBuff, rspBuffOffset);
				}

				if (isSingleCommandSendAndReceive) {
					completeIoSession();
					isSingleCommandSendAndReceive = false;
				}
				success = true;
			} catch (MQTTException e) {
				// MQTT errors are not kept, so if no IOException occurred the caller gets
				// IoStreamException(4) after the last attempt.
				isSubscribed = false;
				isConnected = false;
				IoStreamMQTT.mqtt = null;
			} catch (IOException e) {
				isSubscribed = false;
				isConnected = false;
				IoStreamMQTT.mqtt = null;
				ex = e;
			} finally {
				IoStreamMQTT.isBlocked = false;
			}

			retryCount++;
		}

		// The last IOException is rethrown in preference to the generic failure.
		if (retryCount >= MAX_RETRIES && !success) {
			if (null != ex) {
				throw ex;
			}
			throw new IoStreamException(4);
		}
		return rspLen;
	}

	@Override
	public void completeIoSession() throws IOException {
		// MQTT errors on disconnect are ignored, so closing never fails for that reason.
		try {
			if (null != IoStreamMQTT.mqtt) {
				IoStreamMQTT.mqtt.disconnect();
			}
			isConnected = false;
			isSubscribed = false;
		} catch (MQTTException e) {
		}
	}

	/**
	 * This method waits until this thread can start using MQTT protocol to
	 * communicate with device, and then sets isBlocked.
	 * 
	 * @throws IoStreamException
	 */
	private void waitUntilAvailable() throws IoStreamException {
		int waitTimeMS;
		// Polls every 100 ms for up to 15000 ms, which is at most 150 sleeps. An interrupt ends
		// the wait at once.
		for (waitTimeMS = 0; waitTimeMS < TIME_OUT_15s && !block(); waitTimeMS += 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				waitTimeMS = TIME_OUT_15s;
			}
		}
		// A timeout and an interrupt both end here as IoStreamException(4).
		if (waitTimeMS >= TIME_OUT_15s) {
			throw new IoStreamException(4);
		}
	}

	/**
	 * Sets isBlocked if it is clear, in one step for all threads.
	 */
	private static synchronized boolean block() {
		if (isBlocked) {
			return false;
		}
		isBlocked = true;
		return true;
	}
}
