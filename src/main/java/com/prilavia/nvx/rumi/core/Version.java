/*
 * Reports fixed component and version values as strings; when run from the command line it prints
 * either a readable component line or, with -forbuild, two build property lines. The full version
 * appends the build number to the release version built from major and minor.
 */
package com.prilavia.nvx.rumi.core;

public class Version {

	public final String getComponentName() {
		return "nvx-rumi-core";
	}

	public final int getMajorVersion() {
		return 4;
	}

	public final String getMinorVersion() {
		return "0";
	}

	public final int getBuildNumber() {
		return 460;
	}

	public final String getReleaseVersion() {
		return getMajorVersion() + "." + getMinorVersion();
	}

	public final String getFullVersion() {
		return getReleaseVersion() + "." + getBuildNumber();
	}

	public final String getComponentString() {
		return getComponentName() + " v" + getReleaseVersion() + " (build " + getBuildNumber() + ")";
	}

	public final String getComponentStringShort() {
		// With the current values this yields nvx-rumi-core-4.0.460.
		return getComponentName() + "-" + getFullVersion();
	}

	public Version() {
	}

	public Version(String[] args) {
		// Only no arguments or a single -forbuild, in any letter case, is accepted; anything else
		// throws.
		if (args.length == 0 || (args.length == 1 && args[0].compareToIgnoreCase("-forbuild") == 0)) {
			if (args.length == 1) {
				System.out.println("build.version=" + getFullVersion());
				System.out.println("build.releaseversion=" + getReleaseVersion());
			} else {
				System.out.println(getComponentString());
			}
		} else {
			throw new RuntimeException("[Incorrect usage] Usage: Version [-forbuild]");
		}
	}

	public static void main(final String[] args) {
		new Version(args);
	}
}
