/*
 * Base class that adapts the core job contract, which passes params and data as Object, to typed
 * hooks that take JobParams and a result of type T. Each jobX method casts its arguments and
 * forwards them to the matching protected hook, logging around the pre and post actions. The job
 * manager reaches the job through setHost; the helper methods go through that host and either do
 * nothing or return false or 0 while it is unset. Subclasses fix the id, dependency ids, type,
 * task queue and logger at construction.
 */
package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobHostApi;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every tracker job; the job manager drives it through {@link JobApi}.
 *
 * @param <T> The data a completed action hands to the post action.
 */
@AnyThread
public abstract class Job<T>
		implements
		JobApi
{
	@NonNull
	private final String id;
	@NonNull
	private final List<String> dependencyIds;
	@NonNull
	private final JobType type;
	@NonNull
	private final TaskQueue taskQueue;
	@NonNull
	private final ClassLoggerApi logger;
	/**
	 * Volatile, so a host set on any thread is visible to the worker threads that call the
	 * helpers.
	 */
	@Nullable
	private volatile JobHostApi host = null;

	protected Job(
			@NonNull final String id,
			@NonNull final List<String> dependencyIds,
			@NonNull final JobType type,
			@NonNull final TaskQueue taskQueue,
			@NonNull final ClassLoggerApi logger)
	{
		this.id = id;
		// Copied, so later changes to the caller's list, such as an Arrays.asList view over a
		// varargs array, do not reach this job.
		this.dependencyIds = new ArrayList<>(dependencyIds);
		this.type = type;
		this.taskQueue = taskQueue;
		this.logger = logger;
	}

	/**
	 * Called once, before the job is first checked.
	 */
	@WorkerThread
	protected abstract @NonNull JobConfigApi initialize(@NonNull JobParams params);

	/**
	 * Forwarded from jobIsActionComplete; subclasses answer from shared state, for example JobInit
	 * checks the profile for this launch's init answer.
	 */
	@WorkerThread
	protected abstract boolean isActionComplete(@NonNull JobParams params);

	/**
	 * Forwarded from jobPreAction after the Started trace; subclasses reset per-run state here, as
	 * JobInit and JobInstall reset attemptCount to 1.
	 */
	@WorkerThread
	protected abstract void doPreAction(@NonNull JobParams params);

	/**
	 * Forwarded from jobAction; the result either completes, optionally with data, or asks for a
	 * delay, as the payload jobs do with JobResult.buildGoDelay.
	 */
	@WorkerThread
	protected abstract @NonNull JobResultApi<T> doAction(@NonNull JobParams params, @NonNull JobAction action);

	/**
	 * Forwarded from jobPostAction with data cast to T; data can be null, so subclasses check it
	 * before use.
	 */
	@WorkerThread
	protected abstract void doPostAction(@NonNull JobParams params, @Nullable T data, boolean completed, boolean timedOut);

	//
	// Helpers for subclasses
	//

	/**
	 * Asks the job manager to re-check every dependency and job.
	 */
	protected final void updateAll()
	{
		// A local copy lets the null check and the call use the same host even if setHost runs in
		// between.
		final JobHostApi host = this.host;
		if (host != null) {
			host.getJobManager().update();
		}
	}

	/**
	 * Cancels another job by id through the manager; does nothing while no host is set.
	 */
	protected final void cancelJobById(@NonNull final String jobId)
	{
		final JobHostApi host = this.host;
		if (host != null) {
			host.getJobManager().cancelJobById(jobId);
		}
	}

	/**
	 * Queues another job through the manager; does nothing while no host is set.
	 */
	protected final void queueJob(@NonNull final JobApi job)
	{
		final JobHostApi host = this.host;
		if (host != null) {
			host.getJobManager().queueJob(job);
		}
	}

	/**
	 * Returns false while no host is set.
	 */
	protected final boolean isRunning()
	{
		final JobHostApi host = this.host;
		return host != null && host.isRunning();
	}

	/**
	 * Runs the action again with {@link JobAction#ResumeAsync} when the job waits async.
	 */
	protected final void resumeJobFromAsync()
	{
		final JobHostApi host = this.host;
		if (host != null) {
			// Passing null, unlike updateJobFromAsync, hands the host no result.
			host.resume(null);
		}
	}

	/**
	 * Hands a result to the job waiting async, as if its action had returned it.
	 */
	protected final void updateJobFromAsync(@NonNull final JobResultApi<T> result)
	{
		final JobHostApi host = this.host;
		if (host != null) {
			// The result goes straight to the host in place of a return value from doAction.
			host.resume(result);
		}
	}

	/**
	 * @return Seconds since this run of the job began.
	 */
	protected final double getSecondsDecimalSinceStart()
	{
		final JobHostApi host = this.host;
		// Returns 0 while no host is set, so the post-action trace then shows 0 seconds.
		return host != null ? host.getSecondsDecimalSinceStart() : 0;
	}

	//
	// JobItemApi
	//

	@Override
	public final @NonNull String getId()
	{
		return id;
	}

	@Override
	public final @NonNull List<String> getDependencyIds()
	{
		// Returns the stored copy itself rather than a new list, so a caller that changed it would
		// change this job's dependencies.
		return dependencyIds;
	}

	@Override
	public final @NonNull JobType getType()
	{
		return type;
	}

	@Override
	public final @NonNull TaskQueue getTaskQueue()
	{
		return taskQueue;
	}

	@Override
	public final void setHost(@NonNull final JobHostApi host)
	{
		// Until this runs, the helpers above do nothing or return false or 0.
		this.host = host;
	}

	@Override
	public final @NonNull JobConfigApi jobInitialize(@NonNull final Object params)
	{
		// The cast expects JobParams; any other object throws ClassCastException.
		return initialize((JobParams) params);
	}

	@Override
	public final boolean jobIsActionComplete(@NonNull final Object params)
	{
		return isActionComplete((JobParams) params);
	}

	@Override
	public final void jobPreAction(@NonNull final Object params)
	{
		// Start is logged here, before the subclass hook, so each pre action logs Started.
		logger.trace("Started");
		doPreAction((JobParams) params);
	}

	@Override
	public final @NonNull JobResultApi<T> jobAction(@NonNull final Object params, @NonNull final JobAction action)
	{
		return doAction((JobParams) params, action);
	}

	/**
	 * The cast to T is unchecked because of erasure, so a wrong data type fails only where the
	 * subclass uses the value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void jobPostAction(@NonNull final Object params, @Nullable final Object data, final boolean completed, final boolean timedOut)
	{
		// The message depends only on timedOut: true logs Timed out, false logs Completed, each
		// followed by the seconds since start.
		logger.trace((timedOut ? "Timed out" : "Completed") + " after " + getSecondsDecimalSinceStart() + " seconds");
		doPostAction((JobParams) params, (T) data, completed, timedOut);
	}
}
