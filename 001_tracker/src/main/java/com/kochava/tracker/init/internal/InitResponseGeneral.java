package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseGeneral
		implements InitResponseGeneralApi
{
	private final boolean sdkDisabled;

	private InitResponseGeneral(@NonNull final JsonObjectApi json)
	{
		sdkDisabled = json.getBoolean("sdk_disabled", false);
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseGeneralApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseGeneral(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("sdk_disabled", sdkDisabled);
		return json;
	}

	@Override
	public boolean isSdkDisabled()
	{
		return sdkDisabled;
	}
}
