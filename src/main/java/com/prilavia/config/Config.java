package com.prilavia.config;

/**
 * Configuration read from Java system properties, at each call, so that a changed property takes
 * effect.
 */
public final class Config {

	/**
	 * indicates that CPU use should be kept low, over any latency or throughput tuning
	 */
	public final static String CONSERVECPU_PROPNAME = "nv.conservecpu";

	/**
	 * indicates that components should be tuned for latency
	 */
	public final static String OPTIMIZEFORLATENCY_PROPNAME = "nv.optimizeforlatency";

	/**
	 * indicates that components should be tuned for throughput
	 */
	public final static String OPTIMIZEFORTHROUGHPUT_PROPNAME = "nv.optimizeforthroughput";

	/**
	 * indicates that disruptor wait strategies should not be changed by latency or throughput tuning
	 */
	public final static String DISABLEDISRUPTORWAITSTRATEGYOPTIMIZATIONS_PROPNAME = "nv.disruptor.disablewaitstrategyoptimizations";

	private Config() {
	}

	/**
	 * @param key          the property name
	 * @param defaultValue the value used when the property is not set
	 * @return the property's value as a boolean, or defaultValue when it is not set
	 */
	public static final boolean getValue(final String key, final boolean defaultValue) {
		final String value = System.getProperty(key);
		// Trimmed, so " true " counts; any set value other than true, in any case, gives false
		// rather than defaultValue.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * UtlDisruptor.getWaitStrategy lets this switch force a blocking wait even over an explicitly
	 * named strategy.
	 */
	public static final boolean conserveCPU() {
		return getValue(CONSERVECPU_PROPNAME, false);
	}

	/**
	 * Takes precedence over optimizeForThroughput when both are set.
	 */
	public static final boolean optimizeForLatency() {
		return getValue(OPTIMIZEFORLATENCY_PROPNAME, false);
	}

	public static final boolean optimizeForThroughput() {
		return getValue(OPTIMIZEFORTHROUGHPUT_PROPNAME, false);
	}

	public static final boolean disableDisruptorWaitStrategyOptimizations() {
		return getValue(DISABLEDISRUPTORWAITSTRATEGYOPTIMIZATIONS_PROPNAME, false);
	}
}
