package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;

/**
 * A queued one-shot blocks jobs naming its id until every one-shot of that id is removed.
 */
@AnyThread
public enum JobType
{
	/**
	 * Stays queued; runs whenever its action is not complete.
	 */
	Persistent,
	/**
	 * Runs once, then is removed.
	 */
	OneShot
}
