/*
 * Wraps an org.json object that backs every read and write, so wrappers from getJsonObject,
 * getJsonArray and toJSONObject share state with it and only copy detaches. Writes through set
 * unwrap JsonObjectApi and JsonArrayApi into their org.json forms before storing.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Getters return the fallback when the key is missing or of another type.
 */
@AnyThread
public final class JsonObject implements JsonObjectApi
{
	@NonNull
	private final JSONObject jsonObject;

	private JsonObject(@NonNull final JSONObject jsonObject)
	{
		this.jsonObject = jsonObject;
	}

	@NonNull
	public static JsonObjectApi build()
	{
		return new JsonObject(new JSONObject());
	}

	/**
	 * @return An empty object when unparsable.
	 */
	@NonNull
	public static JsonObjectApi buildWithString(@Nullable final String json)
	{
		try {
			// Null is parsed as an empty string, so it too ends in the empty object.
			return new JsonObject(new JSONObject(json == null ? "" : json));
		} catch (JSONException e) {
			return build();
		}
	}

	@NonNull
	public static JsonObjectApi buildWithJSONObject(@NonNull final JSONObject jsonObject)
	{
		return new JsonObject(jsonObject);
	}

	@NonNull
	@Override
	public List<String> keys()
	{
		final List<String> keys = new ArrayList<>();
		// Keys are gathered into a new list, so removing keys while looping over the result does
		// not disturb the object's iterator.
		for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
			keys.add(it.next());
		}
		return keys;
	}

	@Override
	public boolean has(@NonNull final String key)
	{
		return jsonObject.has(key);
	}

	@Override
	public void remove(@NonNull final String key)
	{
		jsonObject.remove(key);
	}

	@Override
	public int length()
	{
		return jsonObject.length();
	}

	/**
	 * Sets the value (JsonObjectApi and JsonArrayApi are accepted); null removes the key.
	 */
	@Override
	public void set(@NonNull final String key, @Nullable final Object value)
	{
		try {
			// The stored value is what toJSONObject or toJSONArray returns, for these classes the
			// live backing object, not a copy.
			if (value instanceof JsonObjectApi) {
				jsonObject.put(key, ((JsonObjectApi) value).toJSONObject());
			} else {
				jsonObject.put(key, value instanceof JsonArrayApi ? ((JsonArrayApi) value).toJSONArray() : value);
			}
		} catch (JSONException e) {
			// Not a valid JSON value (NaN or infinite), ignored.
		}
	}

	@Nullable
	@Override
	public String getString(@NonNull final String key, @Nullable final String fallback)
	{
		final Object value = jsonObject.opt(key);
		return value instanceof String ? (String) value : fallback;
	}

	@Override
	public boolean getBoolean(@NonNull final String key, final boolean fallback)
	{
		final Object value = jsonObject.opt(key);
		// Only a real Boolean counts; the string "true" gives the fallback.
		return value instanceof Boolean ? (Boolean) value : fallback;
	}

	@Override
	public long getLong(@NonNull final String key, final long fallback)
	{
		final Object value = jsonObject.opt(key);
		// Any Number is accepted and truncated: 2.9 gives 2; a numeric string gives the fallback.
		return value instanceof Number ? ((Number) value).longValue() : fallback;
	}

	@Override
	public int getInt(@NonNull final String key, final int fallback)
	{
		final Object value = jsonObject.opt(key);
		// intValue narrows: the long 4294967297 gives 1.
		return value instanceof Number ? ((Number) value).intValue() : fallback;
	}

	@Override
	public double getDouble(@NonNull final String key, final double fallback)
	{
		final Object value = jsonObject.opt(key);
		return value instanceof Number ? ((Number) value).doubleValue() : fallback;
	}

	@Nullable
	@Override
	public JsonObjectApi getJsonObject(@NonNull final String key, final boolean fallbackToEmpty)
	{
		final Object value = jsonObject.opt(key);
		// Edits through the result change this object; the fallback empty object is detached and
		// is not added here.
		return value instanceof JSONObject ? new JsonObject((JSONObject) value) : fallbackToEmpty ? build() : null;
	}

	@Nullable
	@Override
	public JsonArrayApi getJsonArray(@NonNull final String key, final boolean fallbackToEmpty)
	{
		final Object value = jsonObject.opt(key);
		// Same as getJsonObject: a found array is shared, the fallback empty array is detached.
		return value instanceof JSONArray ? JsonArray.buildWithJSONArray((JSONArray) value) : fallbackToEmpty ? JsonArray.build() : null;
	}

	@NonNull
	@Override
	public JsonObjectApi copy()
	{
		// Copies through a string round trip, so nested objects and arrays are duplicated too.
		return buildWithString(jsonObject.toString());
	}

	@NonNull
	@Override
	public JSONObject toJSONObject()
	{
		// The backing object, not a copy.
		return jsonObject;
	}

	@NonNull
	@Override
	public String toString()
	{
		return jsonObject.toString();
	}
}
