/*
 * One-shot job on the IO queue that first reuses an attribution already stored, then skips sending
 * when the payload type is denied, and otherwise defers to the shared attempt, send and retry
 * helpers, counting sends across retries. Whatever result completes the job is written to the
 * install profile in doPostAction, and its public form is posted to the listener on the UI thread.
 * It waits on post-install readiness, the sleep group and the rate limit dependency, as listed in
 * the constructor.
 */
package com.kochava.tracker.attribution.internal;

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
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.attribution.RetrievedInstallAttributionListener;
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
 * Retrieves the install attribution once and tells the listener on the UI thread.
 */
@AnyThread
public final class JobRetrieveInstallAttribution
	extends Job<InstallAttributionResponseApi>
{
	@NonNull
	public static final String id = Jobs.JobRetrieveInstallAttribution;

	@NonNull
	private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

	@NonNull
	private final RetrievedInstallAttributionListener listener;

	/**
	 * Send number passed with each send; reset to 1 before each run and raised after each failed
	 * send, so the third send of a run carries 3.
	 */
	private int attemptCount = 1;

	private JobRetrieveInstallAttribution(@NonNull final RetrievedInstallAttributionListener listener)
	{
		super(
			id,
			Arrays.asList(Jobs.DependencyPostInstallReady, Jobs.JobGroupSleep, Jobs.DependencyRateLimit),
			JobType.OneShot,
			TaskQueue.IO,
			classLogger);
		this.listener = listener;
	}

	@NonNull
	@Contract("_ -> new")
	public static JobApi build(@NonNull final RetrievedInstallAttributionListener listener)
	{
		return new JobRetrieveInstallAttribution(listener);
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
		// Never complete up front; doAction checks the stored attribution itself, so a result
		// already retrieved still completes through doAction and reaches the listener.
		return false;
	}

	@WorkerThread
	@Override
	protected void doPreAction(@NonNull final JobParams params)
	{
		attemptCount = 1;
	}

	@WorkerThread
	@Override
	protected @NonNull JobResultApi<InstallAttributionResponseApi> doAction(
		@NonNull final JobParams params,
		@NonNull final JobAction triggerAction)
	{
		final InstallAttributionResponseApi stored = params.profile.install().getAttribution();
		// An answer from an earlier run or start is reused without a send.
		if (stored.isRetrieved()) {
			classLogger.trace("Already retrieved, using the stored install attribution");
			return JobResult.buildCompleteWithData(stored);
		}

		if (JobPayloadQueueUtil.isDenied(params, PayloadType.GetAttribution)) {
			classLogger.trace("SDK disabled or attribution denied, not retrieving");
			// Completes with the stored, not retrieved, response, so the listener still hears back
			// and a later run tries again.
			return JobResult.buildCompleteWithData(stored);
		}
		final JobResultApi<InstallAttributionResponseApi> held = JobPayloadQueueUtil.attempt(classLogger, params);
		// A non-null result from attempt holds back the send and becomes this run's result.
		if (held != null) {
			return held;
		}
		final JsonObjectApi answer = JobPayloadQueueUtil.send(params, PayloadType.GetAttribution, attemptCount);
		// A null answer means the send failed; a non-null one is kept whole as the retrieved
		// response.
		if (answer != null) {
			return JobResult.buildCompleteWithData(InstallAttributionResponse.buildRetrieved(answer));
		}
		attemptCount++;
		// The count goes up before the retry result is returned, so the next send carries the next
		// number.
		return JobPayloadQueueUtil.retry(classLogger, params);
	}

	@WorkerThread
	@Override
	protected void doPostAction(
		@NonNull final JobParams params,
		@Nullable final InstallAttributionResponseApi data,
		final boolean completed,
		final boolean timedOut)
	{
		if (data == null) {
			// No data means nothing to store and the listener is not called.
			return;
		}
		// Stored before the listener is posted; a retrieved response written here sends later runs
		// down the stored branch in doAction.
		params.profile.install().setAttribution(data);
		// The listener runs on the main thread through the task manager, and any throwable it
		// raises goes to that manager's handlers.
		params.instanceState.getTaskManager().runOnUiThread(() -> listener.onRetrievedInstallAttribution(data.getResult()));
	}
}
