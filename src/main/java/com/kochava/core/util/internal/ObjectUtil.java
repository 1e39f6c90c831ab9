/*
 * Small conversions between loosely typed values, strings, Uris and JSON arrays of strings, each
 * turning a missing or wrong-typed input into a fallback or a skipped entry rather than an
 * exception.
 */
package com.kochava.core.util.internal;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;

import java.util.ArrayList;
import java.util.List;

@AnyThread
public final class ObjectUtil
{
	private ObjectUtil()
	{
	}

	public static String optString(@Nullable final Object value, final String fallback)
	{
		// Any non-string, null included, yields the fallback; there is no toString conversion, so
		// the number 5 gives the fallback.
		return value instanceof String ? (String) value : fallback;
	}

	/**
	 * @return Null when the value is not a string or blank.
	 */
	@Nullable
	public static Uri optUri(@Nullable final Object value)
	{
		final String text = optString(value, null);
		// Blank text such as "  " gives null instead of an empty Uri.
		return TextUtil.isNullOrBlank(text) ? null : Uri.parse(text);
	}

	public static <T> T getFirstNotNull(@Nullable final T first, final T second)
	{
		// Only first is tested; second is returned as it is, even when null.
		return first != null ? first : second;
	}

	/**
	 * Skips values that are not strings.
	 */
	@NonNull
	public static String[] jsonArrayToStringArray(@NonNull final JsonArrayApi jsonArray)
	{
		final List<String> strings = new ArrayList<>();
		for (int i = 0; i < jsonArray.length(); i++) {
			final String value = jsonArray.getString(i, null);
			if (value != null) {
				strings.add(value);
			}
		}
		// A zero-length array lets toArray allocate one of the exact size.
		return strings.toArray(new String[0]);
	}

	@NonNull
	public static JsonArrayApi stringArrayToJsonArray(@NonNull final String[] strings)
	{
		final JsonArrayApi jsonArray = JsonArray.build();
		// Order is kept, e.g. {"a", "b"} becomes ["a","b"].
		for (final String value : strings) {
			jsonArray.addString(value);
		}
		return jsonArray;
	}
}
