/*
 * Enumerates the Google referrer outcomes, each with the key text that payloads store and fromKey
 * reads back.
 */
package com.kochava.tracker.store.google.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@AnyThread
public enum GoogleReferrerStatus
{
	Ok("ok"),
	ServiceUnavailable("service_unavailable"),
	FeatureNotSupported("feature_not_supported"),
	DeveloperError("developer_error"),
	PermissionError("permission_error"),
	ServiceDisconnected("service_disconnected"),
	OtherError("other_error"),
	MissingDependency("missing_dependency"),
	NoData("no_data"),
	TimedOut("timed_out");

	@NonNull
	public final String key;

	GoogleReferrerStatus(@NonNull final String key)
	{
		this.key = key;
	}

	/**
	 * @return The status with that key, OtherError when unknown.
	 */
	@NonNull
	public static GoogleReferrerStatus fromKey(@Nullable final String key)
	{
		for (final GoogleReferrerStatus status : values()) {
			// Matches keys in declaration order, and a null key matches nothing, so null, "" or an
			// unknown key all give OtherError rather than an exception.
			if (status.key.equals(key)) {
				return status;
			}
		}
		return OtherError;
	}
}
