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
 * A JSON object over org.json. Getters return the fallback when the key is missing or of another type.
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
	 * @return The parsed object, an empty one when unparsable.
	 */
	@NonNull
	public static JsonObjectApi buildWithString(@Nullable final String json)
	{
		try {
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

	/**
	 * Unwraps JsonObjectApi and JsonArrayApi values to org.json ones.
	 */
	@Nullable
	static Object toRaw(@Nullable final Object value)
	{
		if (value instanceof JsonObjectApi) {
			return ((JsonObjectApi) value).toJSONObject();
		}
		if (value instanceof JsonArrayApi) {
			return ((JsonArrayApi) value).toJSONArray();
		}
		return value;
	}

	/**
	 * Wraps org.json containers, maps JSONObject.NULL to null.
	 */
	@Nullable
	static Object fromRaw(@Nullable final Object value)
	{
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			return JsonArray.buildWithJSONArray((JSONArray) value);
		}
		return value == JSONObject.NULL ? null : value;
	}

	@NonNull
	@Override
	public List<String> keys()
	{
		final List<String> keys = new ArrayList<>();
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
	 * @return The value; objects and arrays come back as JsonObjectApi and JsonArrayApi.
	 */
	@Nullable
	@Override
	public Object opt(@NonNull final String key)
	{
		return fromRaw(jsonObject.opt(key));
	}

	/**
	 * Sets the value (JsonObjectApi and JsonArrayApi are accepted); null removes the key.
	 */
	@Override
	public void set(@NonNull final String key, @Nullable final Object value)
	{
		try {
			jsonObject.put(key, toRaw(value));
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
		return value instanceof Boolean ? (Boolean) value : fallback;
	}

	@Override
	public long getLong(@NonNull final String key, final long fallback)
	{
		final Object value = jsonObject.opt(key);
		return value instanceof Number ? ((Number) value).longValue() : fallback;
	}

	@Override
	public int getInt(@NonNull final String key, final int fallback)
	{
		final Object value = jsonObject.opt(key);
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
		if (value instanceof JSONObject) {
			return new JsonObject((JSONObject) value);
		}
		return fallbackToEmpty ? build() : null;
	}

	@Nullable
	@Override
	public JsonArrayApi getJsonArray(@NonNull final String key, final boolean fallbackToEmpty)
	{
		final Object value = jsonObject.opt(key);
		if (value instanceof JSONArray) {
			return JsonArray.buildWithJSONArray((JSONArray) value);
		}
		return fallbackToEmpty ? JsonArray.build() : null;
	}

	@Override
	public void setString(@NonNull final String key, @Nullable final String value)
	{
		set(key, value);
	}

	@Override
	public void setBoolean(@NonNull final String key, final boolean value)
	{
		set(key, value);
	}

	@Override
	public void setLong(@NonNull final String key, final long value)
	{
		set(key, value);
	}

	@Override
	public void setInt(@NonNull final String key, final int value)
	{
		set(key, value);
	}

	@Override
	public void setDouble(@NonNull final String key, final double value)
	{
		set(key, value);
	}

	@Override
	public void setJsonObject(@NonNull final String key, @Nullable final JsonObjectApi value)
	{
		set(key, value);
	}

	@Override
	public void setJsonArray(@NonNull final String key, @Nullable final JsonArrayApi value)
	{
		set(key, value);
	}

	@Override
	public void join(@NonNull final JsonObjectApi other)
	{
		for (final String key : other.keys()) {
			set(key, other.opt(key));
		}
	}

	@NonNull
	@Override
	public JsonObjectApi copy()
	{
		return buildWithString(jsonObject.toString());
	}

	@NonNull
	@Override
	public JSONObject toJSONObject()
	{
		return jsonObject;
	}

	@NonNull
	@Override
	public String toString()
	{
		return jsonObject.toString();
	}
}
