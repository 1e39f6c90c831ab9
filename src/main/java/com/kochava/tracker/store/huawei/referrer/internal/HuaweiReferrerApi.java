package com.kochava.tracker.store.huawei.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface HuaweiReferrerApi
{
    /**
     * Build a payload that can be used in requests or logged.
     */
    @NonNull
    JsonObjectApi buildForPayload();

    /**
     * Converts this object to a JsonObjectApi
     *
     * @return The JsonObject
     */
    @NonNull
    JsonObjectApi toJson();

    /**
     * Whether the Referrer is valid.
     *
     * @return Whether valid or not.
     */
    boolean isValid();

    /**
     * Whether Huawei was supported on this device.
     *
     * @return Whether or not it was supported.
     */
    boolean isSupported();

    /**
     * Whether the Huawei Referrer was gathered.
     *
     * @return Whether gathered or not.
     */
    boolean isGathered();

    /**
     * The timestamp, in milliseconds, when the Huawei Referrer process started.
     *
     * @return Gather timestamp.
     */
    long getGatherTimeMillis();
}
