package com.kochava.tracker.session.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface SessionManagerApi
{
	void start();

	void shutdown();

	/**
	 * @return True while no activity is started.
	 */
	boolean isStateBackgrounded();

	/**
	 * Listeners are called on the Worker queue, and only when the active state flips.
	 */
	void addChangedListener(@NonNull SessionManagerChangedListener listener);
}
