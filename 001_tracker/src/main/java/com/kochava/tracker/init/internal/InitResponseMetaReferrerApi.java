package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.List;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseMetaReferrerApi
{
	boolean isEnabled();

	@NonNull List<String> getSources();

	@NonNull String getAppId();

	@NonNull JsonObjectApi toJson();
}
