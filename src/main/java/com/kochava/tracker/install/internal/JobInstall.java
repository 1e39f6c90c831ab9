/*
 * Job that sends the install payload once, after init and several waits it depends on. When the
 * SDK is disabled or install payloads are not allowed, doAction skips the rate limit and the
 * network and completes with true, which doPostAction stores as sent locally. Once the deny lifts,
 * isActionComplete returns false again and a later run sends the payload for real, completing with
 * false. A failed send raises the attempt count and returns a delay of the stored init retry wait.
 * Completion is read back from the profile's install state.
 */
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
import com.kochava.tracker.payload.internal.JobPayloadQueueUtil;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.Arrays;

import org.jetbrains.annotations.Contract;

/**
 * Sends the install payload once, or marks it sent locally when the SDK is disabled or install is denied.
 */
@AnyThread
public final class JobInstall
	extends Job<Boolean>
{
	@NonNull
	public static final String id = Jobs.JobInstall;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * Sent as attempt_count; starts at 1, is reset before each run and rises only after a failed
	 * real send, so the second try sends 2.
	 */
	@VisibleForTesting
	public int attemptCount = 1;

	private JobInstall()
	{
		// Dependency ids are init, the sleep and async data point groups, the rate limit, instant
		// app deeplink processing, and the click and identity link tracking waits.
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

	/**
	 * Cases: not sent means run; sent for real means done; sent locally and still denied means
	 * done; sent locally but now allowed means run again and send for real.
	 */
	@WorkerThread
	@Override
	protected boolean isActionComplete(@NonNull final JobParams params)
	{
		// Sent locally only holds while the SDK is disabled or install denied; then it is sent for real.
		return params.profile.install().isSent()
			&& (!params.profile.install().isSentLocally() || JobPayloadQueueUtil.isDenied(params, PayloadType.Install));
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
		// Each run starts counting attempts at 1 again.
		attemptCount = 1;
	}

	@WorkerThread
	@Override
	protected @NonNull JobResultApi<Boolean> doAction(
		@NonNull final JobParams params,
		@NonNull final JobAction triggerAction)
	{
		// Read once, so the trace, the hold check and the result data all use the same deny
		// answer.
		final boolean denied = JobPayloadQueueUtil.isDenied(params, PayloadType.Install);
		if (denied) {
			classLogger.trace("SDK disabled or install denied, marking install as sent locally");
		}
		// A denied install makes no rate-limit attempt, since nothing goes over the network.
		final JobResultApi<Boolean> held = denied ? null : JobPayloadQueueUtil.attempt(classLogger, params);
		if (held != null) {
			return held;
		}
		// When denied, send is never called. The result data is the deny flag: true means sent
		// locally, false means sent for real.
		if (denied || JobPayloadQueueUtil.send(params, PayloadType.Install, attemptCount) != null) {
			return JobResult.buildCompleteWithData(denied);
		}
		// Raised only after a real send fails; rate-limit holds and denied runs leave it
		// unchanged.
		attemptCount++;
		// Delays by the retry wait of the init answer stored in the profile.
		return JobPayloadQueueUtil.retry(classLogger, params);
	}

	@WorkerThread
	@Override
	protected void doPostAction(
		@NonNull final JobParams params,
		@Nullable final Boolean sentLocally,
		final boolean completed,
		final boolean timedOut)
	{
		// Only a result carrying data is stored; completed is not checked. A real send after a
		// local one overwrites the flag with false and refreshes the sent time.
		if (sentLocally != null) {
			params.profile.install().setSentLocally(sentLocally);
			params.profile.install().setSentTimeMillis(TimeUtil.currentTimeMillis());
		}
	}
}
