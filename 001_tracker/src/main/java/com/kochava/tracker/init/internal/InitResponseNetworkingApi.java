package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseNetworkingApi
{
	long getTrackingWaitMillis();

	long getRetryWaitMillis();

	@NonNull InitResponseNetworkingRateLimitApi getRateLimit();

	@NonNull JsonObjectApi toJson();
}
