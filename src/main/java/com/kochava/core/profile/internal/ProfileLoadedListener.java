/*
 * Single callback that listeners implement, annotated to run on a worker thread.
 */
package com.kochava.core.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

@AnyThread
public interface ProfileLoadedListener
{
	@WorkerThread
	void onProfileLoaded();
}
