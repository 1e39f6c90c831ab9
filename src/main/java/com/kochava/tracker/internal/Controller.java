/*
 * Wires the tracker's runtime together around one shared instance state. The constructor builds
 * the rate limiter, datapoint manager, profile, session manager, privacy profile manager and job
 * manager, registers modules, and seeds the datapoint instance with module, capability and SDK
 * identity values. Nothing runs until start() asks the profile to load. The profile then calls
 * back onProfileLoaded, which applies stored settings, subscribes to privacy and session changes,
 * and starts sessions and jobs. Most public methods are synchronized on the controller, so
 * listener callbacks, job queuing and shutdown do not interleave with each other.
 */
package com.kochava.tracker.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.internal.JobManager;
import com.kochava.core.job.internal.JobManagerApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.profile.internal.ProfileLoadedListener;
import com.kochava.core.ratelimit.internal.RateLimit;
import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.task.manager.internal.UncaughtExceptionHandler;
import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.tracker.attribution.InstallAttributionApi;
import com.kochava.tracker.datapoint.internal.DataPointManager;
import com.kochava.tracker.datapoint.internal.DataPointManagerApi;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.modules.internal.Modules;
import com.kochava.tracker.modules.internal.ModulesApi;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManager;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManagerChangedListener;
import com.kochava.tracker.profile.internal.Profile;
import com.kochava.tracker.profile.internal.ProfileApi;
import com.kochava.tracker.session.internal.SessionManager;
import com.kochava.tracker.session.internal.SessionManagerApi;
import com.kochava.tracker.session.internal.SessionManagerChangedListener;

import org.jetbrains.annotations.Contract;

/**
 * Main SDK controller.
 */
@AnyThread
public final class Controller
		implements
		ControllerApi,
		ProfileLoadedListener,
		UncaughtExceptionHandler,
		SessionManagerChangedListener,
		PrivacyProfileManagerChangedListener
{

	// This is a base controller class mostly used to tie everything that
	// references the controller together without writing any functional code.
	//
	// Implementation modules will reference the control interface.

	@NonNull
	private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger("Tracker", "Controller");

	/**
	 * Per-instance inputs. They are read during construction and are also the source of the
	 * context and task manager returned by getContext and getTaskManager.
	 */
	@NonNull
	private final InstanceStateApi instanceState;

	/**
	 * Shared with jobs through JobParams and passed to profile.applySettings once the profile has
	 * loaded.
	 */
	@NonNull
	final RateLimitApi rateLimit;

	@NonNull
	final DataPointManagerApi dataPointManager;

	@NonNull
	final ProfileApi profile;

	@NonNull
	final SessionManagerApi sessionManager;

	/**
	 * Source of the datapoint and payload deny lists pushed into dataPointManager whenever
	 * onPrivacyDenyListChanged fires.
	 */
	@NonNull
	final PrivacyProfileManagerApi privacyProfileManager;

	@NonNull
	final JobManagerApi jobManager;

	@NonNull
	final ModulesApi modules;

	/**
	 * Build.
	 *
	 * @param instanceState The instance state.
	 */
	@Contract("_ -> new")
	public static @NonNull ControllerApi build(@NonNull final InstanceStateApi instanceState)
	{
		return new Controller(instanceState);
	}

	private Controller(@NonNull final InstanceStateApi instanceState)
	{
		this.instanceState = instanceState;

		// Registered before any component is built, so exceptions reported by the task manager are
		// logged by onUncaughtException.
		instanceState.getTaskManager().addUncaughtExceptionHandler(this);

		rateLimit = RateLimit.build();
		dataPointManager = DataPointManager.build();
		// Construction order matters: the session manager is built from the profile, and all of
		// these must exist before JobParams bundles them below.
		profile = Profile.build(instanceState.getContext(), instanceState.getTaskManager(), instanceState.getStartTimeMillis());
		sessionManager = SessionManager.build(profile, instanceState, dataPointManager);
		privacyProfileManager = PrivacyProfileManager.build(instanceState.getTaskManager());

		// Every job and dependency receives this bundle; DependencyHostSleep reads
		// dataPointManager from it and DependencyRateLimit reads rateLimit.
		final JobParams jobParams = JobParams.build(profile, instanceState, dataPointManager, sessionManager, privacyProfileManager, rateLimit);
		jobManager = JobManager.build(instanceState.getTaskManager(), jobParams);

		modules = Modules.build(instanceState.getContext());

		// Optional if this is a managed wrapper.
		if (instanceState.getWrapperModuleDetails() != null) {
			// A wrapper module is registered first, and only when the instance state supplies
			// wrapper details.
			modules.registerWrapper(instanceState.getWrapperModuleDetails());
		}

		// Core modules are required for functionality.
		modules.registerCore();

		// Meta modules are required for features.
		modules.registerTracker();
		modules.registerDatapointNetwork();
		modules.registerLegacyReferrer();

		// Optional features.
		modules.registerEvents(this);
		// The events and engagement modules are the only registrations that receive this
		// controller.
		modules.registerEngagement(this);

		// Register any ProGuard rules or rule adjustments.
		modules.registerR8Config();

		logger.trace("Registered Modules");
		logger.trace(modules.getModules());

		// Runs after every register call above, so the module list and capabilities include all
		// registered modules.
		dataPointManager.getDataPointInstance().setModules(modules.getModules());
		dataPointManager.getDataPointInstance().setSdkCapabilities(modules.getCapabilities());
		dataPointManager.getDataPointInstance().setPartnerName(instanceState.getInputPartnerName());
		dataPointManager.getDataPointInstance().setPlatform(instanceState.getPlatform());
		dataPointManager.getDataPointInstance().setSdkVersion(instanceState.getSdkVersion());
		// The protocol value is a constant, while every other field set here comes from the
		// instance state or the modules.
		dataPointManager.getDataPointInstance().setSdkProtocol("20");
		dataPointManager.getDataPointInstance().setInstanceId(instanceState.getInstanceId());
	}

	//
	// Lifecycle
	//

	/**
	 * Start the controller.
	 */
	@Override
	public synchronized void start()
	{
		// This only starts the profile load. Listeners, sessions and jobManager.start() are not
		// reached until onProfileLoaded is called back with this controller.
		profile.load(this);
	}

	@Override
	public synchronized void shutdown(final boolean clearData)
	{
		// This does not call shutdown on this itself.

		jobManager.shutdown();
		// Only the profile receives clearData; the other components are just stopped.
		profile.shutdown(clearData);
		sessionManager.shutdown();
		privacyProfileManager.shutdown();
		modules.reset();
	}

	@WorkerThread
	@Override
	public synchronized void onProfileLoaded()
	{
		// Runs before applySettings, so a possible resetInstall happens before stored settings are
		// applied.
		applyInstantAppFlags();

		profile.applySettings(instanceState, dataPointManager, privacyProfileManager, rateLimit);

		// Listeners are added after settings are applied and before sessionManager.start(), so
		// activity changes from the session start can reach onActivityActiveChanged.
		privacyProfileManager.addChangedListener(this);
		sessionManager.addChangedListener(this);
		sessionManager.start();

		// The job manager starts last, once sessions and listeners are in place.
		jobManager.start();

		Logger.debugDiagnostic(logger, "This " + (profile.main().isFirstStart() ? "is" : "is not") + " the first tracker SDK launch");
		// Logs the device id override when one is set; otherwise it logs the stored device id.
		Logger.infoDiagnostic(logger, "The kochava device id is " +
				ObjectUtil.getFirstNotNull(profile.main().getDeviceIdOverride(), profile.main().getDeviceId()));
	}

	@WorkerThread
	private void applyInstantAppFlags()
	{
		// If SDK Instant App behavior is enabled, reset install if current app was Instant and last install was not.
		if (instanceState.isInstantAppsEnabled()) {
			// This only runs when an instant app guid was given. If the last launch was instant
			// and this one is a full app, the install is reset. A full-to-instant change does not
			// reset it. Either way the flag is then updated to the current launch.
			if (profile.main().isLastLaunchInstantApp() && !instanceState.isInstantApp()) {
				profile.resetInstall();
			}

			profile.main().setLastLaunchInstantApp(instanceState.isInstantApp());
		}
	}

	//
	// TrackerControllerApi
	//

	@Override
	public synchronized @NonNull String getDeviceId()
	{
		return profile.main().getResolvedDeviceId();
	}

	@Override
	public synchronized @NonNull InstallAttributionApi getInstallAttribution()
	{
		return profile.install().getAttribution().getResult();
	}

	//
	// PrivacyProfileManagerChangedListener
	/*
	Privacy profile changes will cause affected datapoints to be not appended/recorded.
	 */

	@Override
	public synchronized void onPrivacyDenyListChanged()
	{
		// Both deny lists are re-read in full on each change, replacing what the datapoint manager
		// held.
		dataPointManager.setPrivacyProfileDatapointDenyList(privacyProfileManager.getDatapointDenyList());
		dataPointManager.setPrivacyProfilePayloadDenyList(privacyProfileManager.getPayloadDenyList());
	}

	@Override
	public synchronized void onPrivacySleepChanged()
	{
		// Not handled.
	}

	@WorkerThread
	@Override
	public synchronized void onActivityActiveChanged(final boolean isActive)
	{
		// Calls jobManager.update because this might unblock jobs.
		jobManager.update();
	}

	//
	// UncaughtExceptionHandler
	//

	public void onUncaughtException(@NonNull final Thread thread, @NonNull final Throwable throwable)
	{
		// The exception is only logged, not rethrown. This method is not synchronized, so it does
		// not wait on the controller lock.
		logger.error("UncaughtException, " + thread.getName());
		logger.error(throwable);
	}

	//
	// ControllerApi
	//

	@Override
	public synchronized void queueDependency(@NonNull final DependencyApi dependency)
	{
		jobManager.queueDependency(dependency);
	}

	@Override
	public synchronized void queueJob(@NonNull final JobApi job)
	{
		jobManager.queueJob(job);
	}

	@Override
	public @NonNull Context getContext()
	{
		return instanceState.getContext();
	}

	@Override
	public @NonNull TaskManagerApi getTaskManager()
	{
		return instanceState.getTaskManager();
	}
}
