/*
 * Holds the tracker's stored state: one prefs store shared by five parts, and three payload queues
 * that each have their own prefs store. load fills the parts on the Worker queue and then calls
 * back; shutdown marks the profile shut and can wipe everything. applySettings pushes the stored
 * init response and stored identifiers out to the rate limit, the privacy profile manager and the
 * data points, and resetDevice clears state before running it again.
 */
package com.kochava.tracker.profile.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.profile.internal.ProfileLoadedListener;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.core.storage.prefs.internal.StoragePrefs;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.tracker.datapoint.internal.DataPointManagerApi;
import com.kochava.tracker.init.internal.InitResponseNetworkingRateLimitApi;
import com.kochava.tracker.internal.InstanceStateApi;
import com.kochava.tracker.payload.internal.PayloadQueue;
import com.kochava.tracker.payload.internal.PayloadQueueApi;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfile;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileApi;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManagerApi;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class Profile
		implements ProfileApi
{
	@NonNull
	private final TaskManagerApi taskManager;
	@NonNull
	private final StoragePrefsApi storagePrefs;
	@NonNull
	private final ProfileMain main;
	@NonNull
	private final ProfileInit init;
	@NonNull
	private final ProfileInstall install;
	@NonNull
	private final ProfilePrivacy privacy;
	@NonNull
	private final ProfileEvent event;
	/**
	 * The order here is the order in which parts are loaded and shut down.
	 */
	@NonNull
	private final ProfileBase[] parts;
	/**
	 * Kept so shutdown can wipe the queue stores; indexes 0, 1 and 2 back the click, update and
	 * identity link queues.
	 */
	@NonNull
	private final StoragePrefsApi[] queuePrefs;
	@NonNull
	private final PayloadQueueApi clickQueue;
	@NonNull
	private final PayloadQueueApi updateQueue;
	@NonNull
	private final PayloadQueueApi identityLinkQueue;

	/**
	 * Guarded by the object's lock and never set back, so a shut instance can't be loaded again.
	 */
	private boolean isShutdown = false;

	private Profile(@NonNull final Context context, @NonNull final TaskManagerApi taskManager, final long startTimeMillis)
	{
		this.taskManager = taskManager;
		storagePrefs = StoragePrefs.build(context, "com.kochava.tracker.profile");
		main = new ProfileMain(storagePrefs);
		init = new ProfileInit(storagePrefs, startTimeMillis);
		install = new ProfileInstall(storagePrefs);
		privacy = new ProfilePrivacy(storagePrefs);
		event = new ProfileEvent(storagePrefs);
		parts = new ProfileBase[] {main, init, install, privacy, event};
		queuePrefs = new StoragePrefsApi[] {
				StoragePrefs.build(context, "com.kochava.tracker.queue.click"),
				StoragePrefs.build(context, "com.kochava.tracker.queue.update"),
				StoragePrefs.build(context, "com.kochava.tracker.queue.identity_link")};
		clickQueue = PayloadQueue.build(queuePrefs[0]);
		updateQueue = PayloadQueue.build(queuePrefs[1]);
		identityLinkQueue = PayloadQueue.build(queuePrefs[2]);
	}

	@NonNull
	@Contract("_, _, _ -> new")
	public static ProfileApi build(@NonNull final Context context, @NonNull final TaskManagerApi taskManager, final long startTimeMillis)
	{
		return new Profile(context, taskManager, startTimeMillis);
	}

	@Override
	public void load(@NonNull final ProfileLoadedListener listener)
	{
		taskManager.execute(TaskQueue.Worker, () -> {
			// Taking the lock orders the load against shutdown: if a shutdown got in first, the
			// task returns without calling the listener.
			synchronized (this) {
				// Not after a shutdown, which may have deleted the data.
				if (isShutdown) {
					return;
				}
				for (final ProfileBase part : parts) {
					part.loadProfile();
				}
			}
			listener.onProfileLoaded();
		});
	}

	@Override
	public synchronized void shutdown(final boolean deleteData)
	{
		// Set under the lock, so any load task that runs afterwards returns early.
		isShutdown = true;
		for (final ProfileBase part : parts) {
			part.shutdownProfile(deleteData);
		}
		if (deleteData) {
			// removeAll drops every key in the shared store, whatever each part cleared on its
			// own.
			storagePrefs.removeAll();
			// The queues are emptied through their own API first so their listeners receive
			// RemoveAll before the backing stores are wiped.
			clearQueues();
			for (final StoragePrefsApi prefs : queuePrefs) {
				prefs.removeAll();
			}
		}
	}

	@Override
	@NonNull
	public ProfileMainApi main()
	{
		return main;
	}

	@Override
	@NonNull
	public ProfileInitApi init()
	{
		return init;
	}

	@Override
	@NonNull
	public ProfileInstallApi install()
	{
		return install;
	}

	@Override
	@NonNull
	public ProfilePrivacyApi privacy()
	{
		return privacy;
	}

	@Override
	@NonNull
	public ProfileEventApi event()
	{
		return event;
	}

	@Override
	@NonNull
	public PayloadQueueApi clickQueue()
	{
		return clickQueue;
	}

	@Override
	@NonNull
	public PayloadQueueApi updateQueue()
	{
		return updateQueue;
	}

	@Override
	@NonNull
	public PayloadQueueApi identityLinkQueue()
	{
		return identityLinkQueue;
	}

	@Override
	public synchronized void applySettings(
			@NonNull final InstanceStateApi instanceState,
			@NonNull final DataPointManagerApi dataPointManager,
			@NonNull final PrivacyProfileManagerApi privacyProfileManager,
			@NonNull final RateLimitApi rateLimit)
	{
		final InitResponseNetworkingRateLimitApi rateLimitResponse = init.getResponse().getNetworking().getRateLimit();
		// Taken from the init response held in memory, which is the default-built response until
		// one is loaded or set.
		rateLimit.configure(rateLimitResponse.getAttempts(), rateLimitResponse.getWindowMillis());

		final JsonArrayApi profilesJson = init.getResponse().getPrivacy().getProfiles();
		final List<PrivacyProfileApi> profiles = new ArrayList<>();
		for (int i = 0; i < profilesJson.length(); i++) {
			final JsonObjectApi profileJson = profilesJson.getJsonObject(i, false);
			// Entries for which no object comes back are skipped; the rest replace the manager's
			// init profiles as a whole.
			if (profileJson != null) {
				profiles.add(PrivacyProfile.buildWithJson(profileJson));
			}
		}
		privacyProfileManager.registerInitProfiles(profiles);

		// Copied out on every call, so the data points follow a new response or a reset device id.
		dataPointManager.getDataPointInstance().setAppGuid(instanceState.getInputAppGuid());
		dataPointManager.getDataPointInstance().setDeviceId(main.getResolvedDeviceId());
		dataPointManager.getDataPointInstance().setStartCount(main.getStartCount());
		dataPointManager.getDataPointIdentifiers().setGoogleReferrer(install.getGoogleReferrer());
		dataPointManager.getDataPointIdentifiers().setHuaweiReferrer(install.getHuaweiReferrer());
		dataPointManager.getDataPointIdentifiers().setMetaReferrer(install.getMetaReferrer());
	}

	@Override
	public synchronized void resetInstall()
	{
		// Only the install part is cleared; the device id, init state and queues stay.
		install.clear();
	}

	@Override
	public synchronized void resetDevice(
			@NonNull final InstanceStateApi instanceState,
			@NonNull final DataPointManagerApi dataPointManager,
			@NonNull final PrivacyProfileManagerApi privacyProfileManager,
			@NonNull final RateLimitApi rateLimit)
	{
		// Clearing comes before applySettings so that the rate limit, privacy profiles and data
		// points are rebuilt from the reset values rather than the old ones.
		main.resetDeviceId();
		install.clear();
		init.clear();
		clearQueues();
		applySettings(instanceState, dataPointManager, privacyProfileManager, rateLimit);
	}

	private void clearQueues()
	{
		// Each removeAll notifies its own queue's listeners.
		clickQueue.removeAll();
		updateQueue.removeAll();
		identityLinkQueue.removeAll();
	}
}
