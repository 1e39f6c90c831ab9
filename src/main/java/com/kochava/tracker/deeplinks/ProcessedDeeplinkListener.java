package com.kochava.tracker.deeplinks;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * Told the processed deeplink on the UI thread.
 */
public interface ProcessedDeeplinkListener
{
	/**
	 * Also called when nothing was found, on timeout or when the feature is off, then with an
	 * empty destination.
	 */
	@UiThread
	void onProcessedDeeplink(@NonNull DeeplinkApi deeplink);
}
