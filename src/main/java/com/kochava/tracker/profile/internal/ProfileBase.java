package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;

/**
 * A part of the profile kept in StoragePrefs.
 */
@AnyThread
abstract class ProfileBase
		implements ProfileSubApi
{
	@NonNull
	protected final StoragePrefsApi storagePrefs;

	ProfileBase(@NonNull final StoragePrefsApi storagePrefs)
	{
		this.storagePrefs = storagePrefs;
	}

	/**
	 * Reads this part's stored values into memory. ProfileApi.load runs it on the Worker queue, so
	 * no getter should be relied on before then.
	 */
	@WorkerThread
	protected abstract void loadProfile();

	/**
	 * @param deleteData True to reset the values held in memory.
	 */
	protected abstract void shutdownProfile(boolean deleteData);
}
