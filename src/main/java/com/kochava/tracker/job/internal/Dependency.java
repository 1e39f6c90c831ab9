package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.job.internal.JobManagerApi;
import com.kochava.core.log.internal.ClassLoggerApi;

/**
 * Base of every tracker dependency; the job manager drives it through {@link DependencyApi}.
 */
@AnyThread
public abstract class Dependency
		implements
		DependencyApi
{
	@NonNull
	private final String id;
	@NonNull
	private final ClassLoggerApi logger;
	/**
	 * Null until setJobManager. Before that, updateAll does nothing.
	 */
	@Nullable
	private volatile JobManagerApi jobManager = null;

	protected Dependency(@NonNull final String id, @NonNull final ClassLoggerApi logger)
	{
		this.id = id;
		this.logger = logger;
	}

	/**
	 * Called once; gives the default met state.
	 */
	@WorkerThread
	protected abstract @NonNull DependencyConfigApi initialize(@NonNull JobParams params);

	@WorkerThread
	protected abstract @NonNull DependencyResultApi update(@NonNull JobParams params);

	/**
	 * Called when the met state changes from the previous one (the first being the default).
	 */
	@WorkerThread
	protected void onIsMetUpdated(@NonNull final JobParams params, final boolean isMet)
	{
	}

	/**
	 * Asks the job manager to re-check every dependency and job.
	 */
	protected final void updateAll()
	{
		// Read once into a local, so the null check and the call use the same reference.
		final JobManagerApi jobManager = this.jobManager;
		if (jobManager != null) {
			jobManager.update();
		}
	}

	//
	// DependencyItemApi
	//

	@Override
	public final @NonNull String getId()
	{
		return id;
	}

	@Override
	public final void setJobManager(@NonNull final JobManagerApi jobManager)
	{
		this.jobManager = jobManager;
	}

	@Override
	public final @NonNull DependencyConfigApi dependencyInitialize(@NonNull final Object params)
	{
		// The job manager must pass a JobParams; any other type throws ClassCastException here.
		return initialize((JobParams) params);
	}

	@Override
	public final @NonNull DependencyResultApi dependencyUpdate(@NonNull final Object params)
	{
		return update((JobParams) params);
	}

	@Override
	public final void dependencyIsMetUpdated(@NonNull final Object params, final boolean isMet)
	{
		// The new state is logged before the subclass hook runs.
		logger.trace(isMet ? "Met" : "Not met");
		onIsMetUpdated((JobParams) params, isMet);
	}
}
