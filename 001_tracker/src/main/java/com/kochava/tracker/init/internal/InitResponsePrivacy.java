package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponsePrivacy
		implements InitResponsePrivacyApi
{
	@NonNull
	private final InitResponsePrivacyIntelligentConsentApi intelligentConsent;
	@NonNull
	private final JsonArrayApi profiles;

	private InitResponsePrivacy(@NonNull final JsonObjectApi json)
	{
		intelligentConsent = InitResponsePrivacyIntelligentConsent.buildWithJson(json.getJsonObject("intelligent_consent", true));
		profiles = json.getJsonArray("profiles", true);
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponsePrivacyApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponsePrivacy(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setJsonObject("intelligent_consent", intelligentConsent.toJson());
		json.setJsonArray("profiles", profiles);
		return json;
	}

	@Override
	@NonNull
	public InitResponsePrivacyIntelligentConsentApi getIntelligentConsent()
	{
		return intelligentConsent;
	}

	@Override
	@NonNull
	public JsonArrayApi getProfiles()
	{
		return profiles;
	}
}
