package com.prilavia.util;

/**
 * Property names and their defaults for buffer, time, file, pool, reference tracking and thread
 * settings. Each *_PROPNAME holds a config key, and the matching *_DEFAULT holds the value used
 * when it is absent.
 */
public class UtlConstants {

	/**
	 * indicates if unsafe io accessors should be used (overrides JVM defaults)
	 * default is true
	 */
	public final static String BUFFERMANAGEMENT_USEUNSAFE_PROPNAME = "nv.buffermanagement.useunsafe";
	/**
	 * default value for use of unsafe io accessors
	 */
	public final static boolean BUFFERMANAGEMENT_USEUNSAFE_DEFAULT = true;

	/**
	 * indicates if native io accessors should be used (buffer write operations only)
	 * default is true
	 */
	public final static String BUFFERMANAGEMENT_USENATIVE_PROPNAME = "nv.buffermanagement.usenative";
	/**
	 * default value for use of native io accessors
	 */
	public final static boolean BUFFERMANAGEMENT_USENATIVE_DEFAULT = true;

	/**
	 * Indicates if native time functions should be used
	 */
	public final static String TIME_USENATIVE_PROPNAME = "nv.time.usenative";
	/**
	 * default value for the use of native time functions
	 */
	public final static boolean TIME_USENATIVE_DEFAULT = false;

	/**
	 * indicates the default date format to used by the time utility
	 */
	public final static String TIME_FORMAT_PROPNAME = "nv.time.format";

	/**
	 * default value for name of the date format used by the time utility
	 */
	public final static String TIME_FORMAT_DEFAULT = "yyyyMMdd-HH:mm:ss.SSS";

	/**
	 * Indicates the timezone format to be used by the time utility
	 */
	public final static String TIME_TIMEZONEFORMAT_PROPNAME = "nv.time.timezoneformat";

	/**
	 * default value for name of tiem zone to be used by the time utility
	 */
	public final static String TIME_TIMEZONEFORMAT_DEFAULT = "GMT";

	/**
	 * Indicates whether native file functions should be used
	 */
	public final static String FILE_USENATIVE_PROPNAME = "nv.file.usenative";
	/**
	 * default value for the use of native file functions
	 */
	public final static boolean FILE_USENATIVE_DEFAULT = true;

	/**
	 * Indicates if pooled objects are to be pooled or not
	 */
	public final static String POOL_SHOULD_POOL_PROPNAME = "nv.pool.shouldpool";

	/**
	 * Default for whether pooled objects are to be pooled or not
	 */
	public final static boolean POOL_SHOULD_POOL_DEFAULT = true;

	/**
	 * Indicates whether lock free concurrency should be enabled or not.
	 *
	 * @deprecated Use {@link #POOL_LOCKINGSTRATEGY_PROPNAME} instead.
	 */
	@Deprecated
	public final static String POOL_ENABLELOCKFREECONCURRENCY_PROPNAME = "nv.pool.enablelockfreeconcurrency";

	/**
	 * indicates what locking strategy to use for pools.
	 */
	public final static String POOL_LOCKINGSTRATEGY_PROPNAME = "nv.pool.lockingstrategy";

	/**
	 * default locking strategy
	 */
	public final static String POOL_LOCKINGSTRATEGY_DEFAULT = "Mutex";

	/**
	 * Indicates if leak tracking should be enabled or not.
	 */
	public final static String POOL_LEAKTRACKING_ENABLED_PROPNAME = "nv.pool.leaktracking.enabled";

	/**
	 * Default for enabling leak tracking
	 */
	public final static boolean POOL_LEAKTRACKING_ENABLED_DEFAULT = false;

	/**
	 * specifies the types of objects to track
	 */
	public final static String POOL_LEAKTRACKING_ENABLED_TYPES_PROPNAME = "nv.pool.leaktracking.types";

	/**
	 * default types to track
	 */
	public final static String POOL_LEAKTRACKING_ENABLED_TYPES_DEFAULT = null;

	/**
	 * Specifies the number of history points for each object
	 */
	public final static String POOL_LEAKTRACKING_HISTORYSIZE_PROPNAME = "nv.pool.leaktracking.historySize";

	/**
	 * Default history size for tracked objects
	 */
	public final static int POOL_LEAKTRACKING_HISTORYSIZE_DEFAULT = 100;

	/**
	 * Indicates the trigger threshold
	 */
	public final static String POOL_LEAKTRACKING_TRIGGER_THRESHOLD_PROPNAME = "nv.pool.leaktracking.triggerThreshold";

	/**
	 * Default trigger threshold
	 */
	public final static int POOL_LEAKTRACKING_TRIGGER_THRESHOLD_DEFAULT = 100000;

	/**
	 * Indicates if pools should wash objects on a detached thread
	 */
	public final static String POOL_DETACHEDWASH_PROPNAME = "nv.pool.detachedwash";

	/**
	 * Default for pools washing on a detached thread
	 */
	public final static boolean POOL_DETACHEDWASH_DEFAULT = false;

	/**
	 * CPU affinity mask pool thread should be locked when using detached wash mode.
	 */
	public final static String POOL_DETACHEDWASH_CPUAFFINITIYMASK_PROPNAME = "nv.pool.detachedwash.cpuaffinitymask";

	/**
	 * Specifies the queue depth for the wash queue (for detached wash mode)
	 */
	public final static String POOL_DETACHEDWASH_QUEUEDEPTH_PROPNAME = "nv.pool.detachedwash.queueDepth";

	/**
	 * Default queue depth for the wash queue (in detached wash mode)
	 */
	public final static int POOL_DETACHEDWASH_QUEUEDEPTH_DEFAULT = 1024;

	/**
	 * Indicates Wait strategy to use when used in detached wash mode
	 */
	public final static String POOL_DETACHEDWASH_WAITSTRATEGY_PROPNAME = "nv.pool.detachedwash.waitstrategy";

	/**
	 * Default wait strategy when in detached wash mode
	 */
	public final static String POOL_DETACHEDWASH_WAITSTRATEGY_DEFAULT = "Blocking";

	/**
	 * Indicates that pool configuration should be sourced from the environment
	 */
	public final static String POOL_SOURCE_PARAMS_FROM_ENV_PROPNAME = "nv.pool.sourceparamsfromenv";

	/**
	 * Default for sourcing of pool configuration from the environment
	 */
	public final static boolean POOL_SOURCE_PARAMS_FROM_ENV_DEFAULT = true;

	/**
	 * Indicate that configuration sourced from environment should be overridden by an explicit configuration
	 */
	public final static String POOL_OVERRIDE_PARAMS_FROM_ENV_PROPNAME = "nv.pool.overrideparamsfromenv";

	/**
	 * Default for source override behavior
	 */
	public final static boolean POOL_OVERRIDE_PARAMS_FROM_ENV_DEFAULT = false;

	/**
	 * Indicates if full object reference tracking should be enabled
	 */
	public final static String REFTRACKING_ENABLED_PROPNAME = "nv.reftracking.enabled";
	/**
	 * Default reference tracking disabled
	 */
	public final static boolean REFTRACKING_ENABLED_DEFAULT = false;

	/**
	 * Specifies the objects types to be reference tracked
	 */
	public final static String REFTRACKING_TYPES_PROPNAME = "nv.reftracking.types";
	/**
	 * Default to track all
	 */
	public final static String REFTRACKING_TYPES_DEFAULT = null;

	/**
	 * Indicates the number of reference history changes points per object
	 */
	public final static String REFTRACKING_HISTORYSIZE_PROPNAME = "nv.reftracking.historysize";
	/**
	 * Default history size is 5
	 */
	public final static int REFTRACKING_HISTORYSIZE_DEFAULT = 5;

	/**
	 * Indicates if cpu affinity masks should be enabled
	 */
	public final static String THREAD_ENABLECPUAFFINITYMASKS_PROPNAME = "nv.enablecpuaffinitymasks";
	/**
	 * Default for nv.enablecpuaffinitymasks: affinity masks are off unless enabled.
	 */
	public final static boolean THREAD_ENABLECPUAFFINITYMASKS_DEFAULT = false;

	/**
	 * A second key for enabling affinity masks, kept alongside nv.enablecpuaffinitymasks. How the
	 * two are reconciled is decided by whoever reads them.
	 */
	public final static String THREAD_CPUENABLEAFFINITYMASKS_PROPNAME = "nv.optimizations.cpu.enableaffinitymasks";

	/**
	 * CPU affinity mask specifying cpu cores on which newly created threads will
	 * run unless a thread specific affinity was requested
	 */
	public final static String THREAD_DEFAULTCPUAFFINITYMASK_PROPNAME = "nv.defaultcpuaffinitymask";
	/**
	 * Default mask "0", kept as a string because masks are read from configuration as text.
	 */
	public final static String THREAD_DEFAULTCPUAFFINITYMASK_DEFAULT = "0";

	/**
	 * A second key for the default affinity mask, paired with nv.defaultcpuaffinitymask.
	 */
	public final static String THREAD_CPUDEFAULTAFFINITYMASK_PROPNAME = "nv.optimizations.cpu.defaultaffinitymask";

	// indicates if thread wait stats should be gathered
	public final static String THREAD_WAIT_STATS_ENABLE = "nv.threadwaitstatsenabled";

	/**
	 * Thread wait stats are gathered unless this is turned off. UtlDisruptor wraps sequence
	 * barriers with wait tracking according to UtlThread.threadWaitStatsEnabled().
	 */
	public final static boolean THREAD_WAIT_STATS_ENABLE_DEFAULT = true;
}
