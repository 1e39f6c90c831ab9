/*
 * Contract for holding instant-app state: an optional override of the detected instant-app status,
 * an optional app guid, and a reset.
 */
package com.kochava.tracker.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@AnyThread
public interface InstantAppApi
{
	public abstract void reset();

	public abstract void setIsInstantAppOverride(boolean isInstantApp);

	public abstract void clearIsInstantAppOverride();

	public abstract @Nullable String getAppGuid();

	public abstract void setAppGuid(@Nullable String appGuid);

	/**
	 * In InstantApp the context is used only when no override is set.
	 */
	public abstract boolean isInstantApp(@NonNull final Context context);
}
