package com.kochava.tracker.payload.internal;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.tracker.job.internal.JobParams;

/**
 * Sends the head of a payload queue for the queue jobs.
 */
@AnyThread
public final class JobPayloadQueueUtil
{
	private JobPayloadQueueUtil()
	{
	}

	/**
	 * @return (whether a send was attempted, the job result).
	 */
	@WorkerThread
	@NonNull
	public static Pair<Boolean, JobResultApi<Void>> sendPayload(
		@NonNull final ClassLoggerApi logger,
		final int attemptCount,
		@NonNull final JobParams params,
		@NonNull final PayloadQueueApi queue)
	{
		final PayloadApi payload = queue.get();
		if (payload == null) {
			logger.trace("Queue is empty");
			return new Pair<>(false, JobResult.<Void>buildComplete());
		}
		if (params.profile.init().getResponse().getGeneral().isSdkDisabled()
			|| !params.dataPointManager.isPayloadAllowed(payload.getPayloadType())) {
			logger.trace("SDK disabled or payload denied, dropping " + payload.getPayloadType().key);
			queue.remove();
			return new Pair<>(false, JobResult.<Void>buildComplete());
		}
		params.rateLimit.attempt();
		if (payload.send(attemptCount) != null) {
			logger.trace("Sent " + payload.getPayloadType().key);
			queue.remove();
			return new Pair<>(true, JobResult.<Void>buildComplete());
		}
		final long retryWaitMillis = params.profile.init().getResponse().getNetworking().getRetryWaitMillis();
		logger.trace("Send failed, retrying in " + retryWaitMillis + " ms");
		return new Pair<>(true, JobResult.<Void>buildGoDelay(retryWaitMillis));
	}
}
