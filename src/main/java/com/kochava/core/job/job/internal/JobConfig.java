/*
 * Immutable job config holding one timeout, read when the job is initialized.
 */
package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class JobConfig
		implements
		JobConfigApi
{
	private final long timeoutMillis;

	private JobConfig(final long timeoutMillis)
	{
		this.timeoutMillis = timeoutMillis;
	}

	public static @NonNull JobConfigApi build()
	{
		return new JobConfig(-1);
	}

	/**
	 * Negative input is clamped to 0, an immediate timeout rather than the -1 of build.
	 */
	public static @NonNull JobConfigApi buildWithTimeout(final long timeoutMillis)
	{
		return new JobConfig(Math.max(0, timeoutMillis));
	}

	@Override
	public long getTimeoutMillis()
	{
		return timeoutMillis;
	}
}
