/*
 * Callbacks JobManager drives: jobInitialize once per queued job, then per run jobPreAction and
 * one or more jobAction calls, usually ended by jobPostAction; a timeout can call jobPostAction
 * without a run.
 */
package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.task.internal.TaskQueue;

import java.util.List;

/**
 * A job as the job manager drives it; params are the manager's opaque job params.
 */
@AnyThread
public interface JobItemApi
{
	@NonNull String getId();

	@NonNull List<String> getDependencyIds();

	@NonNull JobType getType();

	@NonNull TaskQueue getTaskQueue();

	void setHost(@NonNull JobHostApi host);

	@WorkerThread
	@NonNull JobConfigApi jobInitialize(@NonNull Object params);

	/**
	 * Asked at most once per job per pass.
	 */
	@WorkerThread
	boolean jobIsActionComplete(@NonNull Object params);

	@WorkerThread
	void jobPreAction(@NonNull Object params);

	@WorkerThread
	@NonNull JobResultApi<?> jobAction(@NonNull Object params, @NonNull JobAction action);

	@WorkerThread
	void jobPostAction(@NonNull Object params, @Nullable Object data, boolean completed, boolean timedOut);
}
