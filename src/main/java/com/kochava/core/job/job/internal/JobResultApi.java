package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

/**
 * When complete, async and delay are ignored and the data goes to the post action.
 */
@AnyThread
public interface JobResultApi<T>
{
	boolean isComplete();

	/**
	 * @return True when the job waits for an async resume or update.
	 */
	boolean isAsync();

	/**
	 * @return The delay (go delay) or the async timeout in millis, -1 for none.
	 */
	long getDelayMillis();

	@Nullable T getData();
}
