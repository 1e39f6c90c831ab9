package com.kochava.core.task.manager.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;

import java.util.concurrent.Future;

@AnyThread
public interface TaskManagerApi
{
	/**
	 * Runs the task on the queue's background executor.
	 */
	void execute(@NonNull TaskQueue queue, @NonNull Runnable task);

	/**
	 * Runs the task on the queue's background executor after the delay.
	 *
	 * @return A future that cancels the task.
	 */
	@NonNull Future<?> executeDelayed(@NonNull TaskQueue queue, @NonNull Runnable task, long delayMillis);

	void runOnUiThread(@NonNull Runnable task);

	/**
	 * A task that throws is reported to every handler added.
	 */
	void addUncaughtExceptionHandler(@NonNull UncaughtExceptionHandler handler);
}
