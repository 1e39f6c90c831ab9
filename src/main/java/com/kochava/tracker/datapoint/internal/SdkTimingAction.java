/*
 * Names the points in the SDK's life whose elapsed time is recorded under sdk_timing, each with
 * the JSON key it is written as.
 */
package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * Actions recorded in the sdk_timing data point.
 */
@AnyThread
public enum SdkTimingAction
{
	HostSleepDisabled("host_sleep_disabled"),
	PrivacySleepDisabled("privacy_sleep_disabled"),
	ConsentUnrestricted("consent_unrestricted"),
	InstantAppDeeplinkReady("instant_app_deeplink_ready"),
	GoogleReferrerCompleted("google_referrer_completed"),
	HuaweiReferrerCompleted("huawei_referrer_completed"),
	MetaReferrerCompleted("meta_referrer_completed");

	@NonNull
	public final String key;

	SdkTimingAction(@NonNull final String key)
	{
		this.key = key;
	}
}
