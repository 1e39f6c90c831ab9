package com.kochava.tracker.modules.internal;

import androidx.annotation.AnyThread;

/**
 * An interface for the Events Controller.
 */
@AnyThread
public interface EventsControllerApi
	extends ModuleControllerApi
{

}
