/*
 * Checks that the calculator sorts the pairs by key before hashing. The map is filled in reverse
 * key order, yet the expected checksum follows the sorted order.
 */
package com.brabedex.adm;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class ADMSampleMD5ChecksumCalculatorTest {

	@Test
	public void checksumIsTheBase64OfTheMd5OfThePairsSortedByKey() {
		final Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("timeStamp", "123");
		data.put("message", "Hola");

		// Base64(MD5("message:Hola,timeStamp:123"))
		assertEquals("81dInd3jp+PxFXMTJ9xwtA==", new ADMSampleMD5ChecksumCalculator().calculateChecksum(data));
	}
}
