/*
 * Read side of a rate limit check, as returned by attempt and status.
 */
package com.kochava.core.ratelimit.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface RateLimitAttemptApi
{
	boolean isAttemptAllowed();

	boolean isAttemptAfterDelayAllowed();

	long getAttemptDelayMillis();
}
