/*
 * Runs Version.main with System.out redirected into a buffer and checks the text printed. With no
 * arguments it expects one component line, with "-ForBuild" two build property lines, and with any
 * other argument list a RuntimeException carrying the usage message.
 */
package com.prilavia.nvx.rumi.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class VersionTest {

	private static String run(final String... args) {
		final PrintStream out = System.out;
		final ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			Version.main(args);
		} finally {
			// Restored in finally so that a throwing main does not leave later output going into
			// the buffer.
			System.setOut(out);
		}
		return captured.toString();
	}

	@Test
	public void printsComponentStringBuildLinesOrUsage() {
		final String nl = System.lineSeparator();
		assertEquals("nvx-rumi-core v4.0 (build 460)" + nl, run());
		assertEquals("build.version=4.0.460" + nl + "build.releaseversion=4.0" + nl, run("-ForBuild"));
		// An unknown flag and a repeated "-forbuild" must both fail.
		for (final String[] args : new String[][] { { "-v" }, { "-forbuild", "-forbuild" } }) {
			assertEquals("[Incorrect usage] Usage: Version [-forbuild]",
					assertThrows(RuntimeException.class, () -> run(args)).getMessage());
		}
	}
}
