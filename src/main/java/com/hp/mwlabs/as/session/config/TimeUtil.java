package com.hp.mwlabs.as.session.config;

/**
 * 
 * Utility class for time parsing.
 *  
 */
class TimeUtil {
	static final String UNIT_MILLISECOND = "ms";
	static final String UNIT_SECOND = "s";
	static final String UNIT_MINUTE = "m";
	static final String UNIT_HOUR = "h";
	static final String UNIT_DAY = "d";

	/**
	 * Unlimited time value.
	 */
	public static final long TIME_UNLIMITED = -1;
	
	/**
	 * Parse time value and return time in millisecs.
	 * @param time	time in string format
	 * @return		time in millisecs
	 */
	static long parseTimeValue(String time) {
		// With no default, blank or unparsable text yields unlimited (-1).
		return parseTimeValue(time, TIME_UNLIMITED);
	}

	static long parseTimeValue(String time, String timeDefault) {
		// The default is parsed too, so a default of "5m" gives 300000 ms.
		return parseTimeValue(time, parseTimeValue(timeDefault));
	}

	static long parseTimeValue(String time, long timeDefault) {
		long timeValue = timeDefault;
		String digits = null;
		String unit = null;

		// trim nulls and blanks
		if ((time != null)) {
			time = time.trim();
		}

		int len = (time != null) ? time.length() : 0;

		// skip leading digits, if any, look for unit identifier
		if (len > 0) {
			int i = 0;
			for (i = 0; i < len; i++) {
				char c = time.charAt(i);
				if (!Character.isDigit(c)) {
					break;
				}
			}

			// find beginning of chars for time interval
			if (i > 0) {
				digits = time.substring(0, i);
				unit = time.substring(i);
			} else {
				// Text must start with digits. Otherwise the default is returned, except
				// "UNLIMITED" in any case, which gives -1.
				if (time.equalsIgnoreCase("UNLIMITED")) {
					timeValue = TIME_UNLIMITED;
				}
				// no leading value; skip rest
				return timeValue;
			}
		} else {
			return timeValue;
		}

		try {
			// Digits beyond int range throw NumberFormatException, so the default is returned.
			long n = Integer.parseInt(digits);
			timeValue = n;

			// Units are case-sensitive: "90s" gives 90000, "2h" 7200000, and an unknown suffix
			// such as "5x" is read as 5 ms.
			if ((unit == null) || unit.equals(UNIT_MILLISECOND)) {
				return timeValue;
			} else if (unit.equals(UNIT_SECOND)) {
				return n * 1000L;
			} else if (unit.equals(UNIT_MINUTE)) {
				return n * 1000L * 60L;
			} else if (unit.equals(UNIT_HOUR)) {
				return n * 1000L * 60L * 60L;
			} else if (unit.equals(UNIT_DAY)) {
				return n * 1000L * 60L * 60L * 24L;
			} else {
				// unknown units; just that value
				return n;
			}
		} catch (NumberFormatException e) {
			// failed; ignore and just return default
		}
		return timeValue;
	}

}
