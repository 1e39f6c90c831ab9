package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.job.internal.JobManagerApi;

/**
 * What the job manager gives each queued job to reach it.
 */
@AnyThread
public interface JobHostApi
{
	@NonNull JobManagerApi getJobManager();

	/**
	 * @return True from the pre action until the run ends.
	 */
	boolean isRunning();

	/**
	 * Resumes a job waiting async: with null its action runs again (ResumeAsync), else the result is handled as
	 * the action's result.
	 */
	void resume(@Nullable JobResultApi<?> result);

	double getSecondsDecimalSinceStart();
}
