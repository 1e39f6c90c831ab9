/*
 * Process-wide entry point that an app drives through one shared instance. startWithAppGuid builds
 * a new task manager, instance state and controller, registers the job groups, dependencies and
 * jobs, then starts the controller. shutdown tears it down so that a later start can run again.
 * The other calls check that a controller exists and then queue jobs or dependencies on it or read
 * from it. Changes to the controller and sleep state happen under the instance lock, so a start, a
 * shutdown and the setters never interleave.
 */
package com.kochava.tracker;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.attribution.InstallAttributionApi;
import com.kochava.tracker.attribution.internal.InstallAttributionResponse;
import com.kochava.tracker.deeplinks.ProcessedDeeplinkListener;
import com.kochava.tracker.deeplinks.internal.DependencyClickTrackingWait;
import com.kochava.tracker.deeplinks.internal.DependencyInstantAppDeeplinkProcessed;
import com.kochava.tracker.deeplinks.internal.JobPayloadQueueClicks;
import com.kochava.tracker.deeplinks.internal.JobProcessDeferredDeeplink;
import com.kochava.tracker.init.internal.JobInit;
import com.kochava.tracker.install.internal.DependencyIdentityLinkTrackingWait;
import com.kochava.tracker.install.internal.DependencyInstallTrackingWait;
import com.kochava.tracker.install.internal.DependencyPostInstallReady;
import com.kochava.tracker.install.internal.JobInstall;
import com.kochava.tracker.install.internal.JobPayloadQueueIdentityLinks;
import com.kochava.tracker.install.internal.JobPayloadQueueUpdates;
import com.kochava.tracker.internal.Controller;
import com.kochava.tracker.internal.ControllerApi;
import com.kochava.tracker.internal.DependencyHostSleep;
import com.kochava.tracker.internal.DependencyRateLimit;
import com.kochava.tracker.internal.InstanceState;
import com.kochava.tracker.internal.InstanceStateApi;
import com.kochava.tracker.internal.InstantApp;
import com.kochava.tracker.internal.InstantAppApi;
import com.kochava.tracker.job.internal.JobGroup;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.LogLevel;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.privacy.consent.internal.ConsentState;
import com.kochava.tracker.privacy.consent.internal.JobSetConsentState;
import com.kochava.tracker.privacy.profile.internal.DependencyPrivacyProfileSleep;
import com.kochava.tracker.privacy.profile.internal.JobUpdatePrivacyProfile;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfile;
import com.kochava.tracker.store.google.referrer.internal.JobGoogleReferrer;
import com.kochava.tracker.store.huawei.referrer.internal.JobHuaweiReferrer;
import com.kochava.tracker.store.meta.referrer.internal.JobMetaReferrer;

import java.time.Instant;
import java.util.UUID;

/**
 * The tracker an app starts and calls.
 */
@AnyThread
public final class Tracker
{
	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Tracker", "Tracker");

	/**
	 * Created eagerly when the class loads; the private constructor keeps this the only instance.
	 */
	@NonNull
	private static final Tracker instance = new Tracker();

	/**
	 * Outlives each start and shutdown; shutdown resets it rather than replacing it, and start
	 * reads its app guid and instant app flag.
	 */
	@NonNull
	private final InstantAppApi instantApp = InstantApp.build();

	/**
	 * Remembered so that a controller built by a later start gets the same host sleep state;
	 * shutdown returns it to false.
	 */
	private boolean sleep = false;

	/**
	 * Null means not started; it is set at the end of a start and cleared by shutdown, and this
	 * class reads and writes it only in synchronized methods.
	 */
	@VisibleForTesting
	@Nullable
	public ControllerApi controller = null;

	private Tracker()
	{
	}

	public static @NonNull Tracker getInstance()
	{
		return instance;
	}

	/**
	 * Starts the tracker with the app guid from the Kochava dashboard.
	 */
	public synchronized void startWithAppGuid(@NonNull final Context context, @Nullable final String appGuid)
	{
		// A null, empty or whitespace-only guid is logged and leaves the tracker not started.
		if (TextUtil.isNullOrBlank(appGuid)) {
			Logger.errorInvalidParameter(logger, "startWithAppGuid", "appGuid", null);
			return;
		}
		// A second start is refused, and its guid ignored, until shutdown clears the controller.
		if (controller != null) {
			Logger.warnInvalidState(logger, "startWithAppGuid", "already started");
			return;
		}

		// Each start gets its own task manager, so its tasks run on new threads.
		final TaskManagerApi taskManager = TaskManager.build();
		// Captures wall-clock time and time since boot at the same moment, the application context
		// rather than the caller's, the SDK build time as an ISO-8601 string and a random UUID for
		// this start.
		final InstanceStateApi instanceState = InstanceState.build(
				TimeUtil.currentTimeMillis(),
				SystemClock.elapsedRealtime(),
				context.getApplicationContext(),
				appGuid,
				instantApp.getAppGuid(),
				null,
				taskManager,
				BuildConfig.SDK_VERSION,
				Instant.ofEpochMilli(BuildConfig.SDK_BUILD_TIME_MILLIS).toString(),
				UUID.randomUUID().toString(),
				instantApp.isInstantApp(context),
				"android",
				null);
		final ControllerApi newController = Controller.build(instanceState);

		// Groups go in first, each named by its first id; jobs such as
		// JobRetrieveInstallAttribution wait on a group by listing its id among their
		// dependencies.
		newController.queueJob(JobGroup.build(Jobs.JobGroupSleep, Jobs.DependencyHostSleep, Jobs.DependencyPrivacyProfileSleep));
		newController.queueJob(JobGroup.build(Jobs.JobGroupPayloadQueueBase, Jobs.JobInit, Jobs.JobGroupSleep, Jobs.DependencyRateLimit, Jobs.DependencyInstallTrackingWait));
		newController.queueJob(JobGroup.build(Jobs.JobGroupPublicApiSetters, Jobs.JobSetConsentState, Jobs.JobUpdatePrivacyProfile));
		newController.queueJob(JobGroup.build(Jobs.JobGroupAsyncDatapointsGathered, Jobs.JobGoogleReferrer, Jobs.JobHuaweiReferrer, Jobs.JobMetaReferrer));

		newController.queueDependency(DependencyRateLimit.build());
		newController.queueDependency(DependencyPrivacyProfileSleep.build());
		newController.queueDependency(DependencyInstantAppDeeplinkProcessed.build());
		newController.queueDependency(DependencyInstallTrackingWait.build());
		newController.queueDependency(DependencyClickTrackingWait.build());
		newController.queueDependency(DependencyIdentityLinkTrackingWait.build());
		newController.queueDependency(DependencyPostInstallReady.build());

		// The jobs queued here run for every start; the consent, privacy profile and deferred
		// deeplink jobs are queued only when the app calls the methods below.
		newController.queueJob(JobInit.build());
		newController.queueJob(JobInstall.build());
		newController.queueJob(JobGoogleReferrer.build());
		newController.queueJob(JobHuaweiReferrer.build());
		newController.queueJob(JobMetaReferrer.build());
		newController.queueJob(JobPayloadQueueClicks.build());
		newController.queueJob(JobPayloadQueueUpdates.build());
		newController.queueJob(JobPayloadQueueIdentityLinks.build());

		// Applies a sleep set before start; when it is false nothing is queued, and the controller
		// starts without a host sleep dependency.
		if (sleep) {
			newController.queueDependency(DependencyHostSleep.build(true));
		}

		// Both happen under the lock, so any other public call made meanwhile waits until start
		// has returned.
		controller = newController;
		newController.start();
	}

	/**
	 * Shuts the tracker down, deleting the stored data when asked.
	 */
	public synchronized void shutdown(final boolean deleteData)
	{
		// Only a started tracker has a controller to shut down; deleteData is passed through
		// unchanged.
		if (controller != null) {
			controller.shutdown(deleteData);
			controller = null;
		}
		// Runs even when not started, so a sleep or instant app state set before start is cleared
		// as well.
		instantApp.reset();
		sleep = false;
	}

	public synchronized void setLogLevel(@NonNull final LogLevel logLevel)
	{
		// Goes to the global logger, so it works before start and is not reset by shutdown.
		Logger.getInstance().setLogLevel(logLevel.toLevel());
	}

	/**
	 * @return The instant app settings, read at start.
	 */
	public @NonNull InstantAppApi getInstantApps()
	{
		// Not synchronized; the field is final, so every caller gets the same object.
		return instantApp;
	}

	/**
	 * Holds every job behind the sleep group while true, also when set before the start.
	 */
	public synchronized void setSleep(final boolean sleep)
	{
		this.sleep = sleep;
		if (controller != null) {
			// Each call queues a new dependency carrying the current value; before start the value
			// is only stored, for the next start to apply.
			controller.queueDependency(DependencyHostSleep.build(sleep));
		}
	}

	public synchronized void setIntelligentConsentGranted(final boolean isGranted)
	{
		if (isNotStarted("setIntelligentConsentGranted")) {
			return;
		}
		// true maps to GRANTED and false to DECLINED.
		controller.queueJob(JobSetConsentState.build(isGranted ? ConsentState.GRANTED : ConsentState.DECLINED));
	}

	/**
	 * Registers a privacy profile leaving out the data point keys; inactive until enabled.
	 */
	public synchronized void registerPrivacyProfile(@NonNull final String name, @NonNull final String[] keys)
	{
		if (isNotStarted("registerPrivacyProfile")) {
			return;
		}
		// Builds the profile with its enabled flag false and an empty array ahead of the keys,
		// then hands it to the controller in a job.
		controller.queueJob(JobUpdatePrivacyProfile.buildRegisterProfile(PrivacyProfile.build(name, false, new String[0], keys)));
	}

	public synchronized void setPrivacyProfileEnabled(@NonNull final String name, final boolean enabled)
	{
		if (isNotStarted("setPrivacyProfileEnabled")) {
			return;
		}
		// Refers to a profile by the name it was registered with; the change itself is made by the
		// queued job.
		controller.queueJob(JobUpdatePrivacyProfile.buildSetProfileEnabled(name, enabled));
	}

	/**
	 * Tells the listener the deferred deeplink on the main thread, waiting at most the timeout (clamped).
	 */
	public synchronized void processDeferredDeeplink(final double timeoutSeconds, @NonNull final ProcessedDeeplinkListener listener)
	{
		if (isNotStarted("processDeferredDeeplink")) {
			return;
		}
		// Seconds become milliseconds by rounding, e.g. 2.5 gives 2500 and NaN gives 0.
		controller.queueJob(JobProcessDeferredDeeplink.build(TimeUtil.secondsDecimalToMillis(timeoutSeconds), listener));
	}

	/**
	 * @return The device id, or "" when not started.
	 */
	public synchronized @NonNull String getDeviceId()
	{
		if (isNotStarted("getDeviceId")) {
			return "";
		}
		return controller.getDeviceId();
	}

	public synchronized @NonNull InstallAttributionApi getInstallAttribution()
	{
		if (isNotStarted("getInstallAttribution")) {
			// Not started: the result of a response that was never retrieved, so isRetrieved is
			// false.
			return InstallAttributionResponse.build().getResult();
		}
		return controller.getInstallAttribution();
	}

	/**
	 * Called only from synchronized methods, so the null check and the caller's later use of
	 * controller see the same value; it also logs an error naming the caller.
	 */
	private boolean isNotStarted(@NonNull final String methodName)
	{
		if (controller == null) {
			Logger.errorInvalidState(logger, methodName, "not started");
			return true;
		}
		return false;
	}
}
