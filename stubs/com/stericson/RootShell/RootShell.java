/*
 * Stand-in for the RootShell library, which no registry serves: it plays a rooted device on the
 * Android host (Robolectric). A test may set the device to have no su, or to refuse access.
 */
package com.stericson.RootShell;

import com.stericson.RootShell.execution.Shell;

public class RootShell {

	/** Whether the device has an su binary. */
	public static boolean suPresent = true;
	/** Whether the user grants this app root access. */
	public static boolean accessGranted = true;

	private static final Shell shell = new Shell();

	public static boolean isRootAvailable() {
		return suPresent;
	}

	public static boolean isAccessGiven() {
		return suPresent && accessGranted;
	}

	public static Shell getShell(boolean root) throws Exception {
		if (root && !isAccessGiven())
			throw new Exception("Root access denied");
		return shell;
	}
}
