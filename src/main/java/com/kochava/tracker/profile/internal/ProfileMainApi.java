/*
 * Declares read access to the start count, the generated and override device ids, and the
 * last-launch instant app flag, which is the only value callers may set.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@AnyThread
public interface ProfileMainApi extends ProfileSubApi
{
	long getStartCount();

	boolean isFirstStart();

	@NonNull String getDeviceId();

	@Nullable String getDeviceIdOverride();

	@NonNull String getResolvedDeviceId();

	boolean isLastLaunchInstantApp();

	void setLastLaunchInstantApp(boolean lastLaunchInstantApp);
}
