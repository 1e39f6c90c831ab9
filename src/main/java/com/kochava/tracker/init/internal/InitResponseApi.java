/*
 * Read-only view of the init answer, split into sections for networking, the general SDK switch,
 * privacy, deeplinks, instant apps and three install referrer sources; toJson gives the whole
 * answer back as JSON.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseApi
{
	@NonNull InitResponseNetworkingApi getNetworking();

	@NonNull InitResponseGeneralApi getGeneral();

	@NonNull InitResponsePrivacyApi getPrivacy();

	@NonNull InitResponseDeeplinksApi getDeeplinks();

	@NonNull InitResponseInstantAppsApi getInstantApps();

	@NonNull InitResponseGoogleReferrerApi getGoogleReferrer();

	@NonNull InitResponseHuaweiReferrerApi getHuaweiReferrer();

	@NonNull InitResponseMetaReferrerApi getMetaReferrer();

	@NonNull JsonObjectApi toJson();
}
