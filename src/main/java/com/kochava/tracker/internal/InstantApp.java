/*
 * Holds a runtime instant-app override and an app guid, both null until set. All methods are
 * synchronized, so reads and writes of the two fields are consistent across threads. isInstantApp
 * returns the override when one is set and otherwise asks AppUtil using the given context.
 */
package com.kochava.tracker.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.util.internal.AppUtil;

@AnyThread
public final class InstantApp
		implements
		InstantAppApi
{
	// Runtime overrides; when no instant app override is set the platform check is used.

	@Nullable private Boolean isInstantAppOverride = null;

	/**
	 * Only stored and returned here; nothing in this class derives or checks it.
	 */
	@Nullable private String appGuid = null;

	/**
	 * Builds the instance.
	 *
	 * @return The instance.
	 */
	public static @NonNull InstantAppApi build()
	{
		return new InstantApp();
	}

	private InstantApp() {}

	@Override
	public synchronized void reset()
	{
		// Clears both fields, while clearIsInstantAppOverride leaves the guid in place.
		this.isInstantAppOverride = null;
		this.appGuid = null;
	}

	@Override
	public synchronized void setIsInstantAppOverride(final boolean isInstantAppOverride)
	{
		this.isInstantAppOverride = isInstantAppOverride;
	}

	@Override
	public synchronized void clearIsInstantAppOverride()
	{
		this.isInstantAppOverride = null;
	}

	@Override
	public synchronized @Nullable String getAppGuid()
	{
		return this.appGuid;
	}

	@Override
	public synchronized void setAppGuid(@Nullable String appGuid)
	{
		this.appGuid = appGuid;
	}

	@Override
	public synchronized boolean isInstantApp(@NonNull Context context)
	{
		if (this.isInstantAppOverride != null) {
			// An override of false also wins over the platform check; only a null override falls
			// through.
			return this.isInstantAppOverride;
		}

		return AppUtil.isInstantApp(context);
	}
}
