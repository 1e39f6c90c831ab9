/*
 * Public read-only view of an install attribution: whether the service answered, and the
 * attribution object from that answer, which can be empty even after an answer.
 */
package com.kochava.tracker.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;
import org.json.JSONObject;

@AnyThread
public final class InstallAttribution
	implements InstallAttributionApi
{
	/**
	 * Set apart from the attribution object, so retrieved can be true while isAttributed is false.
	 */
	private final boolean retrieved;

	@NonNull
	private final JsonObjectApi attribution;

	private InstallAttribution(final boolean retrieved, @NonNull final JsonObjectApi attribution)
	{
		this.retrieved = retrieved;
		this.attribution = attribution;
	}

	/**
	 * @param attribution The answer's attribution object.
	 */
	@NonNull
	@Contract("_, _ -> new")
	public static InstallAttributionApi build(final boolean retrieved, @NonNull final JsonObjectApi attribution)
	{
		return new InstallAttribution(retrieved, attribution);
	}

	@Override
	public boolean isRetrieved()
	{
		return retrieved;
	}

	@Override
	public boolean isAttributed()
	{
		return attribution.length() > 0;
	}

	@Override
	public @NonNull JSONObject getRaw()
	{
		// Converts the wrapped object to its org.json form on each call.
		return attribution.toJSONObject();
	}
}
