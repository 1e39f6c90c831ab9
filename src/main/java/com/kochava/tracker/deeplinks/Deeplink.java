/*
 * Holds a deeplink as its destination string plus the raw JSON it came from. It is built either
 * from raw JSON, with a fallback destination, or empty.
 */
package com.kochava.tracker.deeplinks;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;
import org.json.JSONObject;

@AnyThread
public final class Deeplink
	implements DeeplinkApi
{
	@NonNull
	private final String destination;

	@NonNull
	private final JsonObjectApi raw;

	private Deeplink(@NonNull final String destination, @NonNull final JsonObjectApi raw)
	{
		this.destination = destination;
		this.raw = raw;
	}

	/**
	 * @return A deeplink with the raw's destination, else the fallback.
	 */
	@NonNull
	@Contract("_, _ -> new")
	public static DeeplinkApi build(@NonNull final JsonObjectApi raw, @NonNull final String fallbackDestination)
	{
		// If raw has no destination string, the fallback is used. raw is kept whole, including the
		// destination entry.
		return new Deeplink(raw.getString("destination", fallbackDestination), raw);
	}

	@NonNull
	@Contract(" -> new")
	public static DeeplinkApi buildEmpty()
	{
		// Empty destination and an empty raw object.
		return new Deeplink("", JsonObject.build());
	}

	@Override
	public @NonNull String getDestination()
	{
		return destination;
	}

	@Override
	public @NonNull JSONObject getRaw()
	{
		// Converted again on every call rather than cached.
		return raw.toJSONObject();
	}
}
