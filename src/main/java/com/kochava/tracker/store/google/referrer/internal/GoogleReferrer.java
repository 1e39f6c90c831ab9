/*
 * Builds Google Play install referrer results as a JSON payload filled by position from a fixed
 * key list, together with a gather time and a parsed status. The failure factory and the three
 * success factories differ in how many keys they fill. buildWithJson rebuilds a result from toJson
 * output. isSupported and isValid read only the status and the referrer text.
 */
package com.kochava.tracker.store.google.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.store.internal.StoreReferrer;

import org.jetbrains.annotations.Contract;

/**
 * A finished Google install referrer gather, success or failure.
 */
@AnyThread
public final class GoogleReferrer
		extends StoreReferrer
		implements GoogleReferrerApi
{
	/**
	 * Each factory's values map to these keys by index, so inserting a key shifts every later
	 * value, and a factory that passes fewer values leaves the trailing keys unset.
	 */
	@NonNull
	private static final String[] KEYS = {"attempt_count", "duration", "status", "referrer", "install_begin_time",
			"install_begin_server_time", "referrer_click_time", "referrer_click_server_time", "google_play_instant", "install_version"};

	@NonNull
	private final GoogleReferrerStatus status;

	private GoogleReferrer(final long gatherTimeMillis, @NonNull final GoogleReferrerStatus status, @NonNull final Object... values)
	{
		super(gatherTimeMillis, buildPayload(KEYS, values));
		this.status = status;
	}

	@NonNull
	@Contract("_, _, _ -> new")
	public static GoogleReferrerApi buildFailure(final int attemptCount,
												 final double durationSeconds,
												 @NonNull final GoogleReferrerStatus status)
	{
		// A failure fills only attempt_count, duration and status, with the status stored as its
		// key text.
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), status, attemptCount, durationSeconds, status.key);
	}

	@NonNull
	@Contract("_, _, _, _, _ -> new")
	public static GoogleReferrerApi buildSuccessV1(final int attemptCount,
												   final double durationSeconds,
												   @Nullable final String referrer,
												   final long installBeginTimestampSeconds,
												   final long referrerClickTimestampSeconds)
	{
		// Index 5, install_begin_server_time, is passed null because this form has no server
		// times, and nothing is passed after referrer_click_time.
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), GoogleReferrerStatus.Ok, attemptCount, durationSeconds, "ok",
								  referrer, installBeginTimestampSeconds, null, referrerClickTimestampSeconds);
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
		// Adds google_play_instant at index 8 and passes null at both server-time positions;
		// install_version is not passed.
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), GoogleReferrerStatus.Ok, attemptCount, durationSeconds, "ok",
								  referrer, installBeginTimestampSeconds, null, referrerClickTimestampSeconds, null, googlePlayInstant);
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
		// The only factory that fills all ten keys.
		return new GoogleReferrer(TimeUtil.currentTimeMillis(), GoogleReferrerStatus.Ok, attemptCount, durationSeconds, "ok",
								  referrer, installBeginTimestampSeconds, installBeginTimestampServerSeconds,
								  referrerClickTimestampSeconds, referrerClickTimestampServerSeconds, googlePlayInstant, installVersion);
	}

	@NonNull
	@Contract("_ -> new")
	public static GoogleReferrerApi buildWithJson(@NonNull final JsonObjectApi json)
	{
		// An absent or unknown status reads back as OtherError, and that status's key replaces the
		// stored text, so a stored "ok" stays Ok.
		final GoogleReferrerStatus status = GoogleReferrerStatus.fromKey(json.getString("status", ""));
		// Absent timestamps and an absent google_play_instant stay null rather than becoming 0 or
		// false, and a missing gather_time gives 0.
		return new GoogleReferrer(json.getLong("gather_time", 0L), status,
								  json.getInt("attempt_count", 0),
								  json.getDouble("duration", 0.0),
								  status.key,
								  json.getString("referrer", null),
								  optLong(json, "install_begin_time"),
								  optLong(json, "install_begin_server_time"),
								  optLong(json, "referrer_click_time"),
								  optLong(json, "referrer_click_server_time"),
								  json.has("google_play_instant") ? json.getBoolean("google_play_instant", false) : null,
								  json.getString("install_version", null));
	}

	@Override
	public boolean isSupported()
	{
		// Only these two statuses mark the store as unsupported; any other failure, TimedOut for
		// example, still counts as supported.
		return status != GoogleReferrerStatus.FeatureNotSupported && status != GoogleReferrerStatus.MissingDependency;
	}

	@Override
	public boolean isValid()
	{
		// Ok with a null, empty or blank referrer returns false, so a success with no referrer
		// text is not valid.
		return status == GoogleReferrerStatus.Ok && !TextUtil.isNullOrBlank(payload.getString("referrer", null));
	}
}
