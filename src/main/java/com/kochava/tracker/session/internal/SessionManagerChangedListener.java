/*
 * Receives true when activities become active and false when none are started any more.
 */
package com.kochava.tracker.session.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

@AnyThread
public interface SessionManagerChangedListener
{
	@WorkerThread
	void onActivityActiveChanged(boolean isActive);
}
