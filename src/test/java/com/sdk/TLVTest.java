/*
 * Checks each length form: short 5 from offset 1 gives 7, 0x81 0xC8 gives 203, and 0x82 0x01 0x23
 * gives 295.
 */
package com.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TLVTest {
	@Test
	public void fullSizeOfEachLengthForm() {
		assertEquals(2 + 5, TLV.getTLVFUllSize(new byte[] { 0, 0x6F, 5 }, 1));
		assertEquals(3 + 0xC8, TLV.getTLVFUllSize(new byte[] { 0x6F, (byte) 0x81, (byte) 0xC8 }, 0));
		assertEquals(4 + 0x0123, TLV.getTLVFUllSize(new byte[] { 0x6F, (byte) 0x82, 0x01, 0x23 }, 0));
	}
}
