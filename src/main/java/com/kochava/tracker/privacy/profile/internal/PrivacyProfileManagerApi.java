/*
 * The contract for the component that holds privacy profiles. Profiles from init and from the user
 * are registered, named profiles are turned on or off, and deny lists and the sleep flag are read
 * back. Listeners added here are told of changes. JobUpdatePrivacyProfile calls
 * registerUserProfile and setProfileEnabled, and DependencyPrivacyProfileSleep reads isSleep.
 */
package com.kochava.tracker.privacy.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.payload.internal.PayloadType;

import java.util.List;

@AnyThread
public interface PrivacyProfileManagerApi
{
	void shutdown();
	void addChangedListener(@NonNull PrivacyProfileManagerChangedListener listener);
	void removeChangedListener(@NonNull PrivacyProfileManagerChangedListener listener);
	
	void registerInitProfiles(@NonNull List<PrivacyProfileApi> profileList);
	void registerUserProfile(@NonNull PrivacyProfileApi profile);
	void setProfileEnabled(@NonNull String profileName, boolean enabled);
	
	@NonNull List<String> getDatapointDenyList();
	@NonNull List<PayloadType> getPayloadDenyList();
	boolean isSleep();
}
