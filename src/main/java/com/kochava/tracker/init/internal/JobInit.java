/*
 * Job that sends the init payload and stores the server's answer in the profile. isActionComplete
 * skips the run once the profile holds this launch's answer. doAction first asks the rate limit
 * for a slot, then builds, fills and posts a new init payload. An answer ends the run with that
 * JSON as data; a failure raises the attempt count and returns a delay of the stored retry wait.
 * doPostAction then parses the answer into the profile and applies its settings to the instance
 * state, data points, privacy profiles and rate limit.
 */
package com.kochava.tracker.init.internal;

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
import com.kochava.core.json.internal.JsonObjectApi;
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
 * Sends the init payload once per launch and applies the answer.
 */
@AnyThread
public final class JobInit
	extends Job<JsonObjectApi>
{
	@NonNull
	public static final String id = Jobs.JobInit;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * Sent as attempt_count on each try. It starts at 1, is reset before each run and rises only
	 * after a failed send, so the third try of a run sends 3; a rate-limit hold leaves it
	 * unchanged.
	 */
	@VisibleForTesting
	public int attemptCount = 1;

	private JobInit()
	{
		// Depends on the sleep group and the rate-limit dependency; persistent job on the IO task
		// queue.
		super(id, Arrays.asList(Jobs.JobGroupSleep, Jobs.DependencyRateLimit), JobType.Persistent, TaskQueue.IO, classLogger);
	}

	@NonNull
	@Contract(" -> new")
	public static JobApi build()
	{
		return new JobInit();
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
		// Completion is read from the profile's init state, not from fields of this job, so a new
		// instance still skips when the profile already has this launch's answer.
		return params.profile.init().isReceivedThisLaunch();
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
		// The same instance can run more than once, so each run starts counting attempts at 1
		// again.
		attemptCount = 1;
	}

	@WorkerThread
	@Override
	protected @NonNull JobResultApi<JsonObjectApi> doAction(
		@NonNull final JobParams params,
		@NonNull final JobAction triggerAction)
	{
		// A non-null result means the rate limit held the send; returning that delay first leaves
		// the sent time and the attempt count untouched.
		final JobResultApi<JsonObjectApi> held = JobPayloadQueueUtil.attempt(classLogger, params);
		if (held != null) {
			return held;
		}
		// The sent time is stamped before the network call, so it is recorded even when the send
		// then fails.
		params.profile.init().setSentTimeMillis(TimeUtil.currentTimeMillis());
		// Builds a fresh init payload, fills it with data points and posts it; null means a status
		// other than 200 or an exception.
		final JsonObjectApi answer = JobPayloadQueueUtil.send(params, PayloadType.Init, attemptCount);
		if (answer != null) {
			// The answer JSON becomes the data handed to doPostAction.
			return JobResult.buildCompleteWithData(answer);
		}
		// Raised only after a real failed send; for example, after the first failure the next try
		// sends attempt_count 2.
		attemptCount++;
		// The delay is the retry wait of the init answer already stored in the profile, because
		// this run's answer never arrived.
		return JobPayloadQueueUtil.retry(classLogger, params);
	}

	@WorkerThread
	@Override
	protected void doPostAction(
		@NonNull final JobParams params,
		@Nullable final JsonObjectApi data,
		final boolean completed,
		final boolean timedOut)
	{
		// Only a completed run with an answer changes the profile; otherwise the stored response
		// stays as it was.
		if (!completed || data == null) {
			return;
		}

		// The parsed answer and its received time are saved first, then applySettings runs with
		// the instance state, data point manager, privacy profile manager and rate limit.
		params.profile.init().setResponse(InitResponse.buildWithJson(data));
		params.profile.init().setReceivedTimeMillis(TimeUtil.currentTimeMillis());
		params.profile.applySettings(params.instanceState, params.dataPointManager, params.privacyProfileManager, params.rateLimit);
	}
}
