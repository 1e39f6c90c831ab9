package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseNetworkingRateLimitApi
{
	/**
	 * @return The sends allowed within the window, 0 for unlimited.
	 */
	int getAttempts();

	long getWindowMillis();

	@NonNull JsonObjectApi toJson();
}
