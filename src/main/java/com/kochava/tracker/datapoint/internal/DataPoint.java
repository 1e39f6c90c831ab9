package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * Immutable definition of one data point: its key, whether it sits in the envelope or the data
 * section, three behaviour flags, and the payload types it belongs to. Every field is final and
 * the payload list is a private copy that is never exposed, so no method changes an instance after
 * construction.
 */
@AnyThread
public final class DataPoint
        implements DataPointApi
{
    @NonNull
    private final String key;

    @NonNull
    private final DataPointLocation location;

    private final boolean allowBackFill;

    private final boolean allowOverwrite;

    private final boolean mergedValue;

    @NonNull
    private final List<PayloadType> payloadTypes;

    /**
     * Private so that instances come only from buildEnvelope or buildData, each of which fixes the
     * location.
     */
    private DataPoint(
            @NonNull final String key,
            @NonNull final DataPointLocation location,
            final boolean allowBackFill,
            final boolean allowOverwrite,
            final boolean mergedValue,
            @NonNull final PayloadType... payloadTypes)
    {
        this.key = key;
        this.location = location;
        this.allowBackFill = allowBackFill;
        this.allowOverwrite = allowOverwrite;
        this.mergedValue = mergedValue;

        // Copies the varargs array so later changes to the caller's array cannot change
        // membership. An empty array gives an empty list, so isInPayload returns false for every
        // type.
        this.payloadTypes = new ArrayList<>(Arrays.asList(payloadTypes));
    }

    /**
     * @param key            A {@link String} value.
     * @param allowBackFill  A {@code boolean} value.
     * @param allowOverwrite A {@code boolean} value.
     * @param mergedValue    A {@code boolean} value.
     * @param payloadTypes   A {@link PayloadType} array value.
     * @return The newly created instance.
     */
    @NonNull
    @Contract(value = "_, _, _, _, _ -> new", pure = true)
    public static DataPointApi buildEnvelope(
            @NonNull final String key,
            final boolean allowBackFill,
            final boolean allowOverwrite,
            final boolean mergedValue,
            @NonNull final PayloadType... payloadTypes)
    {
        // Same flags as buildData; only the location differs.
        return new DataPoint(key, DataPointLocation.Envelope, allowBackFill, allowOverwrite, mergedValue, payloadTypes);
    }

    /**
     * @param key            A {@link String} value.
     * @param allowBackFill  A {@code boolean} value.
     * @param allowOverwrite A {@code boolean} value.
     * @param mergedValue    A {@code boolean} value.
     * @param payloadTypes   A {@link PayloadType} array value.
     * @return The newly created instance.
     */
    @NonNull
    @Contract(value = "_, _, _, _, _ -> new", pure = true)
    public static DataPointApi buildData(
            @NonNull final String key,
            final boolean allowBackFill,
            final boolean allowOverwrite,
            final boolean mergedValue,
            @NonNull final PayloadType... payloadTypes)
    {
        return new DataPoint(key, DataPointLocation.Data, allowBackFill, allowOverwrite, mergedValue, payloadTypes);
    }

    @Override
    @NonNull
    @Contract(pure = true)
    public String getKey()
    {
        return key;
    }

    @Override
    @NonNull
    @Contract(pure = true)
    public DataPointLocation getLocation()
    {
        return location;
    }

    @Override
    @Contract(pure = true)
    public boolean isAllowBackFill()
    {
        return allowBackFill;
    }

    @Override
    @Contract(pure = true)
    public boolean isAllowOverwrite()
    {
        return allowOverwrite;
    }

    @Override
    @Contract(pure = true)
    public boolean isMergedValue()
    {
        return mergedValue;
    }

    @Override
    @Contract(pure = true)
    public boolean isInPayload(@NonNull final PayloadType payloadType)
    {
        // Linear scan using equals. Listing a payload type twice has no effect on the result.
        return payloadTypes.contains(payloadType);
    }
}
