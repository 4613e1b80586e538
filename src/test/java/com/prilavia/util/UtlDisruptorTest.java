/*
 * Tests UtlDisruptor in three areas: its string mappings for producer types and wait strategies,
 * its choice of wait strategy from a name and the Config tuning properties, and its
 * single-consumer disruptor. That disruptor must deliver events in order on one thread, route a
 * handler's exception to the handler's own ExceptionHandler, record the consumer's wait stats, and
 * refuse a second consumer.
 */
package com.prilavia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.BusySpinWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.ExceptionHandler;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.TimeoutBlockingWaitStrategy;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.YieldingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;
import com.prilavia.config.Config;

public class UtlDisruptorTest {

	private static final class Event {
		long value;
	}

	/**
	 * System properties are global to the JVM, so the switches set in
	 * choosesWaitStrategyByNameAndTuning are cleared after each test to keep them from leaking
	 * into other tests.
	 */
	@After
	public void clearSwitches() {
		System.clearProperty(Config.CONSERVECPU_PROPNAME);
		System.clearProperty(Config.OPTIMIZEFORLATENCY_PROPNAME);
		System.clearProperty(Config.OPTIMIZEFORTHROUGHPUT_PROPNAME);
		System.clearProperty(Config.DISABLEDISRUPTORWAITSTRATEGYOPTIMIZATIONS_PROPNAME);
	}

	@Test
	public void mapsNamesBothWays() {
		assertEquals(ProducerType.SINGLE, UtlDisruptor.legacyClaimStrategyStrToProducerType("singlethreaded"));
		assertEquals(ProducerType.MULTI, UtlDisruptor.legacyClaimStrategyStrToProducerType("MultiThreaded"));
		// The longer legacy name also maps to MULTI, while an empty or shortened name is refused.
		assertEquals(ProducerType.MULTI, UtlDisruptor.legacyClaimStrategyStrToProducerType("MULTITHREADEDSUFFICIENTCORES"));
		for (final String bad : new String[] { "", "Single" }) {
			assertThrows(IllegalArgumentException.class, () -> UtlDisruptor.legacyClaimStrategyStrToProducerType(bad));
		}
		assertEquals("SingleThreaded", UtlDisruptor.toProducerTypeStr(ProducerType.SINGLE));
		assertEquals("MultiThreaded", UtlDisruptor.toProducerTypeStr(ProducerType.MULTI));
		assertEquals("Blocking", UtlDisruptor.waitStrategyToStr(new BlockingWaitStrategy()));
		assertEquals("Sleeping", UtlDisruptor.waitStrategyToStr(new SleepingWaitStrategy()));
		assertEquals("Yielding", UtlDisruptor.waitStrategyToStr(new YieldingWaitStrategy()));
		assertEquals("BusySpin", UtlDisruptor.waitStrategyToStr(new BusySpinWaitStrategy()));
		// A strategy with no known name is rejected rather than given one.
		assertThrows(IllegalArgumentException.class,
				() -> UtlDisruptor.waitStrategyToStr(new TimeoutBlockingWaitStrategy(1, TimeUnit.SECONDS)));
	}

	private static String strategy(final String name, final boolean optimize) {
		return UtlDisruptor.waitStrategyToStr(UtlDisruptor.getWaitStrategy(name, optimize));
	}

	@Test
	public void choosesWaitStrategyByNameAndTuning() {
		// With no name and no switches set, Blocking is the default.
		assertEquals("Blocking", strategy(null, true));
		for (final String name : new String[] { "Blocking", "Sleeping", "Yielding", "BusySpin" }) {
			// Names are matched ignoring case.
			assertEquals(name, strategy(name.toLowerCase(), true));
		}
		assertThrows(IllegalArgumentException.class, () -> UtlDisruptor.getWaitStrategy("Spinning", true));

		// Throughput tuning alone gives Yielding. Once latency is also set, BusySpin wins. Passing
		// false for optimize ignores both switches, and an explicit name is kept despite tuning.
		System.setProperty(Config.OPTIMIZEFORTHROUGHPUT_PROPNAME, "true");
		assertEquals("Yielding", strategy(null, true));
		System.setProperty(Config.OPTIMIZEFORLATENCY_PROPNAME, "true");
		assertEquals("BusySpin", strategy(null, true));
		assertEquals("Blocking", strategy(null, false));
		assertEquals("Sleeping", strategy("Sleeping", true));
		// The disable switch returns an unnamed request to Blocking.
		System.setProperty(Config.DISABLEDISRUPTORWAITSTRATEGYOPTIMIZATIONS_PROPNAME, "true");
		assertEquals("Blocking", strategy(null, true));
		// Conserve CPU overrides even an explicit BusySpin name.
		System.setProperty(Config.CONSERVECPU_PROPNAME, "true");
		assertEquals("Blocking", strategy("BusySpin", true));
	}

	/** Records events and their thread, throws on value 3, and takes its own errors. */
	private static final class Handler implements EventHandler<Event>, ExceptionHandler<Event> {
		final List<Long> values = new ArrayList<>();
		final List<Throwable> errors = new ArrayList<>();
		/**
		 * Counts all ten events, including event 3, because countDown runs before the throw.
		 */
		final CountDownLatch done = new CountDownLatch(10);
		final RuntimeException failure = new RuntimeException("event 3");
		/**
		 * Holds the consumer thread so its wait stats can be looked up after the run.
		 */
		volatile Thread thread;

		@Override
		public void onEvent(final Event event, final long sequence, final boolean endOfBatch) {
			thread = Thread.currentThread();
			values.add(event.value);
			done.countDown();
			if (event.value == 3) {
				throw failure;
			}
		}

		@Override
		public void handleEventException(final Throwable ex, final long sequence, final Event event) {
			errors.add(ex);
		}

		@Override
		public void handleOnStartException(final Throwable ex) {
		}

		@Override
		public void handleOnShutdownException(final Throwable ex) {
		}
	}

	private static Disruptor<Event> create(final EventHandler<Event> handler) {
		return UtlDisruptor.createSingleConsumerDisruptor(Event::new, 64, Executors.defaultThreadFactory(),
				ProducerType.SINGLE, new BlockingWaitStrategy(), handler);
	}

	@Test
	public void deliversToOneConsumerThreadWithItsErrorsAndWaitStats() throws Exception {
		final Handler handler = new Handler();
		final Disruptor<Event> disruptor = create(handler);
		disruptor.start();
		try {
			for (long i = 0; i < 10; i++) {
				final long value = i;
				disruptor.publishEvent((event, sequence) -> event.value = value);
			}
			// The await bounds the wait, and halt in finally stops the consumer thread even if the
			// latch timed out.
			assertTrue(handler.done.await(10, TimeUnit.SECONDS));
		} finally {
			disruptor.halt();
		}
		// Values after 3 still arrive, so one failing event does not stop the consumer.
		assertEquals(List.of(0L, 1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L), handler.values);
		// The thrown exception reaches handleEventException once, which shows the handler also
		// serves as the exception handler.
		assertEquals(List.of(handler.failure), handler.errors);
		final UtlThread.ThreadStats stats = UtlThread.registerOrGetThreadStats(handler.thread);
		// computeIfAbsent would create empty stats for an unregistered thread. Nonzero counts
		// therefore show the consumer thread registered itself and timed its waits.
		assertTrue(stats.getWaitCount() > 0 && stats.getWaitTime() > 0);
	}

	@Test
	public void refusesASecondConsumerThread() {
		final Disruptor<Event> disruptor = create(new Handler());
		disruptor.handleEventsWith(new Handler());
		try {
			// Two handlers need two consumer threads, which the disruptor is expected to refuse at
			// start.
			assertThrows(InternalError.class, disruptor::start);
		} finally {
			disruptor.halt();
		}
	}
}
