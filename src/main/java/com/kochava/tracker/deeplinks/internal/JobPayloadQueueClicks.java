/*
 * Persistent IO job that sends payloads from the profile's click queue, with the standard deeplink
 * job and the base payload queue group listed as its dependency ids. On initialize it registers
 * itself as a listener on the click queue, and each addition to that queue calls updateAll so the
 * job is re-evaluated. Each run resets the attempt counter in doPreAction, and doAction then
 * passes the queue to the shared send helper. The job counts as complete whenever the queue is
 * empty.
 */
package com.kochava.tracker.deeplinks.internal;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.JobPayloadQueueUtil;
import com.kochava.tracker.payload.internal.PayloadQueueApi;
import com.kochava.tracker.payload.internal.PayloadQueueChangedListener;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * Manages delivery of the click payload queue within the network stack.
 */
@AnyThread
public final class JobPayloadQueueClicks
	extends Job<Void>
	implements PayloadQueueChangedListener
{
	@NonNull
	public static final String id = Jobs.JobPayloadQueueClicks;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * Attempt number passed to the send helper. It starts at 1, is reset to 1 before each run, and
	 * rises by one for each send the helper reports as processed.
	 */
	@VisibleForTesting
	public int attemptCount = 1;

	private JobPayloadQueueClicks()
	{
		super(
			id,
			Arrays.asList(
				Jobs.JobProcessStandardDeeplink,
				Jobs.JobGroupPayloadQueueBase),
			JobType.Persistent,
			TaskQueue.IO,
			classLogger);
	}

	/**
	 * Builds the job.
	 * <p>
	 * This job will be a persistent job that will exist for the lifetime of the SDK instance.
	 *
	 * @return Internal job info that should be sent to the job manager.
	 */
	@NonNull
	@Contract("-> new")
	public static JobApi build()
	{
		return new JobPayloadQueueClicks();
	}

	@WorkerThread
	@Override
	protected @NonNull JobConfigApi initialize(@NonNull final JobParams params)
	{
		// Registering here links queue additions to job updates for the lifetime of this
		// persistent job.
		params.profile.clickQueue().addQueueChangedListener(this);
		return JobConfig.build();
	}

	@WorkerThread
	@Override
	public void onPayloadQueueChanged(
		@NonNull final PayloadQueueApi payloadQueue,
		@NonNull final StorageQueueChangedAction action)
	{
		// Only additions trigger an update; removals and any other change actions are ignored.
		if (action != StorageQueueChangedAction.Add) {
			return;
		}

		updateAll();
	}

	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		return params.profile.clickQueue().length() == 0;
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
		attemptCount = 1;
	}

	@WorkerThread
	@Override
	protected @NonNull JobResultApi<Void> doAction(
		@NonNull final JobParams params,
		@NonNull final JobAction triggerAction)
	{
		final Pair<Boolean, JobResultApi<Void>> result =
			JobPayloadQueueUtil.sendPayload(classLogger, attemptCount, params, params.profile.clickQueue());

		// Increment the attempt count if something was processed
		if (result.first) {
			attemptCount++;
		}

		// return the result from the job
		return result.second;
	}

	@WorkerThread
	@Override
	protected void doPostAction(
		@NonNull JobParams params,
		@Nullable Void data,
		boolean didRun,
		boolean timedOut)
	{
		// Do nothing.
	}
}
