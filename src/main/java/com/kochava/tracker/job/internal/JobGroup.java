/*
 * Job that does no work of its own: its member ids are its dependency ids, and its action
 * completes at once with no data. isActionComplete always returns true, and doPreAction and
 * doPostAction are empty, so any wait comes from the members through the dependency list. It runs
 * on the Worker queue with a logger named after the group id. Other jobs list a group id, such as
 * the sleep group JobInit depends on, to depend on all of its members at once.
 */
package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.log.internal.Logger;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * A group id that holds exactly while all its members hold.
 */
@AnyThread
public final class JobGroup
		extends
		Job<Void>
{
	private JobGroup(@NonNull final String id, @NonNull final String... memberIds)
	{
		// Arrays.asList wraps the varargs array, and the Job constructor then copies it into its
		// own list.
		super(id, Arrays.asList(memberIds), JobType.Persistent, TaskQueue.Worker, Logger.getInstance().buildClassLogger("Tracker", id));
	}

	@Contract("_, _ -> new")
	public static @NonNull JobApi build(@NonNull final String id, @NonNull final String... memberIds)
	{
		return new JobGroup(id, memberIds);
	}

	@WorkerThread
	@Override
	protected @NonNull JobConfigApi initialize(@NonNull final JobParams params)
	{
		return JobConfig.build();
	}

	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		return true;
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
	}

	@WorkerThread
	@Override
	protected @NonNull JobResultApi<Void> doAction(@NonNull final JobParams params, @NonNull final JobAction action)
	{
		return JobResult.buildComplete();
	}

	@WorkerThread
	@Override
	protected void doPostAction(@NonNull final JobParams params, @Nullable final Void data, final boolean completed, final boolean timedOut)
	{
	}
}
