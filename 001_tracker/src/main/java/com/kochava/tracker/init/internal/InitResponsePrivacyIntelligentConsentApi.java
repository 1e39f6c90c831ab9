package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponsePrivacyIntelligentConsentApi
{
	boolean isGdprApplies();

	@NonNull JsonObjectApi toJson();
}
