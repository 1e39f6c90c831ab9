package com.kochava.core.job.dependency.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.JobManagerApi;

/**
 * Keyed by id; queuing another with the same id replaces it.
 */
@AnyThread
public interface DependencyItemApi
{
	@NonNull String getId();

	void setJobManager(@NonNull JobManagerApi jobManager);

	/**
	 * Called once per queued entry, before its first update.
	 */
	@WorkerThread
	@NonNull DependencyConfigApi dependencyInitialize(@NonNull Object params);

	@WorkerThread
	@NonNull DependencyResultApi dependencyUpdate(@NonNull Object params);

	/**
	 * Told when the met state changes (the first one being the config's default).
	 */
	@WorkerThread
	void dependencyIsMetUpdated(@NonNull Object params, boolean isMet);
}
