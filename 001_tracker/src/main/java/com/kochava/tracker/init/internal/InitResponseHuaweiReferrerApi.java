package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseHuaweiReferrerApi
{
	boolean isEnabled();

	int getRetries();

	long getRetryWaitMillis();

	long getTimeoutMillis();

	@NonNull JsonObjectApi toJson();
}
