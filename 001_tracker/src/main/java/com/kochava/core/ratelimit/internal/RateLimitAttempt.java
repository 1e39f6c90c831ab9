package com.kochava.core.ratelimit.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class RateLimitAttempt implements RateLimitAttemptApi
{
	private final boolean attemptAllowed;
	private final boolean attemptAfterDelayAllowed;
	private final long attemptDelayMillis;

	private RateLimitAttempt(final boolean attemptAllowed, final boolean attemptAfterDelayAllowed, final long attemptDelayMillis)
	{
		this.attemptAllowed = attemptAllowed;
		this.attemptAfterDelayAllowed = attemptAfterDelayAllowed;
		this.attemptDelayMillis = attemptDelayMillis;
	}

	@NonNull
	public static RateLimitAttemptApi build(final boolean attemptAllowed, final boolean attemptAfterDelayAllowed, final long attemptDelayMillis)
	{
		return new RateLimitAttempt(attemptAllowed, attemptAfterDelayAllowed, attemptDelayMillis);
	}

	@Override
	public boolean isAttemptAllowed()
	{
		return attemptAllowed;
	}

	@Override
	public boolean isAttemptAfterDelayAllowed()
	{
		return attemptAfterDelayAllowed;
	}

	@Override
	public long getAttemptDelayMillis()
	{
		return attemptDelayMillis;
	}
}
