/*
 * Builds Huawei install referrer results the same way as the Google ones, but with six positional
 * payload keys and no server times, instant flag or version. The failure factory fills the first
 * three keys and the success factory fills all six. buildWithJson restores either form from toJson
 * output.
 */
package com.kochava.tracker.store.huawei.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.store.internal.StoreReferrer;

import org.jetbrains.annotations.Contract;

/**
 * A finished Huawei install referrer gather, success or failure.
 */
@AnyThread
public final class HuaweiReferrer
		extends StoreReferrer
		implements HuaweiReferrerApi
{
	/**
	 * Factory values map to these keys by index, so this order must match the argument order in
	 * every factory.
	 */
	@NonNull
	private static final String[] KEYS = {"attempt_count", "duration", "status", "referrer", "install_begin_time", "referrer_click_time"};

	@NonNull
	private final HuaweiReferrerStatus status;

	private HuaweiReferrer(final long gatherTimeMillis, @NonNull final HuaweiReferrerStatus status, @NonNull final Object... values)
	{
		super(gatherTimeMillis, buildPayload(KEYS, values));
		this.status = status;
	}

	@NonNull
	@Contract("_, _, _ -> new")
	public static HuaweiReferrerApi buildFailure(final int attemptCount,
												 final double durationSeconds,
												 @NonNull final HuaweiReferrerStatus status)
	{
		return new HuaweiReferrer(TimeUtil.currentTimeMillis(), status, attemptCount, durationSeconds, status.key);
	}

	@NonNull
	@Contract("_, _, _, _, _ -> new")
	public static HuaweiReferrerApi buildSuccess(final int attemptCount,
												 final double durationSeconds,
												 @Nullable final String referrer,
												 final long installBeginTimestampSeconds,
												 final long referrerClickTimestampSeconds)
	{
		return new HuaweiReferrer(TimeUtil.currentTimeMillis(), HuaweiReferrerStatus.Ok, attemptCount, durationSeconds, "ok",
								  referrer, installBeginTimestampSeconds, referrerClickTimestampSeconds);
	}

	@NonNull
	@Contract("_ -> new")
	public static HuaweiReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		// An unknown or absent status becomes OtherError and its key replaces the stored text;
		// absent timestamps stay null through optLong.
		final HuaweiReferrerStatus status = HuaweiReferrerStatus.fromKey(json.getString("status", ""));
		return new HuaweiReferrer(json.getLong("gather_time", 0L), status,
								  json.getInt("attempt_count", 0),
								  json.getDouble("duration", 0.0),
								  status.key,
								  json.getString("referrer", null),
								  optLong(json, "install_begin_time"),
								  optLong(json, "referrer_click_time"));
	}

	@Override
	public boolean isSupported()
	{
		// Only FeatureNotSupported and MissingDependency mark the store as unsupported.
		return status != HuaweiReferrerStatus.FeatureNotSupported && status != HuaweiReferrerStatus.MissingDependency;
	}

	@Override
	public boolean isValid()
	{
		// Needs status Ok and a referrer that is neither null nor blank.
		return status == HuaweiReferrerStatus.Ok && !TextUtil.isNullOrBlank(payload.getString("referrer", null));
	}
}
