/*
 * Queries install referrer content providers for the listed sources, in order, and turns the first
 * row found into a successful MetaReferrer. Sources other than facebook and instagram are skipped.
 * If no source yields a row, the method throws instead of returning a failure.
 */
package com.kochava.tracker.store.meta.internal;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.util.internal.TextUtil;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrer;
import com.kochava.tracker.store.meta.referrer.internal.MetaReferrerApi;

import java.util.List;

/**
 * Reads the Meta install referrer from the Facebook and Instagram apps' content providers.
 */
public final class MetaUtil
{
	private MetaUtil()
	{
	}

	/**
	 * @return The referrer of the first source with a row.
	 * @throws IllegalArgumentException When appId is blank.
	 * @throws IllegalStateException    When no source has a referrer.
	 */
	@WorkerThread
	@NonNull
	public static MetaReferrerApi getReferrer(@NonNull final Context context,
											  @NonNull final List<String> sources,
											  @NonNull final String appId)
	{
		// Checked before any query, so a blank id throws even when sources is empty.
		if (TextUtil.isNullOrBlank(appId)) {
			throw new IllegalArgumentException("Meta app id is blank");
		}
		final String[] projection = {"install_referrer", "is_ct", "actual_timestamp"};
		for (final String source : sources) {
			final String authority;
			if ("facebook".equals(source)) {
				authority = "com.facebook.katana.provider.InstallReferrerProvider";
			}
			else if ("instagram".equals(source)) {
				authority = "com.instagram.contentprovider.InstallReferrerProvider";
			}
			else {
				continue;
			}
			final Uri uri = Uri.parse("content://" + authority + "/" + appId);
			try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
				// A null cursor, which ContentResolver returns for an unknown provider, or an
				// empty cursor moves on to the next source; try-with-resources closes the cursor
				// on every path.
				if (cursor == null || !cursor.moveToFirst()) {
					continue;
				}
				// A missing column gives index -1, which the call below turns into null, 0 or 0L
				// instead of reading it.
				final int referrerIndex = cursor.getColumnIndex("install_referrer");
				final int isCtIndex = cursor.getColumnIndex("is_ct");
				final int timestampIndex = cursor.getColumnIndex("actual_timestamp");
				return MetaReferrer.buildSuccess(source,
												 referrerIndex >= 0 ? cursor.getString(referrerIndex) : null,
												 isCtIndex >= 0 ? cursor.getInt(isCtIndex) : 0,
												 timestampIndex >= 0 ? cursor.getLong(timestampIndex) : 0L);
			}
		}
		// Reached with an empty list, with only unknown names, or when no provider returned a row.
		throw new IllegalStateException("No Meta install referrer found");
	}
}
