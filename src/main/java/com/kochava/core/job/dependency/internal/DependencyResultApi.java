package com.kochava.core.job.dependency.internal;

import androidx.annotation.AnyThread;

/**
 * A delay of 0 or more queues one more pass after it.
 */
@AnyThread
public interface DependencyResultApi
{
	boolean isMet();

	/**
	 * @return Millis after which to check again, -1 for none.
	 */
	long getDelayMillis();
}
