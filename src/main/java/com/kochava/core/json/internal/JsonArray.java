/*
 * Wraps an org.json array that it reads and writes directly; reads use opt plus a type check, so a
 * missing index or wrong type gives the fallback instead of an exception.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@AnyThread
public final class JsonArray implements JsonArrayApi
{
	@NonNull
	private final JSONArray jsonArray;

	private JsonArray(@NonNull final JSONArray jsonArray)
	{
		this.jsonArray = jsonArray;
	}

	@NonNull
	public static JsonArrayApi build()
	{
		return new JsonArray(new JSONArray());
	}

	@NonNull
	public static JsonArrayApi buildWithString(@Nullable final String json)
	{
		try {
			// Null is parsed as an empty string; any parse failure yields an empty array instead
			// of an exception.
			return new JsonArray(new JSONArray(json == null ? "" : json));
		} catch (JSONException e) {
			return build();
		}
	}

	@NonNull
	public static JsonArrayApi buildWithJSONArray(@NonNull final JSONArray jsonArray)
	{
		return new JsonArray(jsonArray);
	}

	@Override
	public int length()
	{
		return jsonArray.length();
	}

	@Nullable
	@Override
	public String getString(final int index, @Nullable final String fallback)
	{
		// opt gives null past the end, so an out-of-range index also returns the fallback; a
		// number is not converted to text.
		final Object value = jsonArray.opt(index);
		return value instanceof String ? (String) value : fallback;
	}

	@Nullable
	@Override
	public JsonObjectApi getJsonObject(final int index, final boolean fallbackToEmpty)
	{
		final Object value = jsonArray.opt(index);
		// Wraps the nested object itself, so edits through the result change this array.
		return value instanceof JSONObject ? JsonObject.buildWithJSONObject((JSONObject) value) : fallbackToEmpty ? JsonObject.build() : null;
	}

	@Override
	public void addString(@NonNull final String value)
	{
		jsonArray.put(value);
	}

	@Override
	public void addJsonObject(@NonNull final JsonObjectApi value)
	{
		// Stores the object toJSONObject returns, not a copy, so for a JsonObject later edits show
		// here.
		jsonArray.put(value.toJSONObject());
	}

	@Override
	public void remove(final int index)
	{
		jsonArray.remove(index);
	}

	@NonNull
	@Override
	public JSONArray toJSONArray()
	{
		// The backing array, not a copy; changes to it show in this wrapper.
		return jsonArray;
	}

	@NonNull
	@Override
	public String toString()
	{
		return jsonArray.toString();
	}
}
