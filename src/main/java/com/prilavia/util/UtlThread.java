package com.prilavia.util;

import com.prilavia.config.Config;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Thread utilities: per-thread wait stats.
 */
public final class UtlThread {

	/**
	 * Counts a thread's waits and the nanoseconds spent in them. Written only by its own thread,
	 * which brackets each wait with preWait and postWait.
	 */
	public static final class ThreadStats {
		private long waitStart;
		/**
		 * Volatile so other threads read current totals; the unsynchronized += and ++ hold only
		 * because there is one writer.
		 */
		private volatile long waitCount;
		private volatile long waitTime;

		ThreadStats() {
		}

		public final void preWait() {
			waitStart = UtlTime.now();
		}

		public final void postWait() {
			// Measured from the latest preWait, or from zero if preWait was never called.
			waitTime += UtlTime.now() - waitStart;
			waitCount++;
		}

		/**
		 * @return the number of waits completed so far
		 */
		public final long getWaitCount() {
			return waitCount;
		}

		/**
		 * @return the nanoseconds spent in completed waits
		 */
		public final long getWaitTime() {
			return waitTime;
		}
	}

	/**
	 * Weak keys let an entry go once its thread is collected; the synchronized wrapper makes
	 * computeIfAbsent atomic, so each thread gets one ThreadStats.
	 */
	private static final Map<Thread, ThreadStats> threadStats = Collections.synchronizedMap(new WeakHashMap<>());

	private UtlThread() {
	}

	/**
	 * @return whether thread wait stats are gathered (UtlConstants.THREAD_WAIT_STATS_ENABLE)
	 */
	public static final boolean threadWaitStatsEnabled() {
		return Config.getValue(UtlConstants.THREAD_WAIT_STATS_ENABLE, UtlConstants.THREAD_WAIT_STATS_ENABLE_DEFAULT);
	}

	/**
	 * @return the thread's stats, registered on first use
	 */
	public static final ThreadStats registerOrGetThreadStats(final Thread thread) {
		return threadStats.computeIfAbsent(thread, t -> new ThreadStats());
	}
}
