package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseInstantApps
		implements InitResponseInstantAppsApi
{
	private final long installDeeplinkWaitMillis;

	private InitResponseInstantApps(@NonNull final JsonObjectApi json)
	{
		installDeeplinkWaitMillis = TimeUtil.secondsDecimalToMillis(json.getDouble("install_deeplink_wait", 10));
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseInstantAppsApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseInstantApps(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setDouble("install_deeplink_wait", TimeUtil.millisToSecondsDecimal(installDeeplinkWaitMillis));
		return json;
	}

	@Override
	public long getInstallDeeplinkWaitMillis()
	{
		return installDeeplinkWaitMillis;
	}
}
