package com.kochava.tracker.store.huawei.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

/**
 * A finished Huawei install referrer gather, success or failure.
 */
@AnyThread
public final class HuaweiReferrer
		implements HuaweiReferrerApi
{
	private final long gatherTimeMillis;
	private final int attemptCount;
	private final double durationSeconds;
	@NonNull
	private final HuaweiReferrerStatus status;
	@Nullable
	private final String referrer;
	@Nullable
	private final Long installBeginTimestampSeconds;
	@Nullable
	private final Long referrerClickTimestampSeconds;

	private HuaweiReferrer(final long gatherTimeMillis,
						   final int attemptCount,
						   final double durationSeconds,
						   @NonNull final HuaweiReferrerStatus status,
						   @Nullable final String referrer,
						   @Nullable final Long installBeginTimestampSeconds,
						   @Nullable final Long referrerClickTimestampSeconds)
	{
		this.gatherTimeMillis = gatherTimeMillis;
		this.attemptCount = attemptCount;
		this.durationSeconds = durationSeconds;
		this.status = status;
		this.referrer = referrer;
		this.installBeginTimestampSeconds = installBeginTimestampSeconds;
		this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
	}

	@NonNull
	@Contract("_, _, _ -> new")
	public static HuaweiReferrerApi buildFailure(final int attemptCount,
												 final double durationSeconds,
												 @NonNull final HuaweiReferrerStatus status)
	{
		return new HuaweiReferrer(TimeUtil.currentTimeMillis(), attemptCount, durationSeconds, status, null, null, null);
	}

	@NonNull
	@Contract("_, _, _, _, _ -> new")
	public static HuaweiReferrerApi buildSuccess(final int attemptCount,
												 final double durationSeconds,
												 @Nullable final String referrer,
												 final long installBeginTimestampSeconds,
												 final long referrerClickTimestampSeconds)
	{
		return new HuaweiReferrer(TimeUtil.currentTimeMillis(), attemptCount, durationSeconds, HuaweiReferrerStatus.Ok,
								  referrer, installBeginTimestampSeconds, referrerClickTimestampSeconds);
	}

	@NonNull
	@Contract("_ -> new")
	public static HuaweiReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new HuaweiReferrer(json.getLong("gather_time", 0L),
								  json.getInt("attempt_count", 0),
								  json.getDouble("duration", 0.0),
								  HuaweiReferrerStatus.fromKey(json.getString("status", "")),
								  json.getString("referrer", null),
								  json.has("install_begin_time") ? json.getLong("install_begin_time", 0L) : null,
								  json.has("referrer_click_time") ? json.getLong("referrer_click_time", 0L) : null);
	}

	@Override
	public boolean isSupported()
	{
		return status != HuaweiReferrerStatus.FeatureNotSupported && status != HuaweiReferrerStatus.MissingDependency;
	}

	@Override
	public boolean isGathered()
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		return status == HuaweiReferrerStatus.Ok && !TextUtil.isNullOrBlank(referrer);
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
		json.setInt("attempt_count", attemptCount);
		json.setDouble("duration", durationSeconds);
		json.setString("status", status.key);
		if (referrer != null) {
			json.setString("referrer", referrer);
		}
		if (installBeginTimestampSeconds != null) {
			json.setLong("install_begin_time", installBeginTimestampSeconds);
		}
		if (referrerClickTimestampSeconds != null) {
			json.setLong("referrer_click_time", referrerClickTimestampSeconds);
		}
		return json;
	}
}
