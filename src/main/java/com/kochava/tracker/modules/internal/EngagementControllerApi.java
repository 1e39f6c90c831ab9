package com.kochava.tracker.modules.internal;

import androidx.annotation.AnyThread;

/**
 * An interface for the Engagement Controller.
 */
@AnyThread
public interface EngagementControllerApi
	extends ModuleControllerApi
{

}
