/*
 * Networking waits in milliseconds, plus the send rate limit; JobPayloadQueueUtil.retry delays by
 * the retry wait after a failed send.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface InitResponseNetworkingApi
{
	long getTrackingWaitMillis();

	long getRetryWaitMillis();

	@NonNull InitResponseNetworkingRateLimitApi getRateLimit();
}
