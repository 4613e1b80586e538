package com.prilavia.stats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.IntStream;

import org.junit.Test;

public class StatsLatencyWriterTest {

	private static final double[] RANKS = { 50.0, 75.0, 90.0, 99.0, 99.9, 99.99, 99.999, 99.9999 };

	/** Writes the samples through a started writer and returns its printed rows, header left out. */
	private static String[] run(final StatsLatencyWriter writer, final int rate, final int count,
			final boolean printSummary, final boolean writeToFile, final int[] samples) throws Exception {
		final PrintStream out = System.out;
		final ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			writer.start(rate, count, printSummary, writeToFile);
			for (final int sample : samples) {
				writer.write(sample);
			}
			writer.stop();
		} finally {
			System.setOut(out);
		}
		final String[] lines = captured.toString().split("\n");
		assertTrue(lines[1].contains("latency (nsec)"));
		return Arrays.copyOfRange(lines, 5, lines.length);
	}

	/** Checks a row against a sorted copy of its batch, with the writer's index rule. */
	private static void assertRow(final String row, final int[] batch, final double overallAverage) {
		// Trimming also drops the carriage return on platforms whose line separator ends in one.
		final String[] fields = row.trim().split("\\s+");
		final int[] sorted = batch.clone();
		Arrays.sort(sorted);
		final int high = sorted.length - 1;
		// Fields: count, the eight ranks, maximum, batch average, then the average of every sample
		// so far.
		assertEquals(batch.length, Integer.parseInt(fields[0]));
		for (int i = 0; i < RANKS.length; i++) {
			// The index is high times rank, truncated: for 1000 samples, rank 99.9 gives 999 *
			// 0.999 = 998.001, so sorted[998].
			assertEquals("rank " + RANKS[i], sorted[(int) (high * (RANKS[i] / 100.0))], Integer.parseInt(fields[i + 1]));
		}
		assertEquals(sorted[high], Integer.parseInt(fields[9]));
		assertEquals(Arrays.stream(batch).average().getAsDouble(), Double.parseDouble(fields[10]), 0.005);
		// Averages are checked to within 0.005, allowing for rounding in the printed text.
		assertEquals(overallAverage, Double.parseDouble(fields[11]), 0.005);
	}

	@Test
	public void printsOneRowPerBatchOrOnlyTheLast() throws Exception {
		// unsorted, with repeated values
		final int[] samples = new Random(7).ints(2500, 0, 200).toArray();
		final double average = Arrays.stream(samples).average().getAsDouble();
		// Rate 1000 over 2500 samples makes batches of 1000, 1000 and 500; stop prints the partial
		// last one.
		String[] rows = run(new StatsLatencyWriter(null), 1000, samples.length, true, false, samples);
		assertEquals(3, rows.length);
		assertRow(rows[0], Arrays.copyOfRange(samples, 0, 1000), Arrays.stream(samples, 0, 1000).average().getAsDouble());
		assertRow(rows[1], Arrays.copyOfRange(samples, 1000, 2000), Arrays.stream(samples, 0, 2000).average().getAsDouble());
		assertRow(rows[2], Arrays.copyOfRange(samples, 2000, 2500), average);

		// Without the summary only the last batch is printed, still with the overall average.
		rows = run(new StatsLatencyWriter(null), 1000, samples.length, false, false, samples);
		assertEquals(1, rows.length);
		assertRow(rows[0], Arrays.copyOfRange(samples, 2000, 2500), average);

		// a last batch that the target count fills is printed too
		rows = run(new StatsLatencyWriter(null), 1000, 2000, false, false, Arrays.copyOf(samples, 2000));
		assertEquals(1, rows.length);
		assertRow(rows[0], Arrays.copyOfRange(samples, 1000, 2000), Arrays.stream(samples, 0, 2000).average().getAsDouble());
	}

	@Test
	public void closesBatchAfterOneSecond() throws Exception {
		final StatsLatencyWriter writer = new StatsLatencyWriter(null);
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			writer.start(1000, 1000, false, false);
			assertFalse(writer.write(1));
			// Over one second, so the next write closes the batch with only two of 1000 samples
			// and returns true.
			Thread.sleep(1100);
			assertTrue(writer.write(2));
			writer.stop();
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void storesEveryBatchBigEndianAtItsIndex() throws Exception {
		final File file = File.createTempFile("latencies", ".bin");
		file.deleteOnExit();
		final int[] samples = new int[10];
		for (int i = 0; i < samples.length; i++) {
			// Every byte differs and the values descend, so a wrong byte order shows up and
			// sorting within a batch changes their order.
			samples[i] = 0x01020300 + (samples.length - i);
		}
		run(new StatsLatencyWriter(file.getPath()), 4, samples.length, true, true, samples);

		final int[] stored = readInts(file);
		assertEquals(samples.length, stored.length);
		// a printed batch keeps its slot, in the order the percentile selection left it
		for (int from = 0; from < samples.length; from += 4) {
			final int to = Math.min(from + 4, samples.length);
			final int[] expected = Arrays.copyOfRange(samples, from, to);
			final int[] actual = Arrays.copyOfRange(stored, from, to);
			Arrays.sort(expected);
			Arrays.sort(actual);
			assertArrayEquals(expected, actual);
		}

		// samples past the target count are left out of the file, which keeps the first ones
		final int[] more = IntStream.rangeClosed(1, 200000).toArray();
		run(new StatsLatencyWriter(file.getPath()), 4, 10, false, true, more);
		assertArrayEquals(Arrays.copyOf(more, 10), readInts(file));
	}

	private static int[] readInts(final File file) throws Exception {
		final int[] ints = new int[(int) (file.length() / 4)];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			for (int i = 0; i < ints.length; i++) {
				ints[i] = in.readInt();
			}
		}
		return ints;
	}

	@Test
	public void refusesWriteOrStopBeforeStartAndASecondStart() throws Exception {
		final StatsLatencyWriter writer = new StatsLatencyWriter(null);
		assertEquals("not started", assertThrows(IllegalStateException.class, () -> writer.write(1)).getMessage());
		assertEquals("not started", assertThrows(IllegalStateException.class, writer::stop).getMessage());
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		try {
			writer.start(10, 10, false, false);
			assertEquals("already started",
					assertThrows(IllegalStateException.class, () -> writer.start(10, 10, false, false)).getMessage());
			writer.stop();
		} finally {
			System.setOut(out);
		}
	}
}
