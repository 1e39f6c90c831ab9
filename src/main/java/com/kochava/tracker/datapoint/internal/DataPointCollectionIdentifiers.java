/*
 * Registers the device advertising IDs, the store referrers and the custom identifiers as data
 * points that go only into the data object of Install payloads. Setters store values in the shared
 * map, and a null removes the key. Paired setters store an ID together with its flag. The referrer
 * setters store the payload form that the referrer object builds at the time of the call, not the
 * referrer object itself. isDeviceLimitAdTracking reads the stored Google flag directly from the
 * map.
 */
package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.tracker.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.tracker.store.samsung.referrer.internal.SamsungReferrerApi;

import org.jetbrains.annotations.Contract;

/**
 * The device identifiers and referrers, all in the data of Install.
 */
@AnyThread
public final class DataPointCollectionIdentifiers
	extends DataPointCollection
	implements DataPointCollectionIdentifiersApi
{
	/**
	 * Seventeen keys, each registered with the same settings through install.
	 */
	private DataPointCollectionIdentifiers(@NonNull final DataPointManagerApi manager)
	{
		super(manager,
			install("google_advertising_id"),
			install("google_advertising_id_enabled"),
			install("google_app_set_id"),
			install("google_app_set_id_scope"),
			install("install_referrer"),
			install("amazon_advertising_id"),
			install("amazon_advertising_id_enabled"),
			install("huawei_advertising_id"),
			install("huawei_advertising_id_enabled"),
			install("huawei_referrer"),
			install("samsung_referrer"),
			install("samsung_cloud_advertising_id"),
			install("samsung_cloud_advertising_id_enabled"),
			install("meta_attribution_id"),
			install("meta_referrer"),
			install("app_limit_ad_tracking"),
			install("custom_device_identifiers"));
	}

	@NonNull
	@Contract("_ -> new")
	static DataPointCollectionIdentifiersApi build(@NonNull final DataPointManagerApi manager)
	{
		return new DataPointCollectionIdentifiers(manager);
	}

	/**
	 * Every identifier point is built the same way, so a new key only needs a line in the
	 * constructor.
	 */
	@NonNull
	private static DataPointApi install(@NonNull final String key)
	{
		return DataPoint.buildData(key, true, false, false, PayloadType.Install);
	}
	/**
	 * Synchronized so both calls run under one lock. A payload being filled at the same time sees
	 * either both old values or both new ones, never an ID with a stale flag. A null argument
	 * removes only its own key.
	 */
	@Override
	public synchronized void setGoogleAdvertisingId(@Nullable final String value, @Nullable final Boolean isEnabled)
	{
		set("google_advertising_id", value);
		set("google_advertising_id_enabled", isEnabled);
	}

	/**
	 * Scope is stored as the given Integer. A null scope removes the scope key but keeps the ID.
	 */
	@Override
	public synchronized void setGoogleAppSetId(@Nullable final String value, @Nullable final Integer scope)
	{
		set("google_app_set_id", value);
		set("google_app_set_id_scope", scope);
	}

	/**
	 * buildForPayload runs now, so later changes to the referrer object are not reflected until
	 * this is called again. A null referrer removes the key.
	 */
	@Override
	public void setGoogleReferrer(@Nullable final GoogleReferrerApi googleReferrer)
	{
		set("install_referrer", googleReferrer == null ? null : googleReferrer.buildForPayload());
	}

	@Override
	public synchronized void setAmazonAdvertisingId(@Nullable final String value, @Nullable final Boolean isEnabled)
	{
		set("amazon_advertising_id", value);
		set("amazon_advertising_id_enabled", isEnabled);
	}

	@Override
	public synchronized void setHuaweiAdvertisingId(@Nullable final String value, @Nullable final Boolean isEnabled)
	{
		set("huawei_advertising_id", value);
		set("huawei_advertising_id_enabled", isEnabled);
	}

	@Override
	public void setHuaweiReferrer(@Nullable final HuaweiReferrerApi huaweiReferrer)
	{
		set("huawei_referrer", huaweiReferrer == null ? null : huaweiReferrer.buildForPayload());
	}

	@Override
	public void setSamsungReferrer(@Nullable final SamsungReferrerApi samsungReferrer)
	{
		set("samsung_referrer", samsungReferrer == null ? null : samsungReferrer.buildForPayload());
	}

	@Override
	public synchronized void setSamsungCloudAdvertisingId(@Nullable final String value, @Nullable final Boolean isEnabled)
	{
		set("samsung_cloud_advertising_id", value);
		set("samsung_cloud_advertising_id_enabled", isEnabled);
	}

	@Override
	public void setMetaAttributionId(@Nullable final String value)
	{
		set("meta_attribution_id", value);
	}

	@Override
	public void setMetaReferrer(@Nullable final MetaReferrerApi metaReferrer)
	{
		set("meta_referrer", metaReferrer == null ? null : metaReferrer.buildForPayload());
	}

	/**
	 * A null value removes the key, so nothing is written for it.
	 */
	@Override
	public void setAppLimitAdTracking(@Nullable final Boolean isEnabled)
	{
		set("app_limit_ad_tracking", isEnabled);
	}

	/**
	 * Stored as given. At retrieval it is passed through copy() before it goes into the payload.
	 */
	@Override
	public void setCustomDeviceIdentifiers(@Nullable final JsonObjectApi customDeviceIdentifiers)
	{
		set("custom_device_identifiers", customDeviceIdentifiers);
	}

	/**
	 * Reads only the Google flag. An unset flag (null) or TRUE gives false, and only a stored
	 * FALSE gives true. The Amazon, Huawei and Samsung flags and app_limit_ad_tracking are not
	 * consulted.
	 */
	@Override
	public synchronized boolean isDeviceLimitAdTracking()
	{
		return Boolean.FALSE.equals(values.get("google_advertising_id_enabled"));
	}
}
