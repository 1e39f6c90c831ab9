package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;

@AnyThread
public interface InitResponsePrivacyApi
{
	/**
	 * Never null; gdpr_applies falls back to false when the section is missing.
	 */
	@NonNull InitResponsePrivacyIntelligentConsentApi getIntelligentConsent();

	/**
	 * @return The init privacy profiles, each a JSON object for PrivacyProfile.buildWithJson.
	 */
	@NonNull JsonArrayApi getProfiles();
}
