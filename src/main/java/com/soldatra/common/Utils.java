/*
 * Text formatting helpers for durations.
 */
package com.soldatra.common;

public class Utils {

	/**
	 * Formats a duration as minutes and seconds, two digits each: 155000 gives "02:35".
	 */
	public static String minSecStringFromMillis(long millis) {
		long seconds = millis / 1000;
		// Minutes do not wrap into hours, so 3700000 gives "61:40"; leftover milliseconds are
		// dropped.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
