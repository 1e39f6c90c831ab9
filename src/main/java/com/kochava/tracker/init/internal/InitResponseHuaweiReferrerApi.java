/*
 * Huawei install referrer settings: on or off, retry count, and retry wait and timeout in
 * milliseconds.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface InitResponseHuaweiReferrerApi
{
	boolean isEnabled();

	int getRetries();

	long getRetryWaitMillis();

	long getTimeoutMillis();
}
