/*
 * Builds Meta install referrer results. A failure's payload holds only status no_data; a success's
 * payload holds ok with source, referrer, is_ct and timestamp. Validity depends only on whether
 * source is present.
 */
package com.kochava.tracker.store.meta.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.store.internal.StoreReferrer;

import org.jetbrains.annotations.Contract;

/**
 * A finished Meta install referrer gather; a failure has no source.
 */
@AnyThread
public final class MetaReferrer
		extends StoreReferrer
		implements MetaReferrerApi
{
	@NonNull
	private static final String[] KEYS = {"status", "source", "install_referrer", "is_ct", "actual_timestamp"};

	private MetaReferrer(final long gatherTimeMillis,
						 @Nullable final String source,
						 @Nullable final String installReferrer,
						 final int isCt,
						 final long actualTimestamp)
	{
		// A null source picks the failure form and ignores the other arguments, so the zeros from
		// buildFailure never reach the payload.
		super(gatherTimeMillis, source == null ? buildPayload(KEYS, "no_data")
				: buildPayload(KEYS, "ok", source, installReferrer, isCt, actualTimestamp));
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
		// JSON without a source rebuilds the failure form whatever else it holds; with a source,
		// the status is written again as ok.
		return new MetaReferrer(json.getLong("gather_time", 0L),
								json.getString("source", null),
								json.getString("install_referrer", null),
								json.getInt("is_ct", 0),
								json.getLong("actual_timestamp", 0L));
	}

	@Override
	public boolean isValid()
	{
		// A success with a null install referrer still counts as valid, because only source is
		// checked.
		return payload.has("source");
	}
}
