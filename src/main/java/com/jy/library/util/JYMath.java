/*
 * Wraps MessageDigest and rethrows any checked failure as unchecked.
 */
package com.jy.library.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class JYMath {

	/**
	 * The lowercase hex MD5 of the text's UTF-8 bytes.
	 */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// %032x restores the leading zeros that BigInteger drops, and signum 1 keeps the value
			// positive.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
