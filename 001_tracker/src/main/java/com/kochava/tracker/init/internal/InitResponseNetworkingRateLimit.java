package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseNetworkingRateLimit
		implements InitResponseNetworkingRateLimitApi
{
	private final int attempts;
	private final long windowMillis;

	private InitResponseNetworkingRateLimit(@NonNull final JsonObjectApi json)
	{
		attempts = json.getInt("attempts", 0);
		windowMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("window", 60));
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseNetworkingRateLimitApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseNetworkingRateLimit(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setInt("attempts", attempts);
		json.setDouble("window", TimeUtil.millisToSecondsDecimal(windowMillis));
		return json;
	}

	@Override
	public int getAttempts()
	{
		return attempts;
	}

	@Override
	public long getWindowMillis()
	{
		return windowMillis;
	}
}
