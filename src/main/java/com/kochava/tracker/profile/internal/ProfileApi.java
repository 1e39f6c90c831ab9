/*
 * Contract for the stored tracker state: five typed parts, three payload queues, and the calls
 * that load it, shut it down and push its settings into other managers.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.profile.internal.ProfileLoadedListener;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.tracker.datapoint.internal.DataPointManagerApi;
import com.kochava.tracker.internal.InstanceStateApi;
import com.kochava.tracker.payload.internal.PayloadQueueApi;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManagerApi;

/**
 * The stored state of the SDK.
 */
@AnyThread
public interface ProfileApi
{
	/**
	 * Loads every part on the Worker queue, then calls back.
	 */
	void load(@NonNull ProfileLoadedListener listener);

	/**
	 * With true, the stored values are also deleted and the queues emptied; after shutdown, load
	 * no longer calls back.
	 */
	void shutdown(boolean deleteData);

	@NonNull ProfileMainApi main();

	@NonNull ProfileInitApi init();

	@NonNull ProfileInstallApi install();

	@NonNull ProfilePrivacyApi privacy();

	@NonNull ProfileEventApi event();

	@NonNull PayloadQueueApi clickQueue();

	@NonNull PayloadQueueApi updateQueue();

	@NonNull PayloadQueueApi identityLinkQueue();

	void applySettings(
			@NonNull InstanceStateApi instanceState,
			@NonNull DataPointManagerApi dataPointManager,
			@NonNull PrivacyProfileManagerApi privacyProfileManager,
			@NonNull RateLimitApi rateLimit);

	/**
	 * Clears only the install state.
	 */
	void resetInstall();

	/**
	 * Resets the device id, the install and init state and the queues, then applies the settings
	 * again.
	 */
	void resetDevice(
			@NonNull InstanceStateApi instanceState,
			@NonNull DataPointManagerApi dataPointManager,
			@NonNull PrivacyProfileManagerApi privacyProfileManager,
			@NonNull RateLimitApi rateLimit);
}
