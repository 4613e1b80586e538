/*
 * Helpers for building LMAX Disruptor instances: they map configuration strings to and from
 * ProducerType and WaitStrategy, and assemble a disruptor with a single batch event processor.
 * That disruptor's thread factory lets only one thread be created. Its barrier is wrapped to
 * record the consumer's waits in UtlThread stats when thread wait stats are enabled.
 */
package com.prilavia.util;

import com.lmax.disruptor.AlertException;
import com.lmax.disruptor.BatchEventProcessor;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.EventFactory;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SequenceBarrier;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutException;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;
import com.prilavia.config.Config;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UtlDisruptor {

	/**
	 * Hands out exactly one thread; a second request throws InternalError. compareAndSet keeps
	 * this true even when threads are requested concurrently.
	 */
	private final static class SingleConsumerDisruptorThreadFactory implements ThreadFactory {
		private final ThreadFactory delegate;
		private final AtomicBoolean threadCreated;

		SingleConsumerDisruptorThreadFactory(final ThreadFactory threadFactory) {
			delegate = threadFactory;
			threadCreated = new AtomicBoolean();
		}

		@Override
		public final Thread newThread(final Runnable r) {
			if (threadCreated.compareAndSet(false, true)) {
				return delegate.newThread(r);
			}
			throw new InternalError("multiple threads constructed for single consumer thread factory");
		}
	}

	private final static class WaitTrackingSequenceBarrier implements SequenceBarrier {
		private final SequenceBarrier delegate;
		/**
		 * Looked up on the first waitFor rather than in the constructor, so the stats belong to
		 * the consumer thread that waits, not to the thread that built the barrier.
		 */
		private UtlThread.ThreadStats threadStats;

		WaitTrackingSequenceBarrier(final SequenceBarrier sequenceBarrier) {
			delegate = sequenceBarrier;
		}

		@Override
		public final long waitFor(final long sequence) throws AlertException, TimeoutException, InterruptedException {
			if (threadStats == null) {
				threadStats = UtlThread.registerOrGetThreadStats(Thread.currentThread());
			}
			threadStats.preWait();
			try {
				return delegate.waitFor(sequence);
			} finally {
				threadStats.postWait();
			}
		}

		@Override
		public final long getCursor() {
			return delegate.getCursor();
		}

		@Override
		public final boolean isAlerted() {
			return delegate.isAlerted();
		}

		@Override
		public final void alert() {
			delegate.alert();
		}

		@Override
		public final void clearAlert() {
			delegate.clearAlert();
		}

		@Override
		public final void checkAlert() throws AlertException {
			delegate.checkAlert();
		}
	}

	/**
	 * Returns the barrier unchanged when wait stats are disabled, so waits cost nothing extra.
	 */
	private final static SequenceBarrier asIntrumentedSequenceBarrier(final SequenceBarrier barrier) {
		if (UtlThread.threadWaitStatsEnabled()) {
			return new WaitTrackingSequenceBarrier(barrier);
		}
		return barrier;
	}

	/**
	 * Case-insensitive. "MultiThreaded" and "MultiThreadedSufficientCores" both give MULTI; any
	 * other string throws.
	 */
	public final static ProducerType legacyClaimStrategyStrToProducerType(final String claimStrategyStr) {
		if (claimStrategyStr.equalsIgnoreCase("SingleThreaded")) {
			return ProducerType.SINGLE;
		} else if (claimStrategyStr.equalsIgnoreCase("MultiThreaded")
				|| claimStrategyStr.equalsIgnoreCase("MultiThreadedSufficientCores")) {
			return ProducerType.MULTI;
		} else {
			throw new IllegalArgumentException("invalid publisher claim strategy '" + claimStrategyStr + "'");
		}
	}

	/**
	 * MULTI always maps back to "MultiThreaded", so "MultiThreadedSufficientCores" does not
	 * survive a round trip.
	 */
	public final static String toProducerTypeStr(final ProducerType producerType) {
		switch (producerType) {
		case SINGLE:
			return "SingleThreaded";
		case MULTI:
			return "MultiThreaded";
		default:
			throw new IllegalArgumentException("unknown producer type '" + producerType + "'");
		}
	}

	/**
	 * Precedence: conserveCPU forces Blocking before the string is even checked. Otherwise, when
	 * optimize is set, nothing is configured and optimizations are allowed, latency mode picks
	 * BusySpin and is checked before throughput mode, which picks Yielding. Example: null with
	 * optimize and latency mode gives BusySpin; an explicit "Sleeping" is never replaced by
	 * optimization.
	 */
	public final static WaitStrategy getWaitStrategy(final String configuredWaitStrategy, final boolean optimize)
			throws IllegalArgumentException {
		String waitStrategyStr = (configuredWaitStrategy == null) ? "Blocking" : configuredWaitStrategy;

		if (Config.conserveCPU()) {
			return new BlockingWaitStrategy();
		}
		if (optimize && configuredWaitStrategy == null && !Config.disableDisruptorWaitStrategyOptimizations()) {
			if (Config.optimizeForLatency()) {
				waitStrategyStr = "BusySpin";
			} else if (Config.optimizeForThroughput()) {
				waitStrategyStr = "Yielding";
			}
		}

		final WaitStrategy strategy;
		if (waitStrategyStr.equalsIgnoreCase("Blocking")) {
			strategy = new BlockingWaitStrategy();
		} else if (waitStrategyStr.equalsIgnoreCase("Sleeping")) {
			strategy = new SleepingWaitStrategy();
		} else if (waitStrategyStr.equalsIgnoreCase("Yielding")) {
			strategy = new YieldingWaitStrategy();
		} else if (waitStrategyStr.equalsIgnoreCase("BusySpin")) {
			strategy = new BusySpinWaitStrategy();
		} else {
			throw new IllegalArgumentException("invalid wait strategy '" + waitStrategyStr + "'");
		}

		return strategy;
	}

	/**
	 * Matching uses instanceof, so subclasses of the four strategies map to their parent's name.
	 */
	public final static String waitStrategyToStr(final WaitStrategy waitStrategy) {
		if (waitStrategy instanceof BlockingWaitStrategy) {
			return "Blocking";
		} else if (waitStrategy instanceof SleepingWaitStrategy) {
			return "Sleeping";
		} else if (waitStrategy instanceof YieldingWaitStrategy) {
			return "Yielding";
		} else if (waitStrategy instanceof BusySpinWaitStrategy) {
			return "BusySpin";
		} else {
			throw new IllegalArgumentException("invalid writer wait strategy '" + waitStrategy + "'");
		}
	}

	/**
	 * Uses its own barrier and BatchEventProcessor instead of passing the handler to the Disruptor
	 * directly, so the barrier can be wrapped. Registering this one processor means the wrapped
	 * factory is asked for a single thread.
	 */
	public final static <T> Disruptor<T> createSingleConsumerDisruptor(final EventFactory<T> eventFactory,
			final int size, final ThreadFactory threadFactory, final ProducerType producerType,
			final WaitStrategy waitStrategy, final EventHandler<T> eventHandler) {
		final Disruptor<T> disruptor = new Disruptor<T>(eventFactory, size, new SingleConsumerDisruptorThreadFactory(
				threadFactory), producerType, waitStrategy);
		final RingBuffer<T> ringBuffer = disruptor.getRingBuffer();
		final SequenceBarrier sequenceBarrier = asIntrumentedSequenceBarrier(ringBuffer.newBarrier());
		final BatchEventProcessor<T> batchProcessor = new BatchEventProcessor<T>(ringBuffer, sequenceBarrier,
				eventHandler);

		// A handler that also implements ExceptionHandler becomes the processor's handler for
		// processing errors.
		if (eventHandler instanceof ExceptionHandler) {
			batchProcessor.setExceptionHandler((ExceptionHandler<T>) eventHandler);
		}

		disruptor.handleEventsWith(batchProcessor);
		return disruptor;
	}
}
