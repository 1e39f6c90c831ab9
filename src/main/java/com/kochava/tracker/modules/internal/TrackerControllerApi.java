/*
 * Module controller for the tracker itself: start it, shut it down with or without clearing data,
 * and read the device id and install attribution.
 */
package com.kochava.tracker.modules.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.attribution.InstallAttributionApi;

@AnyThread
public interface TrackerControllerApi
	extends ModuleControllerApi
{
	void start();

	void shutdown(boolean clearData);

	@NonNull String getDeviceId();

	@NonNull InstallAttributionApi getInstallAttribution();
}
