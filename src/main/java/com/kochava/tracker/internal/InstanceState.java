package com.kochava.tracker.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.module.internal.ModuleDetailsApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;

import org.jetbrains.annotations.Contract;

/**
 * The static state of the current instance. It
 * is not expected to change while the tracker
 * is enabled.
 */
@AnyThread
public final class InstanceState
		implements
		InstanceStateApi
{
	/**
	 * Stored exactly as passed in, alongside startRealtimeMillis; the two values are never
	 * compared or checked here.
	 */
	private final long startTimeMillis;

	private final long startRealtimeMillis;

	@NonNull
	private final Context context;

	@NonNull
	private final TaskManagerApi taskManager;

	private final boolean isInstantApp;

	@Nullable
	private final String inputFullAppGuid;

	@Nullable
	private final String inputInstantAppGuid;

	@Nullable
	private final String inputPartnerName;

	@NonNull
	private final String sdkVersion;

	@NonNull
	private final String sdkBuildDate;

	@NonNull
	private final String instanceId;

	@NonNull
	private final String platform;

	@Nullable
	private final ModuleDetailsApi wrapperModuleDetails;

	/**
	 * Build.
	 *
	 * @param startTimeMillis     The start time in millis.
	 * @param startRealtimeMillis The start realtime in millis.
	 * @param context             The context.
	 * @param inputFullAppGuid    The full app guid.
	 * @param inputInstantAppGuid The instant app guid.
	 * @param inputPartnerName    The partner name.
	 * @param taskManager         The task manager.
	 * @param sdkVersion          The sdk version.
	 * @param sdkBuildDate        The sdk build date.
	 * @param instanceId          The instance id.
	 * @param isInstantApp        Whether the app was opened as instant.
	 * @param platform            The platform the sdk is running on.
	 * @param wrapperModuleDetails The wrapper module details.
	 * @return Instance state.
	 */
	@Contract(value = "_, _, _, _, _, _, _, _, _, _, _, _, _ -> new", pure = true)
	public static @NonNull InstanceStateApi build(
			final long startTimeMillis,
			final long startRealtimeMillis,
			@NonNull final Context context,
			@Nullable final String inputFullAppGuid,
			@Nullable final String inputInstantAppGuid,
			@Nullable final String inputPartnerName,
			@NonNull final TaskManagerApi taskManager,
			@NonNull final String sdkVersion,
			@NonNull final String sdkBuildDate,
			@NonNull final String instanceId,
			final boolean isInstantApp,
			@NonNull final String platform,
			@Nullable ModuleDetailsApi wrapperModuleDetails)
	{
		// All fields are final and set once, so the values stay fixed for the life of this
		// instance.
		return new InstanceState(
				startTimeMillis,
				startRealtimeMillis,
				context,
				inputFullAppGuid,
				inputInstantAppGuid,
				inputPartnerName,
				taskManager,
				sdkVersion,
				sdkBuildDate,
				instanceId,
				isInstantApp,
				platform,
				wrapperModuleDetails);
	}

	/**
	 * There are no null checks here; the annotations are not enforced at runtime. Context and the
	 * other objects are stored as the same references, not copied.
	 */
	private InstanceState(
			final long startTimeMillis,
			final long startRealtimeMillis,
			@NonNull final Context context,
			@Nullable final String inputFullAppGuid,
			@Nullable final String inputInstantAppGuid,
			@Nullable final String inputPartnerName,
			@NonNull final TaskManagerApi taskManager,
			@NonNull final String sdkVersion,
			@NonNull final String sdkBuildDate,
			@NonNull final String instanceId,
			final boolean isInstantApp,
			@NonNull final String platform,
			@Nullable ModuleDetailsApi wrapperModuleDetails)
	{
		this.startTimeMillis = startTimeMillis;
		this.startRealtimeMillis = startRealtimeMillis;
		this.context = context;
		this.inputFullAppGuid = inputFullAppGuid;
		this.inputInstantAppGuid = inputInstantAppGuid;
		this.inputPartnerName = inputPartnerName;
		this.taskManager = taskManager;
		this.sdkVersion = sdkVersion;
		this.sdkBuildDate = sdkBuildDate;
		this.instanceId = instanceId;
		this.isInstantApp = isInstantApp;
		this.platform = platform;
		this.wrapperModuleDetails = wrapperModuleDetails;
	}

	@Contract(pure = true)
	@Override
	public long getStartTimeMillis()
	{
		return startTimeMillis;
	}

	@Contract(pure = true)
	@Override
	public long getStartRealtimeMillis()
	{
		return startRealtimeMillis;
	}

	@Contract(pure = true)
	@Override
	public @NonNull Context getContext()
	{
		return context;
	}

	@Contract(pure = true)
	@Override
	public @Nullable String getInputAppGuid()
	{
		// The instant guid is used only when one was supplied and this instance runs as an instant
		// app. Otherwise the full guid is returned, which may also be null. For example, an
		// instant app with no instant guid falls back to the full guid.
		if (isInstantAppsEnabled() && isInstantApp) {
			return inputInstantAppGuid;
		} else {
			return inputFullAppGuid;
		}
	}

	@Contract(pure = true)
	@Override
	public @Nullable String getInputFullAppGuid()
	{
		return inputFullAppGuid;
	}

	@Contract(pure = true)
	@Override
	public @Nullable String getInputInstantAppGuid()
	{
		return inputInstantAppGuid;
	}


	@Contract(pure = true)
	@Override
	public @Nullable String getInputPartnerName()
	{
		return inputPartnerName;
	}

	@Contract(pure = true)
	@Override
	public @NonNull TaskManagerApi getTaskManager()
	{
		return taskManager;
	}

	@Contract(pure = true)
	@Override
	public @NonNull String getSdkVersion()
	{
		return sdkVersion;
	}

	@Contract(pure = true)
	@Override
	public @NonNull String getSdkBuildDate()
	{
		return sdkBuildDate;
	}

	@Contract(pure = true)
	@Override
	public @NonNull String getInstanceId()
	{
		return instanceId;
	}

	/**
	 * This returns the flag captured at build, not a live check. It can differ from
	 * InstantApp.isInstantApp if an override changes later.
	 */
	@Override
	public boolean isInstantApp()
	{
		return isInstantApp;
	}

	@Override
	public boolean isInstantAppsEnabled()
	{
		// Instant apps count as enabled only because an instant guid was passed in; there is no
		// separate switch.
		return (inputInstantAppGuid != null);
	}

	@Override
	public @NonNull String getPlatform()
	{
		return platform;
	}

	/**
	 * Null when no wrapper module details were given at build.
	 */
	@Override
	public @Nullable ModuleDetailsApi getWrapperModuleDetails() {
		return wrapperModuleDetails;
	}
}
