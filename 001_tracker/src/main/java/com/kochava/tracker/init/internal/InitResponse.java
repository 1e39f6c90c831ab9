package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;

/**
 * The init answer of the server, each section with its defaults.
 */
@AnyThread
public final class InitResponse
		implements InitResponseApi
{
	@NonNull
	private final InitResponseNetworkingApi networking;
	@NonNull
	private final InitResponseGeneralApi general;
	@NonNull
	private final InitResponsePrivacyApi privacy;
	@NonNull
	private final InitResponseDeeplinksApi deeplinks;
	@NonNull
	private final InitResponseInstantAppsApi instantApps;
	@NonNull
	private final InitResponseGoogleReferrerApi googleReferrer;
	@NonNull
	private final InitResponseHuaweiReferrerApi huaweiReferrer;
	@NonNull
	private final InitResponseMetaReferrerApi metaReferrer;

	private InitResponse(@NonNull final JsonObjectApi json)
	{
		networking = InitResponseNetworking.buildWithJson(json.getJsonObject("networking", true));
		general = InitResponseGeneral.buildWithJson(json.getJsonObject("general", true));
		privacy = InitResponsePrivacy.buildWithJson(json.getJsonObject("privacy", true));
		deeplinks = InitResponseDeeplinks.buildWithJson(json.getJsonObject("deeplinks", true));
		instantApps = InitResponseInstantApps.buildWithJson(json.getJsonObject("instant_apps", true));
		googleReferrer = InitResponseGoogleReferrer.buildWithJson(json.getJsonObject("google_referrer", true));
		huaweiReferrer = InitResponseHuaweiReferrer.buildWithJson(json.getJsonObject("huawei_referrer", true));
		metaReferrer = InitResponseMetaReferrer.buildWithJson(json.getJsonObject("meta_referrer", true));
	}

	@NonNull
	@Contract(" -> new")
	public static InitResponseApi build()
	{
		return new InitResponse(JsonObject.build());
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponse(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setJsonObject("networking", networking.toJson());
		json.setJsonObject("general", general.toJson());
		json.setJsonObject("privacy", privacy.toJson());
		json.setJsonObject("deeplinks", deeplinks.toJson());
		json.setJsonObject("instant_apps", instantApps.toJson());
		json.setJsonObject("google_referrer", googleReferrer.toJson());
		json.setJsonObject("huawei_referrer", huaweiReferrer.toJson());
		json.setJsonObject("meta_referrer", metaReferrer.toJson());
		return json;
	}

	@Override
	@NonNull
	public InitResponseNetworkingApi getNetworking()
	{
		return networking;
	}

	@Override
	@NonNull
	public InitResponseGeneralApi getGeneral()
	{
		return general;
	}

	@Override
	@NonNull
	public InitResponsePrivacyApi getPrivacy()
	{
		return privacy;
	}

	@Override
	@NonNull
	public InitResponseDeeplinksApi getDeeplinks()
	{
		return deeplinks;
	}

	@Override
	@NonNull
	public InitResponseInstantAppsApi getInstantApps()
	{
		return instantApps;
	}

	@Override
	@NonNull
	public InitResponseGoogleReferrerApi getGoogleReferrer()
	{
		return googleReferrer;
	}

	@Override
	@NonNull
	public InitResponseHuaweiReferrerApi getHuaweiReferrer()
	{
		return huaweiReferrer;
	}

	@Override
	@NonNull
	public InitResponseMetaReferrerApi getMetaReferrer()
	{
		return metaReferrer;
	}
}
