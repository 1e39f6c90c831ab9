package com.kochava.tracker.store.meta.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

/**
 * A finished Meta install referrer gather; a failure has no source.
 */
@AnyThread
public final class MetaReferrer
		implements MetaReferrerApi
{
	private final long gatherTimeMillis;
	@Nullable
	private final String source;
	@Nullable
	private final String installReferrer;
	private final int isCt;
	private final long actualTimestamp;

	private MetaReferrer(final long gatherTimeMillis,
						 @Nullable final String source,
						 @Nullable final String installReferrer,
						 final int isCt,
						 final long actualTimestamp)
	{
		this.gatherTimeMillis = gatherTimeMillis;
		this.source = source;
		this.installReferrer = installReferrer;
		this.isCt = isCt;
		this.actualTimestamp = actualTimestamp;
	}

	@NonNull
	@Contract(" -> new")
	public static MetaReferrerApi buildFailure()
	{
		return new MetaReferrer(TimeUtil.currentTimeMillis(), null, null, 0, 0L);
	}

	@NonNull
	@Contract("_, _, _, _ -> new")
	public static MetaReferrerApi buildSuccess(@NonNull final String source,
											   @Nullable final String installReferrer,
											   final int isCt,
											   final long actualTimestamp)
	{
		return new MetaReferrer(TimeUtil.currentTimeMillis(), source, installReferrer, isCt, actualTimestamp);
	}

	@NonNull
	@Contract("_ -> new")
	public static MetaReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new MetaReferrer(json.getLong("gather_time", 0L),
								json.getString("source", null),
								json.getString("install_referrer", null),
								json.getInt("is_ct", 0),
								json.getLong("actual_timestamp", 0L));
	}

	@Override
	public boolean isValid()
	{
		return source != null;
	}

	@Override
	public boolean isGathered()
	{
		return true;
	}

	@Override
	public long getGatherTimeMillis()
	{
		return gatherTimeMillis;
	}

	@NonNull
	@Override
	public JsonObjectApi toJson()
	{
		final JsonObjectApi json = buildForPayload();
		json.setLong("gather_time", gatherTimeMillis);
		return json;
	}

	@NonNull
	@Override
	public JsonObjectApi buildForPayload()
	{
		final JsonObjectApi json = JsonObject.build();
		json.setString("status", source != null ? "ok" : "no_data");
		if (source != null) {
			json.setString("source", source);
			if (installReferrer != null) {
				json.setString("install_referrer", installReferrer);
			}
			json.setInt("is_ct", isCt);
			json.setLong("actual_timestamp", actualTimestamp);
		}
		return json;
	}
}
