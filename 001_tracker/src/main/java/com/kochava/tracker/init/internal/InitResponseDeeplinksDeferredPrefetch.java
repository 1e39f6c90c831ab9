package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseDeeplinksDeferredPrefetch
		implements InitResponseDeeplinksDeferredPrefetchApi
{
	private final boolean match;
	@NonNull
	private final JsonObjectApi deeplink;

	private InitResponseDeeplinksDeferredPrefetch(@NonNull final JsonObjectApi json)
	{
		match = json.getBoolean("match", false);
		deeplink = json.getJsonObject("deeplink", true);
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseDeeplinksDeferredPrefetchApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseDeeplinksDeferredPrefetch(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("match", match);
		json.setJsonObject("deeplink", deeplink);
		return json;
	}

	@Override
	public boolean isMatch()
	{
		return match;
	}

	@Override
	@NonNull
	public JsonObjectApi getDeeplink()
	{
		return deeplink;
	}
}
