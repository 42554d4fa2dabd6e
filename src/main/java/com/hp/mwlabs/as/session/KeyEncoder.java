package com.hp.mwlabs.as.session;

import java.security.SecureRandom;
import java.util.Random;

public abstract class KeyEncoder {

	private static Random m_rand = new SecureRandom();

	/**
	 * Appends a random number to the key and replaces every ':' by '-'.
	 * A null key is returned unchanged.
	 */
	public static String encode(String key) {

		long rand = 0;

		if (key != null) {

			StringBuffer buf = new StringBuffer(key);

			rand = m_rand.nextLong();

			buf.append(rand);

			key = buf.toString();
			// The replacement runs after the random number is appended: "a:b" with random -42
			// becomes "a-b-42".
			key = key.replace(':', '-');
		}

		return key;
	}
}
