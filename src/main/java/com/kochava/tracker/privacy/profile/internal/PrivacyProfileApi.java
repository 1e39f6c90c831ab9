/*
 * A read view of a privacy profile: its JSON form, a validity check, its name, its sleep flag and
 * its two deny lists. PrivacyProfile implements it.
 */
package com.kochava.tracker.privacy.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.payload.internal.PayloadType;

import java.util.List;

@AnyThread
public interface PrivacyProfileApi
{
	@NonNull JsonObjectApi toJson();

	boolean isValid();

	@NonNull String getName();
	boolean isSleep();
	@NonNull List<PayloadType> getPayloadDenyList();
	@NonNull List<String> getDatapointDenyList();
}
