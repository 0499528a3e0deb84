/*
 * Makes a single-thread scheduler on the first get and returns that same one ever after; the lock
 * keeps two first callers from making two.
 */
package com.lge.ia.place.factory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The one ScheduledExecutorService that the place classes share.
 */
public class ScheduledExecutorFactory {
	private static ScheduledExecutorService executor;

	public static synchronized ScheduledExecutorService get() {
		if (executor == null) {
			executor = Executors.newSingleThreadScheduledExecutor();
		}
		return executor;
	}
}
