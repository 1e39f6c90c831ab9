package com.kochava.tracker.install.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfig;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.job.internal.Job;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.Payload;
import com.kochava.tracker.payload.internal.PayloadApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * Sends the install payload once, or marks it sent locally when the SDK is disabled or install is denied.
 */
@AnyThread
public final class JobInstall
	extends Job<Void>
{
	@NonNull
	public static final String id = Jobs.JobInstall;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	@VisibleForTesting
	public int attemptCount = 1;

	private JobInstall()
	{
		super(
			id,
			Arrays.asList(
				Jobs.JobInit,
				Jobs.JobGroupSleep,
				Jobs.JobGroupAsyncDatapointsGathered,
				Jobs.DependencyRateLimit,
				Jobs.DependencyInstantAppDeeplinkProcessed,
				Jobs.DependencyClickTrackingWait,
				Jobs.DependencyIdentityLinkTrackingWait),
			JobType.Persistent,
			TaskQueue.IO,
			classLogger);
	}

	@NonNull
	@Contract(" -> new")
	public static JobApi build()
	{
		return new JobInstall();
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
		return params.profile.install().isSent();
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
		if (params.profile.init().getResponse().getGeneral().isSdkDisabled()
			|| !params.dataPointManager.isPayloadAllowed(PayloadType.Install)) {
			classLogger.trace("SDK disabled or install denied, marking install as sent locally");
			params.profile.install().setSentLocally(true);
			params.profile.install().setSentTimeMillis(TimeUtil.currentTimeMillis());
			return JobResult.buildComplete();
		}

		params.rateLimit.attempt();
		final PayloadApi payload = Payload.build(PayloadType.Install);
		params.dataPointManager.fillPayload(params.instanceState.getContext(), payload);
		if (payload.send(attemptCount) != null) {
			params.profile.install().setSentLocally(false);
			params.profile.install().setSentTimeMillis(TimeUtil.currentTimeMillis());
			return JobResult.buildComplete();
		}

		final long retryWaitMillis = params.profile.init().getResponse().getNetworking().getRetryWaitMillis();
		classLogger.trace("Send failed, retrying in " + TimeUtil.millisToSecondsDecimal(retryWaitMillis) + " seconds");
		attemptCount++;
		return JobResult.buildGoDelay(retryWaitMillis);
	}

	@WorkerThread
	@Override
	protected void doPostAction(
		@NonNull final JobParams params,
		@Nullable final Void data,
		final boolean completed,
		final boolean timedOut)
	{
		// Nothing to do.
	}
}
