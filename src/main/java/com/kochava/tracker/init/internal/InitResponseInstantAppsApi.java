/*
 * How long, in milliseconds, to wait for an instant app install deeplink.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface InitResponseInstantAppsApi
{
	long getInstallDeeplinkWaitMillis();
}
