package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.store.google.referrer.internal.GoogleReferrerApi;
import com.kochava.tracker.store.huawei.referrer.internal.HuaweiReferrerApi;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrerApi;
import com.kochava.tracker.store.samsung.referrer.internal.SamsungReferrerApi;

/**
 * Adds setters for identifiers and install referrers that are supplied from outside rather than
 * collected by retrieveDataPoints. Every setter accepts null. isEnabled is a boxed Boolean and
 * scope a boxed Integer, so null is a third state distinct from true, false or any number. Callers
 * must not unbox these values without a null check. isDeviceLimitAdTracking, by contrast, returns
 * a primitive boolean, so it has no unknown state.
 */
@AnyThread
public interface DataPointCollectionIdentifiersApi
        extends DataPointCollectionApi
{
    /**
     * @param value     A {@link String} value.
     * @param isEnabled A {@link Boolean} value.
     */
    void setGoogleAdvertisingId(
            @Nullable String value,
            @Nullable Boolean isEnabled);

    /**
     * @param value A {@link String} value.
     * @param scope A {@link Integer} value.
     */
    void setGoogleAppSetId(
            @Nullable String value,
            @Nullable Integer scope);

    /**
     * @param googleReferrer A {@link GoogleReferrerApi} value.
     */
    void setGoogleReferrer(@Nullable GoogleReferrerApi googleReferrer);

    /**
     * @param value     A {@link String} value.
     * @param isEnabled A {@link Boolean} value.
     */
    void setAmazonAdvertisingId(
            @Nullable String value,
            @Nullable Boolean isEnabled);

    /**
     * @param value     A {@link String} value.
     * @param isEnabled A {@link Boolean} value.
     */
    void setHuaweiAdvertisingId(
            @Nullable String value,
            @Nullable Boolean isEnabled);

    /**
     * @param huaweiReferrer A {@link HuaweiReferrerApi} value.
     */
    void setHuaweiReferrer(@Nullable HuaweiReferrerApi huaweiReferrer);

    /**
     * @param samsungReferrer A {@link SamsungReferrerApi} value.
     */
    void setSamsungReferrer(@Nullable SamsungReferrerApi samsungReferrer);

    /**
     * @param value     A {@link String} value.
     * @param isEnabled A {@link Boolean} value.
     */
    void setSamsungCloudAdvertisingId(
            @Nullable String value,
            @Nullable Boolean isEnabled);

    /**
     * @param value A {@link String} value.
     */
    void setMetaAttributionId(@Nullable String value);

    /**
     * @param metaReferrer A {@link MetaReferrerApi} value.
     */
    void setMetaReferrer(@Nullable MetaReferrerApi metaReferrer);

    /**
     * @param isEnabled The new value. A {@link Boolean} value.
     */
    void setAppLimitAdTracking(@Nullable Boolean isEnabled);

    /**
     * @param customDeviceIdentifiers A {@link JsonObjectApi} value.
     */
    void setCustomDeviceIdentifiers(@Nullable JsonObjectApi customDeviceIdentifiers);

    /**
     * @return A value indicating if the device is limiting ad tracking.
     */
    boolean isDeviceLimitAdTracking();
}
