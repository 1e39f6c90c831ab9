/*
 * Task scheduling contract: run now or after a delay on a named background queue, post to the main
 * thread, and register handlers for failing tasks.
 */
package com.kochava.core.task.manager.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;

import java.util.concurrent.Future;

@AnyThread
public interface TaskManagerApi
{
	void execute(@NonNull TaskQueue queue, @NonNull Runnable task);

	/**
	 * @return A future that cancels the task.
	 */
	@NonNull Future<?> executeDelayed(@NonNull TaskQueue queue, @NonNull Runnable task, long delayMillis);

	void runOnUiThread(@NonNull Runnable task);

	void addUncaughtExceptionHandler(@NonNull UncaughtExceptionHandler handler);
}
