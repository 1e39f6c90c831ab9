/*
 * Joins privacy profiles into one set of restrictions: init profiles are active unless disabled by
 * name, and user profiles only once enabled by name. Every change rebuilds the union of the active
 * profiles' datapoint and payload deny lists and ORs their sleep flags. If the result differs from
 * before, it posts a task on the Worker queue that calls the listeners. Getters and mutators share
 * the object's lock.
 */
package com.kochava.tracker.privacy.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Contract;

/**
 * Init profiles are active when registered, user profiles once enabled; the active ones are joined.
 */
@AnyThread
public final class PrivacyProfileManager
		implements PrivacyProfileManagerApi
{
	@NonNull
	private final TaskManagerApi taskManager;
	@NonNull
	private final List<PrivacyProfileManagerChangedListener> listeners = new CopyOnWriteArrayList<>();
	@NonNull
	private final Map<String, PrivacyProfileApi> initProfiles = new LinkedHashMap<>();
	@NonNull
	private final Map<String, PrivacyProfileApi> userProfiles = new LinkedHashMap<>();
	/**
	 * Init profiles are on by default, so only the disabled names are kept; user profiles are off
	 * by default, so the next set keeps the enabled names.
	 */
	@NonNull
	private final Set<String> disabledInitNames = new HashSet<>();
	@NonNull
	private final Set<String> enabledUserNames = new HashSet<>();

	@NonNull
	private Set<String> datapointDenyList = new LinkedHashSet<>();
	@NonNull
	private Set<PayloadType> payloadDenyList = new LinkedHashSet<>();
	private boolean sleep = false;

	private PrivacyProfileManager(@NonNull final TaskManagerApi taskManager)
	{
		this.taskManager = taskManager;
	}

	@NonNull
	@Contract("_ -> new")
	public static PrivacyProfileManagerApi build(@NonNull final TaskManagerApi taskManager)
	{
		return new PrivacyProfileManager(taskManager);
	}

	@Override
	public void shutdown()
	{
		listeners.clear();
	}

	@Override
	public void addChangedListener(@NonNull final PrivacyProfileManagerChangedListener listener)
	{
		// Removing first keeps a single copy of a listener added twice and moves it to the end.
		listeners.remove(listener);
		listeners.add(listener);
	}

	@Override
	public void removeChangedListener(@NonNull final PrivacyProfileManagerChangedListener listener)
	{
		listeners.remove(listener);
	}

	@Override
	public synchronized void registerInitProfiles(@NonNull final List<PrivacyProfileApi> profileList)
	{
		// Registering replaces the whole set and re-enables any init profile that had been
		// disabled.
		initProfiles.clear();
		disabledInitNames.clear();
		for (final PrivacyProfileApi profile : profileList) {
			initProfiles.put(profile.getName(), profile);
		}
		update();
	}

	@Override
	public synchronized void registerUserProfile(@NonNull final PrivacyProfileApi profile)
	{
		// Invalid profiles are dropped without notice and leave the state as it was.
		if (!profile.isValid()) {
			return;
		}
		userProfiles.put(profile.getName(), profile);
		// Registering a user profile again, even under a known name, leaves it disabled until
		// setProfileEnabled turns it on.
		enabledUserNames.remove(profile.getName());
		update();
	}

	@Override
	public synchronized void setProfileEnabled(@NonNull final String profileName, final boolean enabled)
	{
		// A name present in both maps is switched in both; an unknown name changes nothing, so
		// update finds no difference and notifies no one.
		if (initProfiles.containsKey(profileName)) {
			if (enabled) {
				disabledInitNames.remove(profileName);
			} else {
				disabledInitNames.add(profileName);
			}
		}
		if (userProfiles.containsKey(profileName)) {
			if (enabled) {
				enabledUserNames.add(profileName);
			} else {
				enabledUserNames.remove(profileName);
			}
		}
		update();
	}

	@Override
	@NonNull
	public synchronized List<String> getDatapointDenyList()
	{
		// Returns a copy, so callers can't change the held set.
		return new ArrayList<>(datapointDenyList);
	}

	@Override
	@NonNull
	public synchronized List<PayloadType> getPayloadDenyList()
	{
		return new ArrayList<>(payloadDenyList);
	}

	@Override
	public synchronized boolean isSleep()
	{
		return sleep;
	}

	/**
	 * Joins the active profiles and tells the listeners what changed.
	 */
	private void update()
	{
		final List<PrivacyProfileApi> active = new ArrayList<>();
		for (final PrivacyProfileApi profile : initProfiles.values()) {
			if (!disabledInitNames.contains(profile.getName())) {
				active.add(profile);
			}
		}
		for (final PrivacyProfileApi profile : userProfiles.values()) {
			if (enabledUserNames.contains(profile.getName())) {
				active.add(profile);
			}
		}

		final Set<String> newDatapointDenyList = new LinkedHashSet<>();
		final Set<PayloadType> newPayloadDenyList = new LinkedHashSet<>();
		boolean newSleep = false;
		for (final PrivacyProfileApi profile : active) {
			newDatapointDenyList.addAll(profile.getDatapointDenyList());
			newPayloadDenyList.addAll(profile.getPayloadDenyList());
			newSleep |= profile.isSleep();
		}

		// Set equality ignores order, so a reordering alone notifies no one. Example: active
		// profiles that deny {a, b} and {b, c} join to {a, b, c}; if that was already the list and
		// sleep is unchanged, no task is posted.
		final boolean denyListChanged = !newDatapointDenyList.equals(datapointDenyList) || !newPayloadDenyList.equals(payloadDenyList);
		final boolean sleepChanged = newSleep != sleep;
		datapointDenyList = newDatapointDenyList;
		payloadDenyList = newPayloadDenyList;
		sleep = newSleep;

		if (denyListChanged || sleepChanged) {
			// The task reads the listener list when it runs, so listeners removed, or cleared by
			// shutdown, before then are not called.
			taskManager.execute(TaskQueue.Worker, () -> {
				for (final PrivacyProfileManagerChangedListener listener : listeners) {
					if (denyListChanged) {
						listener.onPrivacyDenyListChanged();
					}
					if (sleepChanged) {
						listener.onPrivacySleepChanged();
					}
				}
			});
		}
	}
}
