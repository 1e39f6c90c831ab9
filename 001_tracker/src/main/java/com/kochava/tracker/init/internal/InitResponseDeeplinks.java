package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseDeeplinks
		implements InitResponseDeeplinksApi
{
	private final long timeoutMinimumMillis;
	private final long timeoutMaximumMillis;
	private final boolean allowDeferred;
	@Nullable
	private final InitResponseDeeplinksDeferredPrefetchApi deferredPrefetch;

	private InitResponseDeeplinks(@NonNull final JsonObjectApi json)
	{
		timeoutMinimumMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("timeout_minimum", 0.25));
		timeoutMaximumMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("timeout_maximum", 30));
		allowDeferred = json.getBoolean("allow_deferred", true);
		final JsonObjectApi prefetch = json.getJsonObject("deferred_prefetch", false);
		deferredPrefetch = prefetch != null ? InitResponseDeeplinksDeferredPrefetch.buildWithJson(prefetch) : null;
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseDeeplinksApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseDeeplinks(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setDouble("timeout_minimum", TimeUtil.millisToSecondsDecimal(timeoutMinimumMillis));
		json.setDouble("timeout_maximum", TimeUtil.millisToSecondsDecimal(timeoutMaximumMillis));
		json.setBoolean("allow_deferred", allowDeferred);
		if (deferredPrefetch != null) {
			json.setJsonObject("deferred_prefetch", deferredPrefetch.toJson());
		}
		return json;
	}

	@Override
	public long getTimeoutMinimumMillis()
	{
		return timeoutMinimumMillis;
	}

	@Override
	public long getTimeoutMaximumMillis()
	{
		return timeoutMaximumMillis;
	}

	@Override
	public boolean isAllowDeferred()
	{
		return allowDeferred;
	}

	@Override
	@Nullable
	public InitResponseDeeplinksDeferredPrefetchApi getDeferredPrefetch()
	{
		return deferredPrefetch;
	}
}
