/*
 * Keeps the values a subclass sets in a map and, when a payload is built, writes each into the
 * payload's envelope or data object according to the data point registered under the same key.
 * Subclasses pass their data points to the constructor and store values through set or by working
 * on the values map under the instance lock. The manager's isKeyAllowed decides per payload type
 * whether a key may be written. set and retrieveDataPoints both synchronize on the instance, so a
 * payload never sees a half-applied group of updates.
 */
package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.payload.internal.PayloadMetadataApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values set on a collection, written into payloads where their data points say.
 */
@AnyThread
abstract class DataPointCollection
	implements DataPointCollectionApi
{
	@NonNull
	private final DataPointManagerApi manager;

	@NonNull
	private final Map<String, DataPointApi> dataPoints = new LinkedHashMap<>();

	@NonNull
	final Map<String, Object> values = new HashMap<>();

	DataPointCollection(@NonNull final DataPointManagerApi manager, @NonNull final DataPointApi... points)
	{
		this.manager = manager;
		for (final DataPointApi point : points) {
			// A later point with the same key replaces the earlier one.
			dataPoints.put(point.getKey(), point);
		}
	}

	/**
	 * Stores the value; null removes it.
	 */
	final synchronized void set(@NonNull final String key, @Nullable final Object value)
	{
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	/**
	 * Writes each set value that is in the payload's type and allowed, where its data point says.
	 */
	@WorkerThread
	@Override
	public final synchronized void retrieveDataPoints(
		@NonNull final Context context,
		@NonNull final PayloadMetadataApi payloadMetadata,
		final boolean isInit,
		final boolean isTracker,
		@NonNull final List<String> collectionDefault,
		@NonNull final List<String> collectionInit,
		@NonNull final List<String> collectionTracker,
		@NonNull final List<String> collectionTrigger,
		@NonNull final JsonObjectApi receiveDataInit,
		@NonNull final JsonObjectApi receiveDataTrack)
	{
		final PayloadType type = payloadMetadata.getPayloadType();
		for (final Map.Entry<String, Object> entry : values.entrySet()) {
			final String key = entry.getKey();
			final Object value = entry.getValue();
			final DataPointApi point = dataPoints.get(key);
			// A value is skipped if its key has no data point, if the point does not belong to
			// this payload type, or if the manager denies the key or the whole payload type.
			if (point == null || !point.isInPayload(type) || !manager.isKeyAllowed(type, key)) {
				continue;
			}
			final JsonObjectApi target = point.getLocation() == DataPointLocation.Envelope ? payloadMetadata.getEnvelope() : payloadMetadata.getData();
			// If the point does not allow overwrite and the target already has the key, the
			// existing entry is kept.
			if (!point.isAllowOverwrite() && target.has(key)) {
				continue;
			}
			if (point.isMergedValue()) {
				// A merged value must be a JsonObjectApi. Its keys are joined into the target
				// itself rather than placed under the point's key.
				target.join((JsonObjectApi) value);
			} else {
				// JSON objects are passed through copy() before they are set. Other values are set
				// as they are.
				target.set(key, value instanceof JsonObjectApi ? ((JsonObjectApi) value).copy() : value);
			}
		}
	}
}
