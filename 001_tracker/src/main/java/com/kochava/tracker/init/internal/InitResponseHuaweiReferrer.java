package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseHuaweiReferrer
		implements InitResponseHuaweiReferrerApi
{
	private final boolean enabled;
	private final int retries;
	private final long retryWaitMillis;
	private final long timeoutMillis;

	private InitResponseHuaweiReferrer(@NonNull final JsonObjectApi json)
	{
		enabled = json.getBoolean("enabled", true);
		retries = json.getInt("retries", 1);
		retryWaitMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("retry_wait", 1));
		timeoutMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("timeout", 10));
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseHuaweiReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseHuaweiReferrer(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("enabled", enabled);
		json.setInt("retries", retries);
		json.setDouble("retry_wait", TimeUtil.millisToSecondsDecimal(retryWaitMillis));
		json.setDouble("timeout", TimeUtil.millisToSecondsDecimal(timeoutMillis));
		return json;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	public int getRetries()
	{
		return retries;
	}

	@Override
	public long getRetryWaitMillis()
	{
		return retryWaitMillis;
	}

	@Override
	public long getTimeoutMillis()
	{
		return timeoutMillis;
	}
}
