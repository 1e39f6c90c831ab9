package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface InitResponseNetworkingRateLimitApi
{
	/**
	 * @return The sends allowed within the window, 0 for unlimited.
	 */
	int getAttempts();

	/**
	 * The window length in milliseconds; 60000 when the answer omits "window".
	 */
	long getWindowMillis();
}
