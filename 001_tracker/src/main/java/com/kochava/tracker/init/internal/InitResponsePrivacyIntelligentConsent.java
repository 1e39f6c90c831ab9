package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponsePrivacyIntelligentConsent
		implements InitResponsePrivacyIntelligentConsentApi
{
	private final boolean gdprApplies;

	private InitResponsePrivacyIntelligentConsent(@NonNull final JsonObjectApi json)
	{
		gdprApplies = json.getBoolean("gdpr_applies", false);
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponsePrivacyIntelligentConsentApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponsePrivacyIntelligentConsent(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("gdpr_applies", gdprApplies);
		return json;
	}

	@Override
	public boolean isGdprApplies()
	{
		return gdprApplies;
	}
}
