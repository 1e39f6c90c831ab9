/*
 * The three consent answers; NOT_ANSWERED is the state before any answer.
 */
package com.kochava.tracker.privacy.consent.internal;

import androidx.annotation.AnyThread;

@AnyThread
public enum ConsentState
{
	NOT_ANSWERED,
	GRANTED,
	DECLINED
}
