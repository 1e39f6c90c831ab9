/*
 * Caches the install state in memory and mirrors each value into the shared profile prefs under
 * keys starting "install.". That state is the send time, a local sent flag, the attribution answer
 * and up to three store referrers. loadProfile replaces every field from prefs, the setters update
 * memory and prefs together under the object's lock, and clear resets both.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.tracker.attribution.internal.InstallAttributionResponse;
import com.kochava.tracker.attribution.internal.InstallAttributionResponseApi;
import com.kochava.tracker.deeplinks.internal.InstantAppDeeplinkApi;
import com.kochava.tracker.store.google.referrer.internal.GoogleReferrer;
import com.kochava.tracker.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.tracker.store.huawei.referrer.internal.HuaweiReferrer;
import com.kochava.tracker.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrer;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrerApi;

@AnyThread
final class ProfileInstall
		extends ProfileBase
		implements ProfileInstallApi
{
	/**
	 * 0 means not sent; isSent reads this value instead of keeping a separate flag.
	 */
	private long sentTimeMillis = 0;
	/**
	 * Kept apart from the send time and changed only by its own setter or by clear.
	 */
	private boolean sentLocally = false;
	@NonNull
	private InstallAttributionResponseApi attribution = InstallAttributionResponse.build();
	/**
	 * Null means no referrer is stored; applySettings passes these to the data points as they are,
	 * null included.
	 */
	@Nullable
	private GoogleReferrerApi googleReferrer = null;
	@Nullable
	private HuaweiReferrerApi huaweiReferrer = null;
	@Nullable
	private MetaReferrerApi metaReferrer = null;

	ProfileInstall(@NonNull final StoragePrefsApi storagePrefs)
	{
		super(storagePrefs);
	}

	@WorkerThread
	@Override
	protected synchronized void loadProfile()
	{
		sentTimeMillis = storagePrefs.getLong("install.sent_time_millis", 0);
		sentLocally = storagePrefs.getBoolean("install.sent_locally", false);
		final JsonObjectApi storedAttribution = storagePrefs.getJsonObject("install.attribution", false);
		// A missing attribution falls back to a default-built response, so getAttribution never
		// returns null.
		attribution = storedAttribution != null ? InstallAttributionResponse.buildWithJson(storedAttribution) : InstallAttributionResponse.build();
		final JsonObjectApi storedGoogle = storagePrefs.getJsonObject("install.google_referrer", false);
		// A missing referrer stays null instead, unlike attribution.
		googleReferrer = storedGoogle != null ? GoogleReferrer.buildWithJson(storedGoogle) : null;
		final JsonObjectApi storedHuawei = storagePrefs.getJsonObject("install.huawei_referrer", false);
		huaweiReferrer = storedHuawei != null ? HuaweiReferrer.buildWithJson(storedHuawei) : null;
		final JsonObjectApi storedMeta = storagePrefs.getJsonObject("install.meta_referrer", false);
		metaReferrer = storedMeta != null ? MetaReferrer.buildWithJson(storedMeta) : null;
	}

	@Override
	protected synchronized void shutdownProfile(final boolean deleteData)
	{
		if (deleteData) {
			// Only a delete resets state; a plain shutdown keeps both memory and prefs.
			clear();
		}
	}

	/**
	 * Resets every value and removes the stored ones.
	 */
	synchronized void clear()
	{
		sentTimeMillis = 0;
		sentLocally = false;
		attribution = InstallAttributionResponse.build();
		googleReferrer = null;
		huaweiReferrer = null;
		metaReferrer = null;
		// These names must match the keys the setters write, or a cleared value would return on
		// the next load.
		for (final String key : new String[] {"sent_time_millis", "sent_locally", "attribution",
				"google_referrer", "huawei_referrer", "meta_referrer"}) {
			storagePrefs.remove("install." + key);
		}
	}

	@Override
	public synchronized long getSentTimeMillis()
	{
		return sentTimeMillis;
	}

	@Override
	public synchronized void setSentTimeMillis(final long sentTimeMillis)
	{
		this.sentTimeMillis = sentTimeMillis;
		storagePrefs.setLong("install.sent_time_millis", sentTimeMillis);
	}

	@Override
	public synchronized boolean isSent()
	{
		// Example: the 0 left by clear gives false, and any positive time, such as 1200, gives
		// true; a negative time also reads as not sent.
		return sentTimeMillis > 0;
	}

	@Override
	public synchronized boolean isSentLocally()
	{
		return sentLocally;
	}

	@Override
	public synchronized void setSentLocally(final boolean sentLocally)
	{
		this.sentLocally = sentLocally;
		storagePrefs.setBoolean("install.sent_locally", sentLocally);
	}

	@Override
	@NonNull
	public synchronized InstallAttributionResponseApi getAttribution()
	{
		return attribution;
	}

	@Override
	public synchronized void setAttribution(@NonNull final InstallAttributionResponseApi attribution)
	{
		this.attribution = attribution;
		storagePrefs.setJsonObject("install.attribution", attribution.toJson());
	}

	@Override
	@Nullable
	public synchronized GoogleReferrerApi getGoogleReferrer()
	{
		return googleReferrer;
	}

	@Override
	public synchronized void setGoogleReferrer(@NonNull final GoogleReferrerApi googleReferrer)
	{
		// The referrer setters take only non-null values, so clear is the only way back to null.
		this.googleReferrer = googleReferrer;
		storagePrefs.setJsonObject("install.google_referrer", googleReferrer.toJson());
	}

	@Override
	@Nullable
	public synchronized HuaweiReferrerApi getHuaweiReferrer()
	{
		return huaweiReferrer;
	}

	@Override
	public synchronized void setHuaweiReferrer(@NonNull final HuaweiReferrerApi huaweiReferrer)
	{
		this.huaweiReferrer = huaweiReferrer;
		storagePrefs.setJsonObject("install.huawei_referrer", huaweiReferrer.toJson());
	}

	@Override
	@Nullable
	public synchronized MetaReferrerApi getMetaReferrer()
	{
		return metaReferrer;
	}

	@Override
	public synchronized void setMetaReferrer(@NonNull final MetaReferrerApi metaReferrer)
	{
		this.metaReferrer = metaReferrer;
		storagePrefs.setJsonObject("install.meta_referrer", metaReferrer.toJson());
	}

	@Override
	@Nullable
	public InstantAppDeeplinkApi getInstantAppDeeplink()
	{
		return null;
	}
}
