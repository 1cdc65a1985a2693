package com.brabedex.adm;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * The checksum with which ADM messages come: the Base64 of the MD5 of the message's data, its
 * key-value pairs sorted by key and written as "key:value,key:value" in UTF-8.
 */
public class ADMSampleMD5ChecksumCalculator {

	public String calculateChecksum(Map<String, String> input) {
		final StringBuilder data = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet()) {
			if (data.length() > 0) {
				data.append(',');
			}
			data.append(entry.getKey()).append(':').append(entry.getValue());
		}
		try {
			final byte[] md5 = MessageDigest.getInstance("MD5").digest(data.toString().getBytes("UTF-8"));
			return Base64.encodeToString(md5, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}
}
