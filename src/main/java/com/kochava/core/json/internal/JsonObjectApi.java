/*
 * Object wrapper with typed getters taking fallbacks, typed setters that all route through set, a
 * merge and a copy.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.List;

@AnyThread
public interface JsonObjectApi
{
	@NonNull List<String> keys();

	boolean has(@NonNull String key);

	void remove(@NonNull String key);

	int length();

	void set(@NonNull String key, @Nullable Object value);

	@Nullable String getString(@NonNull String key, @Nullable String fallback);

	boolean getBoolean(@NonNull String key, boolean fallback);

	long getLong(@NonNull String key, long fallback);

	int getInt(@NonNull String key, int fallback);

	double getDouble(@NonNull String key, double fallback);

	/**
	 * @return When missing: an empty object when fallbackToEmpty, else null (the same for getJsonArray).
	 */
	@Nullable JsonObjectApi getJsonObject(@NonNull String key, boolean fallbackToEmpty);

	@Nullable JsonArrayApi getJsonArray(@NonNull String key, boolean fallbackToEmpty);

	/**
	 * Routes through set, so with JsonObject a null value removes the key.
	 */
	default void setString(@NonNull String key, @Nullable String value)
	{
		set(key, value);
	}

	default void setBoolean(@NonNull String key, boolean value)
	{
		set(key, value);
	}

	default void setLong(@NonNull String key, long value)
	{
		set(key, value);
	}

	default void setInt(@NonNull String key, int value)
	{
		set(key, value);
	}

	default void setDouble(@NonNull String key, double value)
	{
		set(key, value);
	}

	default void setJsonObject(@NonNull String key, @Nullable JsonObjectApi value)
	{
		set(key, value);
	}

	default void setJsonArray(@NonNull String key, @Nullable JsonArrayApi value)
	{
		set(key, value);
	}

	/**
	 * Copies each top-level key of other into this object, overwriting equal keys; nested values
	 * go to set as they are, so with JsonObject they are shared, not copied.
	 */
	default void join(@NonNull JsonObjectApi other)
	{
		for (final String key : other.keys()) {
			// An explicit JSON null becomes null, which with JsonObject removes the key here
			// instead of storing null.
			final Object value = other.toJSONObject().opt(key);
			set(key, value == JSONObject.NULL ? null : value);
		}
	}

	@NonNull JsonObjectApi copy();

	@NonNull JSONObject toJSONObject();
}
