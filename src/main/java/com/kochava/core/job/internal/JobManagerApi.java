package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyItemApi;
import com.kochava.core.job.job.internal.JobItemApi;

@AnyThread
public interface JobManagerApi
{
	/**
	 * A persistent job replaces a queued one of the same id; one-shot jobs queue side by side.
	 */
	void queueJob(@NonNull JobItemApi job);

	void queueDependency(@NonNull DependencyItemApi dependency);

	/**
	 * One-shots are removed, persistent ones go back to waiting.
	 */
	void cancelJobById(@NonNull String id);

	/**
	 * Nothing runs before start; update does nothing until then.
	 */
	void start();

	void update();

	/**
	 * Final: later queue, update and start calls are ignored.
	 */
	void shutdown();
}
