/*
 * Immutable result of one rate limit check: whether a send may go now, and the wait in
 * milliseconds otherwise.
 */
package com.kochava.core.ratelimit.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * An attempt is always allowed after the delay.
 */
@AnyThread
public final class RateLimitAttempt implements RateLimitAttemptApi
{
	private final boolean attemptAllowed;
	/**
	 * RateLimit passes 0 when allowed, and otherwise the time until the oldest recorded send
	 * leaves the window, clamped at 0.
	 */
	private final long attemptDelayMillis;

	private RateLimitAttempt(final boolean attemptAllowed, final long attemptDelayMillis)
	{
		this.attemptAllowed = attemptAllowed;
		this.attemptDelayMillis = attemptDelayMillis;
	}

	@NonNull
	public static RateLimitAttemptApi build(final boolean attemptAllowed, final long attemptDelayMillis)
	{
		return new RateLimitAttempt(attemptAllowed, attemptDelayMillis);
	}

	@Override
	public boolean isAttemptAllowed()
	{
		return attemptAllowed;
	}

	@Override
	public boolean isAttemptAfterDelayAllowed()
	{
		// Constant, whatever the delay or the allowed flag.
		return true;
	}

	@Override
	public long getAttemptDelayMillis()
	{
		return attemptDelayMillis;
	}
}
