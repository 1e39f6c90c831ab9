/*
 * Caches the state of the init exchange in memory and mirrors each value into the shared profile
 * prefs under keys starting "init.". Until loadProfile runs, the getters return defaults rather
 * than stored values. Each setter writes memory and prefs together under the object's lock, and
 * clear resets both.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.tracker.init.internal.InitResponse;
import com.kochava.tracker.init.internal.InitResponseApi;

@AnyThread
final class ProfileInit
		extends ProfileBase
		implements ProfileInitApi
{
	/**
	 * The time this instance was built with; it is used only to tell whether the stored response
	 * arrived in this launch.
	 */
	private final long startTimeMillis;

	private boolean ready = false;
	private long sentTimeMillis = 0;
	private long receivedTimeMillis = 0;
	@NonNull
	private InitResponseApi response = InitResponse.build();
	private int rotationUrlDate = 0;
	private int rotationUrlIndex = 0;
	private boolean rotationUrlRotated = false;

	ProfileInit(@NonNull final StoragePrefsApi storagePrefs, final long startTimeMillis)
	{
		super(storagePrefs);
		this.startTimeMillis = startTimeMillis;
	}

	@WorkerThread
	@Override
	protected synchronized void loadProfile()
	{
		ready = storagePrefs.getBoolean("init.ready", false);
		sentTimeMillis = storagePrefs.getLong("init.sent_time_millis", 0);
		receivedTimeMillis = storagePrefs.getLong("init.received_time_millis", 0);
		response = InitResponse.buildWithJson(storagePrefs.getJsonObject("init.response", true));
		rotationUrlDate = storagePrefs.getInt("init.rotation_url_date", 0);
		rotationUrlIndex = storagePrefs.getInt("init.rotation_url_index", 0);
		rotationUrlRotated = storagePrefs.getBoolean("init.rotation_url_rotated", false);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean deleteData)
	{
		// Without deleteData nothing changes; the values stay in memory and in prefs.
		if (deleteData) {
			clear();
		}
	}

	/**
	 * Resets every value and removes the stored ones.
	 */
	synchronized void clear()
	{
		ready = false;
		sentTimeMillis = 0;
		receivedTimeMillis = 0;
		// The default-built response, the same one a new instance starts with.
		response = InitResponse.build();
		rotationUrlDate = 0;
		rotationUrlIndex = 0;
		rotationUrlRotated = false;
		// These names must match the keys the setters write, or a cleared value would come back on
		// the next load.
		for (final String key : new String[] {"ready", "sent_time_millis", "received_time_millis", "response",
				"rotation_url_date", "rotation_url_index", "rotation_url_rotated"}) {
			storagePrefs.remove("init." + key);
		}
	}

	@Override
	public synchronized boolean isReady()
	{
		return ready;
	}

	@Override
	public synchronized void setReady(final boolean ready)
	{
		this.ready = ready;
		storagePrefs.setBoolean("init.ready", ready);
	}

	@Override
	public synchronized long getSentTimeMillis()
	{
		return sentTimeMillis;
	}

	@Override
	public synchronized void setSentTimeMillis(final long sentTimeMillis)
	{
		this.sentTimeMillis = sentTimeMillis;
		storagePrefs.setLong("init.sent_time_millis", sentTimeMillis);
	}

	@Override
	public synchronized long getReceivedTimeMillis()
	{
		return receivedTimeMillis;
	}

	@Override
	public synchronized void setReceivedTimeMillis(final long receivedTime)
	{
		this.receivedTimeMillis = receivedTime;
		storagePrefs.setLong("init.received_time_millis", receivedTime);
	}

	@Override
	public synchronized boolean isReceivedThisLaunch()
	{
		// Example: with a start time of 5000, a response received at 5000 or later counts and one
		// at 4999 does not; the 0 left by clear never counts while the start time is positive.
		return receivedTimeMillis >= startTimeMillis;
	}

	@Override
	@NonNull
	public synchronized InitResponseApi getResponse()
	{
		return response;
	}

	@Override
	public synchronized void setResponse(@NonNull final InitResponseApi initResponse)
	{
		this.response = initResponse;
		// Stored as JSON, which loadProfile parses back into a response.
		storagePrefs.setJsonObject("init.response", initResponse.toJson());
	}

	@Override
	public synchronized int getRotationUrlDate()
	{
		return rotationUrlDate;
	}

	@Override
	public synchronized void setRotationUrlDate(final int rotationUrlDate)
	{
		this.rotationUrlDate = rotationUrlDate;
		storagePrefs.setInt("init.rotation_url_date", rotationUrlDate);
	}

	@Override
	public synchronized int getRotationUrlIndex()
	{
		return rotationUrlIndex;
	}

	@Override
	public synchronized void setRotationUrlIndex(final int rotationUrlIndex)
	{
		this.rotationUrlIndex = rotationUrlIndex;
		storagePrefs.setInt("init.rotation_url_index", rotationUrlIndex);
	}

	@Override
	public synchronized boolean isRotationUrlRotated()
	{
		return rotationUrlRotated;
	}

	@Override
	public synchronized void setRotationUrlRotated(final boolean isRotationUrlRotated)
	{
		this.rotationUrlRotated = isRotationUrlRotated;
		storagePrefs.setBoolean("init.rotation_url_rotated", isRotationUrlRotated);
	}
}
