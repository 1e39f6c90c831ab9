/*
 * Callback that JobRetrieveInstallAttribution posts to the UI thread with the public form of its
 * result.
 */
package com.kochava.tracker.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface RetrievedInstallAttributionListener
{
	void onRetrievedInstallAttribution(@NonNull InstallAttributionApi installAttribution);
}
