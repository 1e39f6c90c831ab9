/*
 * Enumerates the Huawei referrer outcomes with the key text their payloads store; unlike the
 * Google set, it has no PermissionError.
 */
package com.kochava.tracker.store.huawei.referrer.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@AnyThread
public enum HuaweiReferrerStatus
{
	Ok("ok"),
	ServiceUnavailable("service_unavailable"),
	FeatureNotSupported("feature_not_supported"),
	DeveloperError("developer_error"),
	ServiceDisconnected("service_disconnected"),
	OtherError("other_error"),
	MissingDependency("missing_dependency"),
	NoData("no_data"),
	TimedOut("timed_out");

	@NonNull
	public final String key;

	HuaweiReferrerStatus(@NonNull final String key)
	{
		this.key = key;
	}

	/**
	 * @return The status with that key, OtherError when unknown.
	 */
	@NonNull
	public static HuaweiReferrerStatus fromKey(@Nullable final String key)
	{
		for (final HuaweiReferrerStatus status : values()) {
			// Compares keys in declaration order, so null, empty or unknown text falls through to
			// OtherError instead of throwing.
			if (status.key.equals(key)) {
				return status;
			}
		}
		return OtherError;
	}
}
