/*
 * Typed key-value storage contract; JSON objects and arrays have no storage type of their own and
 * go through the string setter.
 */
package com.kochava.core.storage.prefs.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface StoragePrefsApi
{
	@Nullable String getString(@NonNull String key, @Nullable String fallback);

	void setString(@NonNull String key, @Nullable String value);

	boolean getBoolean(@NonNull String key, boolean fallback);

	void setBoolean(@NonNull String key, boolean value);

	long getLong(@NonNull String key, long fallback);

	void setLong(@NonNull String key, long value);

	int getInt(@NonNull String key, int fallback);

	void setInt(@NonNull String key, int value);

	@Nullable JsonObjectApi getJsonObject(@NonNull String key, boolean fallbackToEmpty);

	default void setJsonObject(@NonNull String key, @NonNull JsonObjectApi value)
	{
		// Writes the JSON text under the key, so getString on that key returns the text and
		// getJsonObject parses it back.
		setString(key, value.toString());
	}

	@Nullable JsonArrayApi getJsonArray(@NonNull String key, boolean fallbackToEmpty);

	default void setJsonArray(@NonNull String key, @NonNull JsonArrayApi value)
	{
		// Reading this key with getJsonObject instead fails to parse and takes that method's
		// fallback.
		setString(key, value.toString());
	}

	void remove(@NonNull String key);

	void removeAll();
}
