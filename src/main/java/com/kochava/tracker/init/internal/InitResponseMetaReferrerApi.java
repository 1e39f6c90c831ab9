/*
 * Meta install referrer settings: whether it is enabled, a list of sources, and an app id.
 */
package com.kochava.tracker.init.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.List;

@AnyThread
public interface InitResponseMetaReferrerApi
{
	boolean isEnabled();

	@NonNull List<String> getSources();

	@NonNull String getAppId();
}
