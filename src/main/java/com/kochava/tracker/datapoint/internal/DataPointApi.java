package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.payload.internal.PayloadType;

/**
 * Read-only view of a data point's definition. In DataPoint every value here is fixed when the
 * instance is built.
 */
@AnyThread
public interface DataPointApi
{
    /**
     * @return The value of key.
     */
    @NonNull
    String getKey();

    /**
     * @return The value of location.
     */
    @NonNull
    DataPointLocation getLocation();

    /**
     * @return The value of allow back fill.
     */
    boolean isAllowBackFill();

    /**
     * @return The value of allow overwrite.
     */
    boolean isAllowOverwrite();

    /**
     * @return The value of merged value.
     */
    boolean isMergedValue();

    /**
     * @param payloadType A {@link PayloadType} value.
     * @return A value indicating if it is a part of the Payload.
     */
    boolean isInPayload(@NonNull PayloadType payloadType);
}
