package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseNetworking
		implements InitResponseNetworkingApi
{
	private final long trackingWaitMillis;
	private final long retryWaitMillis;
	@NonNull
	private final InitResponseNetworkingRateLimitApi rateLimit;

	private InitResponseNetworking(@NonNull final JsonObjectApi json)
	{
		trackingWaitMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("tracking_wait", 10));
		retryWaitMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("retry_wait", 5));
		rateLimit = InitResponseNetworkingRateLimit.buildWithJson(json.getJsonObject("rate_limit", true));
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseNetworkingApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseNetworking(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setDouble("tracking_wait", TimeUtil.millisToSecondsDecimal(trackingWaitMillis));
		json.setDouble("retry_wait", TimeUtil.millisToSecondsDecimal(retryWaitMillis));
		json.setJsonObject("rate_limit", rateLimit.toJson());
		return json;
	}

	@Override
	public long getTrackingWaitMillis()
	{
		return trackingWaitMillis;
	}

	@Override
	public long getRetryWaitMillis()
	{
		return retryWaitMillis;
	}

	@Override
	@NonNull
	public InitResponseNetworkingRateLimitApi getRateLimit()
	{
		return rateLimit;
	}
}
