package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;

/**
 * Read once per queued job; a persistent job times out at most once.
 */
@AnyThread
public interface JobConfigApi
{
	/**
	 * @return Millis after queueing when the job times out, or -1 for none.
	 */
	long getTimeoutMillis();
}
