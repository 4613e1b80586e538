/*
 * Collects integer latency samples into an off-heap buffer in batches and, whenever a batch fills
 * or enough time passes, prints a percentile summary line and/or copies the batch into a
 * memory-mapped file sized for the target sample count. Calls must run start, then write
 * repeatedly, then stop; each checks _started and throws IllegalStateException when called out of
 * turn. Processing goes either through the native methods, keyed by the cookie from createNative,
 * or through the Java path. The choice is fixed once, at class load.
 */
package com.prilavia.stats;

import com.prilavia.NativeKernel;
import com.prilavia.config.Config;
import com.prilavia.io.IOBuffer;
import com.prilavia.util.UtlTime;

import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public final class StatsLatencyWriter {
	private static final boolean USE_NATIVE;
	static {
		// Any Throwable from NativeKernel.initialize, including a failed library load, leaves this
		// false, so the Java path is used whatever the config says.
		boolean nativeKernelLoaded = false;
		try {
			NativeKernel.initialize();
			nativeKernelLoaded = true;
		} catch (Throwable t) {
		}
		USE_NATIVE = nativeKernelLoaded && Config.getValue("nv.stats.latencywriter.usenative", true);
	}

	/**
	 * Per-run state: count and total accumulate over the whole run, while icount, itotal, max and
	 * dstart describe only the current batch and are cleared by reset.
	 */
	private final class Counters {

		long start;
		long dstart;
		int trate;					// target sampling rate
		int tcount;					// target overall count
		int count;
		int icount;					// data rate count
		long total;
		long itotal;
		int max;
		boolean printSummary;
		boolean writeToFile;
		long latencies;

		final void init(int rate, int targetCount, boolean printSummary, boolean writeToFile) {
			start = dstart = UtlTime.now();
			trate = rate;
			tcount = targetCount;
			count = 0;
			icount = 0;
			total = 0;
			itotal = 0;
			max = 0;
			this.printSummary = printSummary;
			this.writeToFile = writeToFile;
			// One 4-byte slot per sample in a batch. write closes a batch when icount reaches
			// trate, so icount never indexes past this block.
			latencies = IOBuffer.allocateMemoryBlock(trate * 4, true);
		}

		/**
		 * Returns true when the batch must be processed: either it holds trate samples, or now is
		 * at least 1000000000 past dstart as measured by UtlTime.now.
		 */
		final boolean write(final int val, final long now) {
			IOBuffer.putInt(latencies, icount * 4, val);
			icount++;
			count++;
			itotal += val;
			total += val;
			if (val > max) {
				max = val;
			}
			return icount == trate || (now - dstart) >= 1000000000;
		}

		final void reset() {
			icount = 0;
			itotal = 0;
			max = 0;
			dstart = UtlTime.now();
		}

		final void done() {
			if (latencies != 0L) {
				IOBuffer.freeMemoryBlock(latencies, trate * 4);
				latencies = 0L;
			}
		}
	}

	private final String _filename;
	private final Counters _counters;
	private RandomAccessFile _file;
	private IOBuffer _mappedFile;
	private long _lw;
	private boolean _started;

	public StatsLatencyWriter(String filename) throws Exception {
		_filename = filename;
		_counters = new Counters();
	}

	/**
	 * Reads the int at slot index, with 4 bytes per slot.
	 */
	private static final int val(final long address, final int index) {
		return IOBuffer.getInt(address, index * 4);
	}

	private static final void swap(final long address, final int indexA, final int indexB) {
		final int t = val(address, indexA);
		IOBuffer.putInt(address, indexA * 4, val(address, indexB));
		IOBuffer.putInt(address, indexB * 4, t);
	}

	// partial quicksort logic
	private static final int percentile(final long address, final int count, final double rank) {
		int low = 0;
		int high = count - 1;
		final int percentile_idx = (int) (high * (rank / 100.0));

		while (high > low) {
			if (high == low + 1) {
				if (val(address, low) > val(address, high)) {
					swap(address, low, high);
				}
				return val(address, percentile_idx);
			}
			// Median-of-three: after these swaps, high holds the largest of the three, low the
			// median (the pivot) and middle the smallest, which then moves to low + 1.
			final int middle = (low + high) / 2;
			if (val(address, middle) > val(address, high)) {
				swap(address, middle, high);
			}
			if (val(address, low) > val(address, high)) {
				swap(address, low, high);
			}
			if (val(address, middle) > val(address, low)) {
				swap(address, middle, low);
			}
			swap(address, middle, low + 1);
			int ll = low + 1;
			int hh = high;
			// The ++ll scan stops at the largest value in high at the latest, and the --hh scan
			// stops at the smallest value in low + 1, so neither scan needs a bounds check.
			for (;;) {
				while (val(address, low) > val(address, ++ll))
					;
				while (val(address, --hh) > val(address, low))
					;
				if (hh < ll) {
					break;
				}
				swap(address, ll, hh);
			}
			swap(address, low, hh);
			// When hh equals the target, both branches run, high drops below low, and the loop
			// ends with the pivot as the answer.
			if (hh <= percentile_idx) {
				low = ll;
			}
			if (hh >= percentile_idx) {
				high = hh - 1;
			}
		}
		return val(address, percentile_idx);
	}

	private final void printHeader() {
		System.out
				.println("+-------------------------------------------------------------------------------------------------------------------------------+");
		System.out
				.println("|              |                                          latency (nsec)                                                        |");
		System.out
				.println("+--------------+--------+--------+--------+--------+----------+-----------+------------+-------------+--------+--------+--------+");
		System.out
				.println("| # iterations | 50%ile | 75%ile | 90%ile | 99%ile | 99.9%ile | 99.99%ile | 99.999%ile | 99.9999%ile |   max  | avg(d) | avg(o) |");
		System.out
				.println("+--------------+--------+--------+--------+--------+----------+-----------+------------+-------------+--------+--------+--------+");
	}

	public static final boolean isNativeEnabled() {
		return USE_NATIVE;
	}

	public static final native long createNative(String filename) throws Exception;

	public static final native void startNative(long cookie);

	public static final native void processNative(long cookie, long latencies, long itotal, long total, int icount,
			int count, int max, boolean printSummary, boolean writeToFile) throws Exception;

	public static final native void stopNative(long cookie, int count);

	public static final native void destroyNative(long cookie);

	private final void process(final boolean last) throws Exception {
		if (!_started) {
			throw new IllegalStateException("not started");
		}
		final long latencies = _counters.latencies;
		final long itotal = _counters.itotal;
		final long total = _counters.total;
		final int icount = _counters.icount;
		final int count = _counters.count;
		final int max = _counters.max;
		final boolean printSummary = _counters.printSummary;
		final boolean writeToFile = _counters.writeToFile;

		// In native mode nothing is printed or copied here; every counter goes to processNative in
		// one call.
		if (USE_NATIVE) {
			processNative(_lw, latencies, itotal, total, icount, count, max, printSummary, writeToFile);
		} else {
			if (last || _counters.printSummary) {
				System.out
						.format("%14d %8d %8d %8d %8d %10d %11d %12d %13d %8d %8.2f %8.2f\n", icount,
								percentile(latencies, icount, 50.0), percentile(latencies, icount, 75.0),
								percentile(latencies, icount, 90.0), percentile(latencies, icount, 99.0),
								percentile(latencies, icount, 99.9), percentile(latencies, icount, 99.99),
								percentile(latencies, icount, 99.999), percentile(latencies, icount, 99.9999), max,
								(double) itotal / icount, (double) total / count);
			}
			if (_mappedFile != null && writeToFile) {
				// The summary above has already read and reordered the samples. Reversing each
				// value's bytes in place afterward means the file receives values in the opposite
				// byte order to IOBuffer's accessors, in the order percentile left them.
				for (int i = 0; i < icount; i++) {
					IOBuffer.putInt(latencies, i * 4, Integer.reverseBytes(IOBuffer.getInt(latencies, i * 4)));
				}
				// Batches are written one after another, so this batch starts at sample count -
				// icount. The file holds the target count, so samples past it are not stored.
				final int stored = Math.min(icount, _counters.tcount - (count - icount));
				// With tcount 1000 and a 300-sample batch ending at count 1100, the batch starts
				// at slot 800 and stored = min(300, 200) = 200.
				if (stored > 0) {
					IOBuffer.copy(latencies, 0, _mappedFile.getNativeAddress(), (count - icount) * 4, stored * 4);
				}
			}
		}
	}

	public final void start(final int rate, final int count, final boolean printSummary, final boolean writeToFile)
			throws Exception {
		if (_started) {
			throw new IllegalStateException("already started");
		}
		_counters.init(rate, count, printSummary, writeToFile);

		try {
			if (USE_NATIVE) {
				startNative(_lw = createNative(_filename));
			} else {
				if (_filename != null) {
					_file = new RandomAccessFile(_filename, "rw");
					_file.setLength(0);
					// Truncating, then sizing to count * 4, gives one 4-byte slot per target
					// sample in the mapped region that process copies into.
					_file.setLength(count * 4);
					_mappedFile = IOBuffer.wrap(_file.getChannel().map(FileChannel.MapMode.READ_WRITE, 0, _file.length()));
				}
				printHeader();
			}
		} catch (Exception e) {
			// A start that fails releases what it took, as stop is refused while not started.
			_counters.done();
			if (_file != null) {
				_file.close();
			}
			throw e;
		}
		// Set only after every step has succeeded, so a failed start can be retried.
		_started = true;
	}

	public final boolean write(final int val) throws Exception {
		if (!_started) {
			throw new IllegalStateException("not started");
		}
		final long now = UtlTime.now();
		final boolean processed;
		if (processed = _counters.write(val, now)) {
			// The summary is forced when this sample reaches the target count. reset clears only
			// the batch fields, so avg(o) keeps averaging over every sample so far.
			process(_counters.count == _counters.tcount);
			_counters.reset();
		}
		return processed;
	}

	public final void stop() throws Exception {
		if (!_started) {
			throw new IllegalStateException("not started");
		}
		// A partial batch left over from write is flushed as the final one. An empty batch is
		// skipped, so percentile never runs over zero samples.
		if (_counters.icount > 0) {
			process(true);
		}

		try {
			_counters.done();

			if (USE_NATIVE) {
				stopNative(_lw, _counters.count);
				destroyNative(_lw);
			} else if (_filename != null) {
				_mappedFile.dispose();
				_file.close();
			}
		} finally {
			// Cleared even when releasing resources throws, so start can be called again.
			_started = false;
		}
	}
}
