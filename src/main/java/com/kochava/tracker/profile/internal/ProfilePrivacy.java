/*
 * Holds the privacy consent state and its timestamp, loaded from prefs and written back to them
 * under keys that start with "privacy.", with every accessor synchronized. The two setters save
 * independently, so a caller that changes the state must also set its time.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.tracker.privacy.consent.internal.ConsentState;

@AnyThread
final class ProfilePrivacy
		extends ProfileBase
		implements ProfilePrivacyApi
{
	@NonNull
	private ConsentState consentState = ConsentState.NOT_ANSWERED;
	private long consentStateTimeMillis = 0;

	ProfilePrivacy(@NonNull final StoragePrefsApi storagePrefs)
	{
		super(storagePrefs);
	}

	@WorkerThread
	@Override
	protected synchronized void loadProfile()
	{
		final String stored = storagePrefs.getString("privacy.consent_state", "");
		// The state is stored by enum name, so an empty or unknown stored name leaves
		// NOT_ANSWERED, and renaming a constant makes its stored values read back as unanswered.
		consentState = ConsentState.NOT_ANSWERED;
		for (final ConsentState state : ConsentState.values()) {
			if (state.name().equals(stored)) {
				consentState = state;
			}
		}
		// A missing time reads as 0, the same value that a reset gives.
		consentStateTimeMillis = storagePrefs.getLong("privacy.consent_state_time_millis", 0);
	}

	@Override
	protected synchronized void shutdownProfile(final boolean deleteData)
	{
		// Only the in-memory values are reset; nothing is written to prefs here.
		if (deleteData) {
			consentState = ConsentState.NOT_ANSWERED;
			consentStateTimeMillis = 0;
		}
	}

	@Override
	@NonNull
	public synchronized ConsentState getConsentState()
	{
		return consentState;
	}

	@Override
	public synchronized void setConsentState(@NonNull final ConsentState consentState)
	{
		this.consentState = consentState;
		storagePrefs.setString("privacy.consent_state", consentState.name());
	}

	@Override
	public synchronized long getConsentStateTimeMillis()
	{
		return consentStateTimeMillis;
	}

	@Override
	public synchronized void setConsentStateTimeMillis(final long consentStateTimeMillis)
	{
		this.consentStateTimeMillis = consentStateTimeMillis;
		storagePrefs.setLong("privacy.consent_state_time_millis", consentStateTimeMillis);
	}
}
