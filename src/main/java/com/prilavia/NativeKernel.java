package com.prilavia;

/**
 * Loads the native kernel library, "nvkernel". That library is not part of this project, so here
 * loading fails with an UnsatisfiedLinkError and callers such as StatsLatencyWriter take their
 * Java path.
 */
public final class NativeKernel {

	private NativeKernel() {
	}

	/**
	 * Loads the native kernel library.
	 *
	 * @throws UnsatisfiedLinkError when the library is not on java.library.path
	 */
	public static final void initialize() {
		// The name is mapped per platform, for example to libnvkernel.so on Linux.
		System.loadLibrary("nvkernel");
	}
}
