/*
 * Deeplink settings from the init answer: a millisecond timeout range, a deferred-allowed switch
 * and a prefetched deferred result that can be null.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

@AnyThread
public interface InitResponseDeeplinksApi
{
	long getTimeoutMinimumMillis();

	long getTimeoutMaximumMillis();

	boolean isAllowDeferred();

	@Nullable InitResponseDeeplinksDeferredPrefetchApi getDeferredPrefetch();
}
