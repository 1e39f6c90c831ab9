/*
 * Holds what the attribution service returned: whether it answered, the first_install flag and the
 * whole answer as raw. It is built empty, from a fresh answer, or from its own stored form. toJson
 * and buildWithJson use the same three keys, so a stored response reads back unchanged, and
 * getResult narrows raw to its attribution object for the public API.
 */
package com.kochava.tracker.attribution.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.attribution.InstallAttribution;
import com.kochava.tracker.attribution.InstallAttributionApi;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InstallAttributionResponse
	implements InstallAttributionResponseApi
{
	private final boolean retrieved;
	/**
	 * Defaults to true when the answer or the stored form has no first_install key.
	 */
	private final boolean firstInstall;

	@NonNull
	private final JsonObjectApi raw;

	private InstallAttributionResponse(final boolean retrieved, final boolean firstInstall, @NonNull final JsonObjectApi raw)
	{
		this.retrieved = retrieved;
		this.firstInstall = firstInstall;
		this.raw = raw;
	}

	/**
	 * @return A response that was not retrieved.
	 */
	@NonNull
	@Contract(" -> new")
	public static InstallAttributionResponseApi build()
	{
		// Not retrieved, first install true and an empty raw answer; Tracker returns its result
		// when not started.
		return new InstallAttributionResponse(false, true, JsonObject.build());
	}

	@NonNull
	@Contract("_ -> new")
	public static InstallAttributionResponseApi buildRetrieved(@NonNull final JsonObjectApi answer)
	{
		// The whole answer becomes raw; getResult picks out the attribution object later.
		return new InstallAttributionResponse(true, answer.getBoolean("first_install", true), answer);
	}

	/**
	 * @param json The stored form, see {@link #toJson()}.
	 */
	@NonNull
	@Contract("_ -> new")
	public static InstallAttributionResponseApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		// Missing keys read as retrieved false and first_install true, so a stored form without
		// them loads as not retrieved.
		return new InstallAttributionResponse(json.getBoolean("retrieved", false), json.getBoolean("first_install", true), json.getJsonObject("raw", true));
	}

	@Override
	public boolean isRetrieved()
	{
		return retrieved;
	}

	@Override
	public boolean isFirstInstall()
	{
		return firstInstall;
	}

	@Override
	public @NonNull JsonObjectApi getRaw()
	{
		return raw;
	}

	@Override
	public @NonNull InstallAttributionApi getResult()
	{
		// Builds a new InstallAttribution on each call from the attribution key of raw.
		return InstallAttribution.build(retrieved, raw.getJsonObject("attribution", true));
	}

	@Override
	public @NonNull JsonObjectApi toJson()
	{
		// Example: an answer {"first_install":false,"attribution":{...}} is stored as
		// {"retrieved":true,"first_install":false,"raw":{...the answer}}.
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("retrieved", retrieved);
		json.setBoolean("first_install", firstInstall);
		json.setJsonObject("raw", raw);
		return json;
	}
}
