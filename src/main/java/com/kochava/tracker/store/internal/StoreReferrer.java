/*
 * Base for the store referrer results: a subclass passes its gather time and payload to the
 * constructor and uses the shared helpers to fill a payload from parallel key and value arrays and
 * to read optional longs back.
 */
package com.kochava.tracker.store.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

/**
 * A finished store referrer gather, kept in its payload form with the gather time.
 */
@AnyThread
public abstract class StoreReferrer
{
	private final long gatherTimeMillis;
	@NonNull
	protected final JsonObjectApi payload;

	protected StoreReferrer(final long gatherTimeMillis, @NonNull final JsonObjectApi payload)
	{
		this.gatherTimeMillis = gatherTimeMillis;
		this.payload = payload;
	}

	/**
	 * @return An object with each non-null value under the key of the same index.
	 */
	@NonNull
	protected static JsonObjectApi buildPayload(@NonNull final String[] keys, @NonNull final Object... values)
	{
		final JsonObjectApi json = JsonObject.build();
		// The loop runs over values, not keys, so keys after the last value are left out, and the
		// value at index i always goes to keys[i].
		for (int i = 0; i < values.length; i++) {
			json.set(keys[i], values[i]);
		}
		return json;
	}

	@Nullable
	protected static Long optLong(@NonNull final JsonObjectApi json, @NonNull final String key)
	{
		// An absent key gives null, so a rebuilt result keeps it absent; a present key is read as
		// a long, with 0 as the fallback.
		return json.has(key) ? json.getLong(key, 0L) : null;
	}

	public final boolean isGathered()
	{
		return true;
	}

	public final long getGatherTimeMillis()
	{
		return gatherTimeMillis;
	}

	@NonNull
	public final JsonObjectApi toJson()
	{
		final JsonObjectApi json = buildForPayload();
		// gather_time is added here and not in buildForPayload, and it is the field the
		// buildWithJson factories read back.
		json.setLong("gather_time", gatherTimeMillis);
		return json;
	}

	@NonNull
	public final JsonObjectApi buildForPayload()
	{
		return payload.copy();
	}
}
