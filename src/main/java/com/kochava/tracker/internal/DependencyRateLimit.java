/*
 * Gates jobs on the rate limiter shared through JobParams. It always starts out met, and each
 * update asks the limiter. The result is met when the limiter is unlimited or an attempt is
 * allowed now. It is not met with the limiter's delay when an attempt will be allowed later, and
 * plain not met otherwise.
 */
package com.kochava.tracker.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.ratelimit.internal.RateLimitAttemptApi;
import com.kochava.tracker.job.internal.Dependency;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

/**
 * Rate limit
 */
@AnyThread
public final class DependencyRateLimit
		extends
		Dependency
{
	@NonNull public static final String id = Jobs.DependencyRateLimit;

	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Tracker", id);

	/**
	 * Build.
	 *
	 * @return A dependency.
	 */
	public static @NonNull DependencyApi build()
	{
		return new DependencyRateLimit();
	}

	private DependencyRateLimit()
	{
		super(id, logger);
	}

	@Override
	protected @NonNull DependencyConfigApi initialize(@NonNull final JobParams params)
	{
		// Starts met; the limiter is only consulted on update.
		return DependencyConfig.buildDefaultMet();
	}

	@Override
	protected @NonNull DependencyResultApi update(@NonNull final JobParams params)
	{
		// An unlimited limiter returns met before status() is read.
		if (params.rateLimit.isRateUnlimited()) {
			return DependencyResult.buildMet();
		}

		final RateLimitAttemptApi attempt = params.rateLimit.status();

		// Met if an attempt is allowed.
		// Not met, with delay.
		// Not met.
		if (!attempt.isAttemptAllowed()) {
			if (attempt.isAttemptAfterDelayAllowed()) {
				// For example, if status reports no attempt now but allows one after 1500 ms, the
				// result carries 1500 so the caller knows when to check again.
				return DependencyResult.buildNotMetWithDelay(attempt.getAttemptDelayMillis());
			} else {
				return DependencyResult.buildNotMet();
			}
		} else {
			return DependencyResult.buildMet();
		}
	}
}
