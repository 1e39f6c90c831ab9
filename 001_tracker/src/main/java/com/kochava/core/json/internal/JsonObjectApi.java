package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.List;

/**
 * A JSON object over Android's org.json.
 */
@AnyThread
public interface JsonObjectApi
{
	@NonNull List<String> keys();

	boolean has(@NonNull String key);

	void remove(@NonNull String key);

	int length();

	@Nullable Object opt(@NonNull String key);

	void set(@NonNull String key, @Nullable Object value);

	@Nullable String getString(@NonNull String key, @Nullable String fallback);

	boolean getBoolean(@NonNull String key, boolean fallback);

	long getLong(@NonNull String key, long fallback);

	int getInt(@NonNull String key, int fallback);

	double getDouble(@NonNull String key, double fallback);

	/**
	 * @return The object, an empty one when missing and fallbackToEmpty, else null.
	 */
	@Nullable JsonObjectApi getJsonObject(@NonNull String key, boolean fallbackToEmpty);

	/**
	 * @return The array, an empty one when missing and fallbackToEmpty, else null.
	 */
	@Nullable JsonArrayApi getJsonArray(@NonNull String key, boolean fallbackToEmpty);

	void setString(@NonNull String key, @Nullable String value);

	void setBoolean(@NonNull String key, boolean value);

	void setLong(@NonNull String key, long value);

	void setInt(@NonNull String key, int value);

	void setDouble(@NonNull String key, double value);

	void setJsonObject(@NonNull String key, @Nullable JsonObjectApi value);

	void setJsonArray(@NonNull String key, @Nullable JsonArrayApi value);

	/**
	 * Copies every key of the other object into this one.
	 */
	void join(@NonNull JsonObjectApi other);

	@NonNull JsonObjectApi copy();

	@NonNull JSONObject toJSONObject();

	@NonNull String toString();
}
