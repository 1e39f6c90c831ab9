/*
 * Immutable outcome of one job action: complete with optional data, waiting async with an optional
 * timeout, or waiting on a delay; the builders are the only way to make one.
 */
package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@AnyThread
public final class JobResult<T>
		implements
		JobResultApi<T>
{
	private final boolean complete;
	private final boolean async;
	private final long delayMillis;
	@Nullable
	private final T data;

	private JobResult(final boolean complete, final boolean async, final long delayMillis, @Nullable final T data)
	{
		this.complete = complete;
		this.async = async;
		this.delayMillis = delayMillis;
		this.data = data;
	}

	public static @NonNull <T> JobResultApi<T> buildComplete()
	{
		return new JobResult<>(true, false, -1, null);
	}

	public static @NonNull <T> JobResultApi<T> buildCompleteWithData(@Nullable final T data)
	{
		return new JobResult<>(true, false, -1, data);
	}

	/**
	 * Async with no timer: the run waits until the host is resumed.
	 */
	public static @NonNull <T> JobResultApi<T> buildGoAsync()
	{
		return new JobResult<>(false, true, -1, null);
	}

	/**
	 * A negative timeout is clamped to 0, so the async timeout fires right away.
	 */
	public static @NonNull <T> JobResultApi<T> buildGoAsyncWithTimeout(final long timeoutMillis)
	{
		return new JobResult<>(false, true, Math.max(0, timeoutMillis), null);
	}

	/**
	 * A negative delay is clamped to 0; when the delay ends the action runs again with
	 * ResumeDelay.
	 */
	public static @NonNull <T> JobResultApi<T> buildGoDelay(final long delayMillis)
	{
		return new JobResult<>(false, false, Math.max(0, delayMillis), null);
	}

	@Override
	public boolean isComplete()
	{
		return complete;
	}

	@Override
	public boolean isAsync()
	{
		return async;
	}

	@Override
	public long getDelayMillis()
	{
		return delayMillis;
	}

	@Override
	public @Nullable T getData()
	{
		return data;
	}
}
