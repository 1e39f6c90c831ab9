/*
 * Wraps the init JSON sent back by the server and reads each section once, in the constructor,
 * into a private immutable holder. Each holder has defaults for missing fields. Durations arrive
 * as decimal seconds and are stored in milliseconds. The original JSON is kept and returned by
 * toJson. Only the deferred prefetch may be null: every other getter returns a holder, even when
 * its section is missing.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Contract;

import static com.kochava.core.util.internal.TimeUtil.secondsDecimalToMillis;

/**
 * The init answer of the server, each section with its defaults; times are decimal seconds in JSON.
 */
@AnyThread
public final class InitResponse
		implements InitResponseApi
{
	@NonNull
	private final JsonObjectApi json;
	@NonNull
	private final Networking networking;
	@NonNull
	private final General general;
	@NonNull
	private final Privacy privacy;
	@NonNull
	private final Deeplinks deeplinks;
	@NonNull
	private final InstantApps instantApps;
	@NonNull
	private final StoreReferrer googleReferrer;
	@NonNull
	private final StoreReferrer huaweiReferrer;
	@NonNull
	private final MetaReferrer metaReferrer;

	/**
	 * Every section is requested with the true flag, while deferred_prefetch below is requested
	 * with false and checked for null.
	 */
	private InitResponse(@NonNull final JsonObjectApi json)
	{
		this.json = json;
		networking = new Networking(json.getJsonObject("networking", true));
		general = new General(json.getJsonObject("general", true));
		privacy = new Privacy(json.getJsonObject("privacy", true));
		deeplinks = new Deeplinks(json.getJsonObject("deeplinks", true));
		instantApps = new InstantApps(json.getJsonObject("instant_apps", true));
		googleReferrer = new StoreReferrer(json.getJsonObject("google_referrer", true));
		huaweiReferrer = new StoreReferrer(json.getJsonObject("huawei_referrer", true));
		metaReferrer = new MetaReferrer(json.getJsonObject("meta_referrer", true));
	}

	@NonNull
	@Contract(" -> new")
	public static InitResponseApi build()
	{
		// An all-defaults response, read from an empty object.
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
		// Returns the same object passed in, not a copy.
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

	private static final class Networking
			implements InitResponseNetworkingApi
	{
		private final long trackingWaitMillis;
		private final long retryWaitMillis;
		@NonNull
		private final RateLimit rateLimit;

		Networking(@NonNull final JsonObjectApi json)
		{
			// Defaults are 10 s for tracking_wait and 5 s for retry_wait. A value of 2.5 becomes
			// 2500 ms.
			trackingWaitMillis = secondsDecimalToMillis(json.getDouble("tracking_wait", 10));
			retryWaitMillis = secondsDecimalToMillis(json.getDouble("retry_wait", 5));
			rateLimit = new RateLimit(json.getJsonObject("rate_limit", true));
		}

		@Override
		public long getTrackingWaitMillis()
		{
			return trackingWaitMillis;
		}

		@Override
		public long getRetryWaitMillis()
		{
			return retryWaitMillis;
		}

		@Override
		@NonNull
		public InitResponseNetworkingRateLimitApi getRateLimit()
		{
			return rateLimit;
		}
	}

	private static final class RateLimit
			implements InitResponseNetworkingRateLimitApi
	{
		private final int attempts;
		private final long windowMillis;

		RateLimit(@NonNull final JsonObjectApi json)
		{
			// Attempts default to 0. The window defaults to 60 s, which is 60000 ms.
			attempts = json.getInt("attempts", 0);
			windowMillis = secondsDecimalToMillis(json.getDouble("window", 60));
		}

		@Override
		public int getAttempts()
		{
			return attempts;
		}

		@Override
		public long getWindowMillis()
		{
			return windowMillis;
		}
	}

	private static final class General
			implements InitResponseGeneralApi
	{
		private final boolean sdkDisabled;

		General(@NonNull final JsonObjectApi json)
		{
			// false unless the server sends sdk_disabled as true.
			sdkDisabled = json.getBoolean("sdk_disabled", false);
		}

		@Override
		public boolean isSdkDisabled()
		{
			return sdkDisabled;
		}
	}

	private static final class Privacy
			implements InitResponsePrivacyApi
	{
		@NonNull
		private final IntelligentConsent intelligentConsent;
		@NonNull
		private final JsonArrayApi profiles;

		Privacy(@NonNull final JsonObjectApi json)
		{
			intelligentConsent = new IntelligentConsent(json.getJsonObject("intelligent_consent", true));
			// Kept as the JSON array itself, to be read by the caller.
			profiles = json.getJsonArray("profiles", true);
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

	private static final class IntelligentConsent
			implements InitResponsePrivacyIntelligentConsentApi
	{
		private final boolean gdprApplies;

		IntelligentConsent(@NonNull final JsonObjectApi json)
		{
			// false unless the server says GDPR applies.
			gdprApplies = json.getBoolean("gdpr_applies", false);
		}

		@Override
		public boolean isGdprApplies()
		{
			return gdprApplies;
		}
	}

	private static final class Deeplinks
			implements InitResponseDeeplinksApi
	{
		private final long timeoutMinimumMillis;
		private final long timeoutMaximumMillis;
		private final boolean allowDeferred;
		@Nullable
		private final DeferredPrefetch deferredPrefetch;

		Deeplinks(@NonNull final JsonObjectApi json)
		{
			// Defaults are a 0.25 s minimum, which is 250 ms, a 30 s maximum, and deferred
			// deeplinks allowed.
			timeoutMinimumMillis = secondsDecimalToMillis(json.getDouble("timeout_minimum", 0.25));
			timeoutMaximumMillis = secondsDecimalToMillis(json.getDouble("timeout_maximum", 30));
			allowDeferred = json.getBoolean("allow_deferred", true);
			final JsonObjectApi prefetch = json.getJsonObject("deferred_prefetch", false);
			// When there is no deferred_prefetch object, this is null, and getDeferredPrefetch
			// returns null.
			deferredPrefetch = prefetch != null ? new DeferredPrefetch(prefetch) : null;
		}

		@Override
		public long getTimeoutMinimumMillis()
		{
			return timeoutMinimumMillis;
		}

		@Override
		public long getTimeoutMaximumMillis()
		{
			return timeoutMaximumMillis;
		}

		@Override
		public boolean isAllowDeferred()
		{
			return allowDeferred;
		}

		@Override
		@Nullable
		public InitResponseDeeplinksDeferredPrefetchApi getDeferredPrefetch()
		{
			return deferredPrefetch;
		}
	}

	private static final class DeferredPrefetch
			implements InitResponseDeeplinksDeferredPrefetchApi
	{
		private final boolean match;
		@NonNull
		private final JsonObjectApi deeplink;

		DeferredPrefetch(@NonNull final JsonObjectApi json)
		{
			match = json.getBoolean("match", false);
			// Requested with the true flag, so this is the only field of the prefetch with no null
			// check here.
			deeplink = json.getJsonObject("deeplink", true);
		}

		@Override
		@NonNull
		public JsonObjectApi toJson()
		{
			// Builds a new object on each call with only match and deeplink. This is the form
			// DataPointCollectionInstance stores for deeplinks_deferred_prefetch.
			final JsonObjectApi json = JsonObject.build();
			json.setBoolean("match", match);
			json.setJsonObject("deeplink", deeplink);
			return json;
		}

		@Override
		public boolean isMatch()
		{
			return match;
		}

		@Override
		@NonNull
		public JsonObjectApi getDeeplink()
		{
			return deeplink;
		}
	}

	private static final class InstantApps
			implements InitResponseInstantAppsApi
	{
		private final long installDeeplinkWaitMillis;

		InstantApps(@NonNull final JsonObjectApi json)
		{
			// Defaults to 10 s, which is 10000 ms.
			installDeeplinkWaitMillis = secondsDecimalToMillis(json.getDouble("install_deeplink_wait", 10));
		}

		@Override
		public long getInstallDeeplinkWaitMillis()
		{
			return installDeeplinkWaitMillis;
		}
	}

	/**
	 * The Google and Huawei referrer sections, alike.
	 */
	private static final class StoreReferrer
			implements InitResponseGoogleReferrerApi, InitResponseHuaweiReferrerApi
	{
		/**
		 * Google and Huawei use one holder, so both sections share the same keys and defaults.
		 */
		private final boolean enabled;
		private final int retries;
		private final long retryWaitMillis;
		private final long timeoutMillis;

		StoreReferrer(@NonNull final JsonObjectApi json)
		{
			// Defaults: enabled, 1 retry, 1 s between retries and a 10 s timeout.
			enabled = json.getBoolean("enabled", true);
			retries = json.getInt("retries", 1);
			retryWaitMillis = secondsDecimalToMillis(json.getDouble("retry_wait", 1));
			timeoutMillis = secondsDecimalToMillis(json.getDouble("timeout", 10));
		}

		@Override
		public boolean isEnabled()
		{
			return enabled;
		}

		@Override
		public int getRetries()
		{
			return retries;
		}

		@Override
		public long getRetryWaitMillis()
		{
			return retryWaitMillis;
		}

		@Override
		public long getTimeoutMillis()
		{
			return timeoutMillis;
		}
	}

	private static final class MetaReferrer
			implements InitResponseMetaReferrerApi
	{
		private final boolean enabled;
		@NonNull
		private final List<String> sources;
		@NonNull
		private final String appId;

		MetaReferrer(@NonNull final JsonObjectApi json)
		{
			enabled = json.getBoolean("enabled", true);
			// The sources array is turned into strings, and Arrays.asList wraps them in a
			// fixed-size list that cannot grow or shrink.
			sources = Arrays.asList(ObjectUtil.jsonArrayToStringArray(json.getJsonArray("sources", true)));
			// Defaults to an empty string when app_id is missing.
			appId = json.getString("app_id", "");
		}

		@Override
		public boolean isEnabled()
		{
			return enabled;
		}

		@Override
		@NonNull
		public List<String> getSources()
		{
			return sources;
		}

		@Override
		@NonNull
		public String getAppId()
		{
			return appId;
		}
	}
}
