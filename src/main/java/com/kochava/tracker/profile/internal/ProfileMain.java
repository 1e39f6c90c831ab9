/*
 * Keeps the main profile values in memory and writes them through to prefs under keys that start
 * with "main.". loadProfile must run before the getters return stored values, and each run also
 * raises and saves the start count. Every accessor is synchronized on the instance.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.core.util.internal.TextUtil;

import java.util.UUID;

@AnyThread
final class ProfileMain
		extends ProfileBase
		implements ProfileMainApi
{
	private long startCount = 0;
	@NonNull
	private String deviceId = "";
	@Nullable
	private String deviceIdOverride = null;
	private boolean lastLaunchInstantApp = false;

	ProfileMain(@NonNull final StoragePrefsApi storagePrefs)
	{
		super(storagePrefs);
	}

	@WorkerThread
	@Override
	protected synchronized void loadProfile()
	{
		final String storedDeviceId = storagePrefs.getString("main.device_id", null);
		// A missing or blank stored id, as on a first run, makes a new id and saves it.
		if (TextUtil.isNullOrBlank(storedDeviceId)) {
			resetDeviceId();
		} else {
			deviceId = storedDeviceId;
		}
		// Each load counts as one start and is saved at once: a stored 2 becomes 3 in memory and
		// in prefs, and an empty store gives 1, which is what isFirstStart tests for.
		startCount = storagePrefs.getLong("main.start_count", 0) + 1;
		storagePrefs.setLong("main.start_count", startCount);
		deviceIdOverride = storagePrefs.getString("main.device_id_override", null);
		lastLaunchInstantApp = storagePrefs.getBoolean("main.last_launch_instant_app", false);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean deleteData)
	{
		// Only the in-memory values are reset; this method writes nothing to prefs.
		if (deleteData) {
			startCount = 0;
			deviceId = "";
			deviceIdOverride = null;
			lastLaunchInstantApp = false;
		}
	}

	/**
	 * Makes and stores a new random device id.
	 */
	synchronized void resetDeviceId()
	{
		// UUID text has 36 characters including four hyphens, so the id is KA followed by 32 hex
		// digits, 34 characters in all.
		deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
		storagePrefs.setString("main.device_id", deviceId);
	}

	@Override
	public synchronized long getStartCount()
	{
		return startCount;
	}

	@Override
	public synchronized boolean isFirstStart()
	{
		return startCount == 1;
	}

	@Override
	@NonNull
	public synchronized String getDeviceId()
	{
		return deviceId;
	}

	@Override
	@Nullable
	public synchronized String getDeviceIdOverride()
	{
		return deviceIdOverride;
	}

	@Override
	@NonNull
	public synchronized String getResolvedDeviceId()
	{
		// A null or blank override falls back to the generated id, so an override of " " is
		// ignored.
		return TextUtil.isNullOrBlank(deviceIdOverride) ? deviceId : deviceIdOverride;
	}

	@Override
	public synchronized boolean isLastLaunchInstantApp()
	{
		return lastLaunchInstantApp;
	}

	@Override
	public synchronized void setLastLaunchInstantApp(final boolean lastLaunchInstantApp)
	{
		this.lastLaunchInstantApp = lastLaunchInstantApp;
		storagePrefs.setBoolean("main.last_launch_instant_app", lastLaunchInstantApp);
	}
}
