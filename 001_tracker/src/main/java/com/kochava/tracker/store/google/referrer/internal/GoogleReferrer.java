package com.kochava.tracker.store.google.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

/**
 * A finished Google install referrer gather, success or failure.
 */
@AnyThread
public final class GoogleReferrer
		implements GoogleReferrerApi
{
	private final long gatherTimeMillis;
	private final int attemptCount;
	private final double durationSeconds;
	@NonNull
	private final GoogleReferrerStatus status;
	@Nullable
	private final String referrer;
	@Nullable
	private final Long installBeginTimestampSeconds;
	@Nullable
	private final Long installBeginTimestampServerSeconds;
	@Nullable
	private final Long referrerClickTimestampSeconds;
	@Nullable
	private final Long referrerClickTimestampServerSeconds;
	@Nullable
	private final Boolean googlePlayInstant;
	@Nullable
	private final String installVersion;

	private GoogleReferrer(final long gatherTimeMillis,
						   final int attemptCount,
						   final double durationSeconds,
						   @NonNull final GoogleReferrerStatus status,
						   @Nullable final String referrer,
						   @Nullable final Long installBeginTimestampSeconds,
						   @Nullable final Long installBeginTimestampServerSeconds,
						   @Nullable final Long referrerClickTimestampSeconds,
						   @Nullable final Long referrerClickTimestampServerSeconds,
						   @Nullable final Boolean googlePlayInstant,
						   @Nullable final String installVersion)
	{
		this.gatherTimeMillis = gatherTimeMillis;
		this.attemptCount = attemptCount;
		this.durationSeconds = durationSeconds;
		this.status = status;
		this.referrer = referrer;
		this.installBeginTimestampSeconds = installBeginTimestampSeconds;
		this.installBeginTimestampServerSeconds = installBeginTimestampServerSeconds;
		this.referrerClickTimestampSeconds = referrerClickTimestampSeconds;
		this.referrerClickTimestampServerSeconds = referrerClickTimestampServerSeconds;
		this.googlePlayInstant = googlePlayInstant;
		this.installVersion = installVersion;
	}

	@NonNull
	@Contract("_, _, _ -> new")
	public static GoogleReferrerApi buildFailure(final int attemptCount,
												 final double durationSeconds,
												 @NonNull final GoogleReferrerStatus status)
	{
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), attemptCount, durationSeconds, status,
								  null, null, null, null, null, null, null);
	}

	@NonNull
	@Contract("_, _, _, _, _ -> new")
	public static GoogleReferrerApi buildSuccessV1(final int attemptCount,
												   final double durationSeconds,
												   @Nullable final String referrer,
												   final long installBeginTimestampSeconds,
												   final long referrerClickTimestampSeconds)
	{
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), attemptCount, durationSeconds, GoogleReferrerStatus.Ok,
								  referrer, installBeginTimestampSeconds, null, referrerClickTimestampSeconds, null, null, null);
	}

	@NonNull
	@Contract("_, _, _, _, _, _ -> new")
	public static GoogleReferrerApi buildSuccessV1Dot1(final int attemptCount,
													   final double durationSeconds,
													   @Nullable final String referrer,
													   final long installBeginTimestampSeconds,
													   final long referrerClickTimestampSeconds,
													   final boolean googlePlayInstant)
	{
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), attemptCount, durationSeconds, GoogleReferrerStatus.Ok,
								  referrer, installBeginTimestampSeconds, null, referrerClickTimestampSeconds, null, googlePlayInstant, null);
	}

	@NonNull
	@Contract("_, _, _, _, _, _, _, _, _ -> new")
	public static GoogleReferrerApi buildSuccessV2(final int attemptCount,
												   final double durationSeconds,
												   @Nullable final String referrer,
												   final long installBeginTimestampSeconds,
												   final long installBeginTimestampServerSeconds,
												   final long referrerClickTimestampSeconds,
												   final long referrerClickTimestampServerSeconds,
												   final boolean googlePlayInstant,
												   @NonNull final String installVersion)
	{
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), attemptCount, durationSeconds, GoogleReferrerStatus.Ok,
								  referrer, installBeginTimestampSeconds, installBeginTimestampServerSeconds,
								  referrerClickTimestampSeconds, referrerClickTimestampServerSeconds, googlePlayInstant, installVersion);
	}

	@NonNull
	@Contract("_ -> new")
	public static GoogleReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		return new GoogleReferrer(json.getLong("gather_time", 0L),
								  json.getInt("attempt_count", 0),
								  json.getDouble("duration", 0.0),
								  GoogleReferrerStatus.fromKey(json.getString("status", "")),
								  json.getString("referrer", null),
								  optLong(json, "install_begin_time"),
								  optLong(json, "install_begin_server_time"),
								  optLong(json, "referrer_click_time"),
								  optLong(json, "referrer_click_server_time"),
								  json.has("google_play_instant") ? json.getBoolean("google_play_instant", false) : null,
								  json.getString("install_version", null));
	}

	@Nullable
	private static Long optLong(@NonNull final JsonObjectApi json, @NonNull final String key)
	{
		return json.has(key) ? json.getLong(key, 0L) : null;
	}

	private static void setOpt(@NonNull final JsonObjectApi json, @NonNull final String key, @Nullable final Object value)
	{
		if (value != null) {
			json.set(key, value);
		}
	}

	@Override
	public boolean isSupported()
	{
		return status != GoogleReferrerStatus.FeatureNotSupported && status != GoogleReferrerStatus.MissingDependency;
	}

	@Override
	public boolean isGathered()
	{
		return true;
	}

	@Override
	public boolean isValid()
	{
		return status == GoogleReferrerStatus.Ok && !TextUtil.isNullOrBlank(referrer);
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
		setOpt(json, "referrer", referrer);
		setOpt(json, "install_begin_time", installBeginTimestampSeconds);
		setOpt(json, "install_begin_server_time", installBeginTimestampServerSeconds);
		setOpt(json, "referrer_click_time", referrerClickTimestampSeconds);
		setOpt(json, "referrer_click_server_time", referrerClickTimestampServerSeconds);
		setOpt(json, "google_play_instant", googlePlayInstant);
		setOpt(json, "install_version", installVersion);
		return json;
	}
}
