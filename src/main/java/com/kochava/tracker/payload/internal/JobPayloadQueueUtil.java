package com.kochava.tracker.payload.internal;

import android.util.Pair;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.job.internal.JobResult;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.ratelimit.internal.RateLimitAttemptApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.job.internal.JobParams;

/**
 * Sends payloads for the jobs: the head of a payload queue, or a new one of a type.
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
		// The head is only read here, not removed. It stays queued until it is sent or dropped, so
		// an interrupted send leaves it for the next run.
		final PayloadApi payload = queue.get();
		if (payload == null) {
			logger.trace("Queue is empty");
			return new Pair<>(false, JobResult.<Void>buildComplete());
		}
		// A denied payload is removed without being sent and uses no rate-limit attempt. The job
		// completes so the next head can be tried.
		if (isDenied(params, payload.getPayloadType())) {
			logger.trace("SDK disabled or payload denied, dropping " + payload.getPayloadType().key);
			queue.remove();
			return new Pair<>(false, JobResult.<Void>buildComplete());
		}
		// The rate limit is checked only after the deny check, so dropped payloads never use up
		// attempts. A held payload stays at the head.
		final JobResultApi<Void> held = attempt(logger, params);
		if (held != null) {
			return new Pair<>(false, held);
		}
		// The payload is removed only on success. On failure it stays at the head and the job
		// waits for the init response's retry wait.
		if (payload.send(attemptCount) != null) {
			logger.trace("Sent " + payload.getPayloadType().key);
			queue.remove();
			return new Pair<>(true, JobResult.<Void>buildComplete());
		}
		return new Pair<>(true, retry(logger, params));
	}

	/**
	 * @return True when the SDK is disabled or the type is denied.
	 */
	@WorkerThread
	public static boolean isDenied(@NonNull final JobParams params, @NonNull final PayloadType type)
	{
		// The init response is read from the profile on every call, so a newer response takes
		// effect on the next send.
		return params.profile.init().getResponse().getGeneral().isSdkDisabled() || !params.dataPointManager.isPayloadAllowed(type);
	}

	/**
	 * Records a send when the rate limit allows one; else it is held, not counted as an attempt.
	 *
	 * @return Null when recorded, else a delay until the rate limit allows it.
	 */
	@Nullable
	public static <T> JobResultApi<T> attempt(@NonNull final ClassLoggerApi logger, @NonNull final JobParams params)
	{
		final RateLimitAttemptApi attempt = params.rateLimit.attempt();
		if (attempt.isAttemptAllowed()) {
			return null;
		}
		logger.trace("Rate limited, sending in " + TimeUtil.millisToSecondsDecimal(attempt.getAttemptDelayMillis()) + " seconds");
		return JobResult.buildGoDelay(attempt.getAttemptDelayMillis());
	}

	/**
	 * Sends a new payload of the type, filled, once its attempt is recorded.
	 *
	 * @return The answer, or null when the send failed.
	 */
	@WorkerThread
	@Nullable
	public static JsonObjectApi send(@NonNull final JobParams params, @NonNull final PayloadType type, final int attemptCount)
	{
		// Nothing here checks the deny list or the rate limit, and nothing is queued. Callers do
		// those steps first.
		final PayloadApi payload = Payload.build(type);
		params.dataPointManager.fillPayload(params.instanceState.getContext(), payload);
		return payload.send(attemptCount);
	}

	/**
	 * @return A delay of the init response's retry wait.
	 */
	@NonNull
	public static <T> JobResultApi<T> retry(@NonNull final ClassLoggerApi logger, @NonNull final JobParams params)
	{
		final long retryWaitMillis = params.profile.init().getResponse().getNetworking().getRetryWaitMillis();
		logger.trace("Send failed, retrying in " + TimeUtil.millisToSecondsDecimal(retryWaitMillis) + " seconds");
		return JobResult.buildGoDelay(retryWaitMillis);
	}
}
