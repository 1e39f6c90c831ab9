package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseDeeplinksApi
{
	long getTimeoutMinimumMillis();

	long getTimeoutMaximumMillis();

	boolean isAllowDeferred();

	@Nullable InitResponseDeeplinksDeferredPrefetchApi getDeferredPrefetch();

	@NonNull JsonObjectApi toJson();
}
