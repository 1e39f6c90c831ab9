/*
 * A deferred deeplink fetched along with the init answer: whether it matched, the deeplink JSON,
 * and its own JSON form.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface InitResponseDeeplinksDeferredPrefetchApi
{
	boolean isMatch();

	@NonNull JsonObjectApi getDeeplink();

	@NonNull JsonObjectApi toJson();
}
