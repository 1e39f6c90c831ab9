package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.payload.internal.PayloadMetadataApi;

import java.util.List;

/**
 * The interface may be referenced from any thread, but retrieveDataPoints is marked for a worker
 * thread. It returns nothing, so its results reach callers only through the arguments or the
 * implementation's own state.
 */
@AnyThread
public interface DataPointCollectionApi
{
    /**
     * {@link WorkerThread}
     *
     * @param context           A {@link Context} value.
     * @param payloadMetadata   A {@link PayloadMetadataApi} value.
     * @param isInit            A {@code boolean} value.
     * @param isTracker         A {@code boolean} value.
     * @param collectionDefault A {@link String} {@link List} value.
     * @param collectionInit    A {@link String} {@link List} value.
     * @param collectionTracker A {@link String} {@link List} value.
     * @param collectionTrigger A {@link String} {@link List} value.
     * @param receiveDataInit   A {@link JsonObjectApi} value.
     * @param receiveDataTrack  A {@link JsonObjectApi} value.
     */
    @WorkerThread
    void retrieveDataPoints(
            @NonNull Context context,
            @NonNull PayloadMetadataApi payloadMetadata,
            boolean isInit,
            boolean isTracker,
            @NonNull List<String> collectionDefault,
            @NonNull List<String> collectionInit,
            @NonNull List<String> collectionTracker,
            @NonNull List<String> collectionTrigger,
            @NonNull JsonObjectApi receiveDataInit,
            @NonNull JsonObjectApi receiveDataTrack);
}
