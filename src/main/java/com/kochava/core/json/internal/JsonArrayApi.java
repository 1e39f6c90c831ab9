/*
 * Array wrapper whose reads never throw: a missing or mistyped element gives the fallback, or for
 * objects an empty object or null.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;

@AnyThread
public interface JsonArrayApi
{
	int length();

	@Nullable String getString(int index, @Nullable String fallback);

	@Nullable JsonObjectApi getJsonObject(int index, boolean fallbackToEmpty);

	void addString(@NonNull String value);

	void addJsonObject(@NonNull JsonObjectApi value);

	void remove(int index);

	@NonNull JSONArray toJSONArray();
}
