package com.sdk;

/**
 * BER-TLV helpers.
 */
public class TLV {
	/**
	 * Full size of the TLV that starts at offset: one tag byte, the length field (one byte below
	 * 0x80, or 0x81 and one byte, or 0x82 and two bytes) and the value.
	 * 
	 * @return
	 */
	public static int getTLVFUllSize(byte[] buffer, int offset) {
		int length = buffer[offset + 1] & 0xFF;
		if (length == 0x81) {
			return 3 + (buffer[offset + 2] & 0xFF);
		}
		if (length == 0x82) {
			return 4 + ((buffer[offset + 2] & 0xFF) << 8 | buffer[offset + 3] & 0xFF);
		}
		return 2 + length;
	}
}
