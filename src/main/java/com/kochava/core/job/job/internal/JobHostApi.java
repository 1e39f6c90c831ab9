package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.internal.JobManagerApi;

@AnyThread
public interface JobHostApi
{
	@NonNull JobManagerApi getJobManager();

	/**
	 * @return True from the pre action until the run ends.
	 */
	boolean isRunning();

	/**
	 * Resumes a job waiting async: null runs its action (ResumeAsync), else the result is handled as the action's.
	 */
	void resume(@Nullable JobResultApi<?> result);

	/**
	 * Counts from the latest run's start, or from queueing before any run.
	 */
	double getSecondsDecimalSinceStart();
}
