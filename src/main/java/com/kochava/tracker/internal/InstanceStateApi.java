package com.kochava.tracker.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;

/**
 * Implementation state for the current instance.
 */
@AnyThread
public interface InstanceStateApi
{
	/**
	 * SDK start time in millis.
	 *
	 * @return The time.
	 */
	long getStartTimeMillis();

	/**
	 * SDK start realtime in millis.
	 *
	 * @return The time.
	 */
	long getStartRealtimeMillis();

	/**
	 * Gets the context.
	 *
	 * @return The context.
	 */
	@NonNull Context getContext();


	/**
	 * Gets the main app guid to use.
	 *
	 * @return The app guid.
	 */
	@Nullable
	String getInputAppGuid();

	/**
	 * Gets the full app guid.
	 *
	 * @return The app guid.
	 */
	@Nullable
	String getInputFullAppGuid();

	/**
	 * Gets the instant apps app guid.
	 *
	 * @return The app guid.
	 */
	@Nullable String getInputInstantAppGuid();

	/**
	 * Gets the partner name.
	 *
	 * @return The partner name, or null.
	 */
	@Nullable
	String getInputPartnerName();

	/**
	 * Gets the task manager.
	 *
	 * @return The task manager.
	 */
	@NonNull TaskManagerApi getTaskManager();

	/**
	 * The sdk version currently running.
	 *
	 * @return The sdk version.
	 */
	@NonNull String getSdkVersion();

	/**
	 * The sdk build date.
	 *
	 * @return The sdk build date.
	 */
	@NonNull String getSdkBuildDate();

	/**
	 * The instance id.
	 *
	 * @return The instance id.
	 */
	@NonNull String getInstanceId();

	/**
	 * If the app is currently an instant app.
	 *
	 * @return True if an instant app.
	 */
	boolean isInstantApp();

	/**
	 * If instant apps are enabled and the input_instant_app_guid was provided.
	 *
	 * @return True if enabled.
	 */
	boolean isInstantAppsEnabled();

	/**
	 * The platform name the SDK reports it is running on. Implementations must not return null.
	 * InstanceState returns the value passed to build unchanged, so it stays fixed while the
	 * tracker is enabled.
	 */
	@NonNull
	String getPlatform();

	/**
	 * @return The wrapper module details.
	 */
	@Nullable ModuleDetailsApi getWrapperModuleDetails();
}
