package com.elrilor.android.contextsdk;

import java.util.concurrent.atomic.AtomicBoolean;

public class SdkConfig {

	/**
	 * An AtomicBoolean lets a value set on one thread be read on another without extra locking.
	 */
	private static final AtomicBoolean sDebugCollectors = new AtomicBoolean(false);

	/** This class only has static methods, and should not be instantiated. */
	private SdkConfig() { }

	public static void setDebugCollectors(boolean debugOn) {
		sDebugCollectors.set(debugOn);
	}

	/** Returns true if the SDK should debug collectors, false otherwise. */
	public static boolean shouldDebugCollectors() {
		return sDebugCollectors.get();
	}

    public static final String VERSION_NAME = "Developer_Build";
    public static final int VERSION_CODE = 0;

}
