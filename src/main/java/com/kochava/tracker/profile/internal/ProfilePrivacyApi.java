/*
 * Declares the consent state and the time it was set as separate read-write values, so setting one
 * leaves the other unchanged.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.privacy.consent.internal.ConsentState;

@AnyThread
public interface ProfilePrivacyApi extends ProfileSubApi
{
	@NonNull ConsentState getConsentState();

	void setConsentState(@NonNull ConsentState consentState);

	long getConsentStateTimeMillis();

	void setConsentStateTimeMillis(long consentStateTimeMillis);
}
