package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.ObjectUtil;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class InitResponseMetaReferrer
		implements InitResponseMetaReferrerApi
{
	private final boolean enabled;
	@NonNull
	private final List<String> sources;
	@NonNull
	private final String appId;

	private InitResponseMetaReferrer(@NonNull final JsonObjectApi json)
	{
		enabled = json.getBoolean("enabled", true);
		sources = Arrays.asList(ObjectUtil.jsonArrayToStringArray(json.getJsonArray("sources", true)));
		appId = ObjectUtil.optString(json.getString("app_id", ""), "");
	}

	@NonNull
	@Contract("_ -> new")
	public static InitResponseMetaReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new InitResponseMetaReferrer(json);
	}

	@Override
	@NonNull
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setBoolean("enabled", enabled);
		json.setJsonArray("sources", ObjectUtil.stringArrayToJsonArray(sources.toArray(new String[0])));
		json.setString("app_id", appId);
		return json;
	}

	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	@Override
	@NonNull
	public List<String> getSources()
	{
		return sources;
	}

	@Override
	@NonNull
	public String getAppId()
	{
		return appId;
	}
}
