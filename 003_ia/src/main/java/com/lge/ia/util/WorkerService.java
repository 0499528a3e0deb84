/*
 * Contract for running a Runnable now or after a delay in milliseconds, optionally returning a
 * Result that wraps the task's Future and reports an outcome through get.
 */
package com.lge.ia.util;

import java.util.concurrent.Future;

public interface WorkerService {

	public abstract void doWork( Runnable r );
	public abstract void doWork( Runnable r, long delayInMillis );
	public abstract Result doWorkWithResult( Runnable r );
	public abstract Result doWorkWithResult( Runnable r, long delayInMillis );

	abstract class Result {
		protected Future<?> future;

		public Result(Future<?> future) {
			this.future = future;
		}

		public abstract Boolean get();
	}
}
