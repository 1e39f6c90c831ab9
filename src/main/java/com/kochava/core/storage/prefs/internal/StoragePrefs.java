/*
 * Wraps one private SharedPreferences file, chosen by name, behind typed getters and setters.
 * Reading a key that holds another type gives the fallback, and JSON values are parsed from their
 * stored text on every read. Each write opens its own editor and applies it at once, so several
 * set calls are separate edits, not one batch.
 */
package com.kochava.core.storage.prefs.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key value storage over SharedPreferences; JSON values are stored as strings.
 */
@AnyThread
public final class StoragePrefs implements StoragePrefsApi
{
	@NonNull
	private final SharedPreferences prefs;

	private StoragePrefs(@NonNull final SharedPreferences prefs)
	{
		this.prefs = prefs;
	}

	@NonNull
	public static StoragePrefsApi build(@NonNull final Context context, @NonNull final String name)
	{
		// MODE_PRIVATE keeps the file to this app; two builds with the same name reach the same
		// file.
		return new StoragePrefs(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	@Nullable
	@Override
	public String getString(@NonNull final String key, @Nullable final String fallback)
	{
		// SharedPreferences throws ClassCastException when the key holds another type, e.g. a key
		// written by setLong and read here; the catch turns that into the fallback.
		try {
			return prefs.getString(key, fallback);
		} catch (ClassCastException e) {
			return fallback;
		}
	}

	@Override
	public void setString(@NonNull final String key, @Nullable final String value)
	{
		// apply updates the in-memory values at once and writes to disk in the background; a null
		// value removes the key.
		prefs.edit().putString(key, value).apply();
	}

	@Override
	public boolean getBoolean(@NonNull final String key, final boolean fallback)
	{
		// Same type-mismatch fallback as getString, e.g. a key written by setString and read here.
		try {
			return prefs.getBoolean(key, fallback);
		} catch (ClassCastException e) {
			return fallback;
		}
	}

	@Override
	public void setBoolean(@NonNull final String key, final boolean value)
	{
		prefs.edit().putBoolean(key, value).apply();
	}

	@Override
	public long getLong(@NonNull final String key, final long fallback)
	{
		try {
			return prefs.getLong(key, fallback);
		} catch (ClassCastException e) {
			return fallback;
		}
	}

	@Override
	public void setLong(@NonNull final String key, final long value)
	{
		prefs.edit().putLong(key, value).apply();
	}

	@Override
	public int getInt(@NonNull final String key, final int fallback)
	{
		try {
			return prefs.getInt(key, fallback);
		} catch (ClassCastException e) {
			return fallback;
		}
	}

	@Override
	public void setInt(@NonNull final String key, final int value)
	{
		prefs.edit().putInt(key, value).apply();
	}

	@Nullable
	@Override
	public JsonObjectApi getJsonObject(@NonNull final String key, final boolean fallbackToEmpty)
	{
		final String value = getString(key, null);
		try {
			// A missing key becomes "", which JSONObject rejects, so a missing key and text that
			// is not a JSON object both end in the catch.
			return JsonObject.buildWithJSONObject(new JSONObject(value == null ? "" : value));
		} catch (JSONException e) {
			// With fallbackToEmpty false the caller gets null and must check for it.
			return fallbackToEmpty ? JsonObject.build() : null;
		}
	}

	@Nullable
	@Override
	public JsonArrayApi getJsonArray(@NonNull final String key, final boolean fallbackToEmpty)
	{
		final String value = getString(key, null);
		try {
			// Same path as getJsonObject: missing or non-array text throws and takes the fallback.
			return JsonArray.buildWithJSONArray(new JSONArray(value == null ? "" : value));
		} catch (JSONException e) {
			return fallbackToEmpty ? JsonArray.build() : null;
		}
	}

	@Override
	public void remove(@NonNull final String key)
	{
		prefs.edit().remove(key).apply();
	}

	@Override
	public void removeAll()
	{
		// Clears only the keys of this named file.
		prefs.edit().clear().apply();
	}
}
