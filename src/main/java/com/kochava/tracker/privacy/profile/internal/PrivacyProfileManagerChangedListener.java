/*
 * Callbacks for privacy profile manager listeners, marked for the worker thread: one for deny-list
 * changes and one for sleep changes.
 */
package com.kochava.tracker.privacy.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

@AnyThread
public interface PrivacyProfileManagerChangedListener
{
	@WorkerThread
	void onPrivacyDenyListChanged();
	@WorkerThread
	void onPrivacySleepChanged();
}
