/*
 * Declares the install part of the profile: when the install was sent and whether it was sent
 * locally, the attribution response, the Google, Huawei and Meta referrer results, and an instant
 * app deeplink. The referrer getters may return null, but their setters take only non-null values.
 * The attribution getter is declared non-null.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.tracker.attribution.internal.InstallAttributionResponseApi;
import com.kochava.tracker.deeplinks.internal.InstantAppDeeplinkApi;
import com.kochava.tracker.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.tracker.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrerApi;

@AnyThread
public interface ProfileInstallApi extends ProfileSubApi
{
	long getSentTimeMillis();

	void setSentTimeMillis(long sentTimeMillis);

	boolean isSent();

	boolean isSentLocally();

	void setSentLocally(boolean sentLocally);

	@NonNull InstallAttributionResponseApi getAttribution();

	void setAttribution(@NonNull InstallAttributionResponseApi attribution);

	@Nullable GoogleReferrerApi getGoogleReferrer();

	void setGoogleReferrer(@NonNull GoogleReferrerApi googleReferrer);

	@Nullable HuaweiReferrerApi getHuaweiReferrer();

	void setHuaweiReferrer(@NonNull HuaweiReferrerApi huaweiReferrer);

	@Nullable MetaReferrerApi getMetaReferrer();

	void setMetaReferrer(@NonNull MetaReferrerApi metaReferrer);

	/**
	 * Has no setter here, so callers of this interface can only read the instant app deeplink.
	 */
	@Nullable InstantAppDeeplinkApi getInstantAppDeeplink();
}
