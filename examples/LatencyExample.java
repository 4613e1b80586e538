import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;
import com.prilavia.stats.StatsLatencyWriter;
import com.prilavia.util.UtlDisruptor;
import com.prilavia.util.UtlTime;

import java.util.concurrent.Executors;

/**
 * Publishes time-stamped events through a single-consumer disruptor whose handler writes each
 * event's latency into a StatsLatencyWriter, which prints its percentile table. With a file name
 * as argument the writer also stores every sample in that file.
 */
public class LatencyExample {
	private static final int COUNT = 100000;
	private static final int RATE = 10000;

	private static final class Event {
		long stamp;
	}

	public static void main(final String[] args) throws Exception {
		final String filename = args.length > 0 ? args[0] : null;
		final StatsLatencyWriter writer = new StatsLatencyWriter(filename);
		// With RATE 10000 and COUNT 100000 this prints ten rows, one per batch of 10000 samples;
		// samples go to the file only when a name was given.
		writer.start(RATE, COUNT, true, filename != null);

		// The cast keeps a latency exact only up to 2^31-1 nanoseconds, about 2.1 seconds.
		final EventHandler<Event> handler = (event, sequence, endOfBatch) -> writer
				.write((int) (UtlTime.now() - event.stamp));
		final Disruptor<Event> disruptor = UtlDisruptor.createSingleConsumerDisruptor(Event::new, 1024,
				Executors.defaultThreadFactory(), ProducerType.SINGLE, UtlDisruptor.getWaitStrategy(null, true),
				handler);
		disruptor.start();
		for (int i = 0; i < COUNT; i++) {
			// Stamped at publish, so each latency includes time spent waiting in the 1024-slot
			// ring.
			disruptor.publishEvent((event, sequence) -> event.stamp = UtlTime.now());
		}
		// waits until the handler has taken every event, then stops its thread
		disruptor.shutdown();
		writer.stop();
	}
}
