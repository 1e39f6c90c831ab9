package com.kochava.core.job.dependency.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.JobManagerApi;

/**
 * A dependency as the job manager drives it. The params are the manager's opaque job params.
 */
@AnyThread
public interface DependencyItemApi
{
	@NonNull String getId();

	void setJobManager(@NonNull JobManagerApi jobManager);

	@WorkerThread
	@NonNull DependencyConfigApi dependencyInitialize(@NonNull Object params);

	@WorkerThread
	@NonNull DependencyResultApi dependencyUpdate(@NonNull Object params);

	/**
	 * Told when the met state changes from the previous one (the first being the config's default).
	 */
	@WorkerThread
	void dependencyIsMetUpdated(@NonNull Object params, boolean isMet);
}
