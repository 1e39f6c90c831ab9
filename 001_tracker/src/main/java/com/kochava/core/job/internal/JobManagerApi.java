package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyItemApi;
import com.kochava.core.job.job.internal.JobItemApi;

@AnyThread
public interface JobManagerApi
{
	/**
	 * Queues a job. A persistent job replaces a queued one of the same id; one-shot jobs queue side by side.
	 */
	void queueJob(@NonNull JobItemApi job);

	/**
	 * Queues a dependency, replacing a queued one of the same id.
	 */
	void queueDependency(@NonNull DependencyItemApi dependency);

	/**
	 * Stops the jobs of the id: one-shots are removed, persistent ones go back to waiting.
	 */
	void cancelJobById(@NonNull String id);

	void start();

	/**
	 * Asks for a re-check of every dependency and job.
	 */
	void update();

	void shutdown();
}
