package com.prilavia.util;

/**
 * Time utilities.
 */
public final class UtlTime {

	private UtlTime() {
	}

	/**
	 * @return a monotonic time in nanoseconds, for measuring intervals only
	 */
	public static final long now() {
		// The origin is arbitrary; only differences between calls mean anything.
		return System.nanoTime();
	}
}
