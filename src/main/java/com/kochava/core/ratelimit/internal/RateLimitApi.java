package com.kochava.core.ratelimit.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface RateLimitApi
{
	/**
	 * @param attempts The sends allowed within the window, 0 for unlimited.
	 */
	void configure(int attempts, long windowMillis);

	/**
	 * True whenever attempts is 0, whatever the window.
	 */
	boolean isRateUnlimited();

	/**
	 * Records one send when the status allows it, in one step with the check.
	 *
	 * @return The status before the send.
	 */
	@NonNull RateLimitAttemptApi attempt();

	/**
	 * Checks the limit without recording a send.
	 */
	@NonNull RateLimitAttemptApi status();
}
