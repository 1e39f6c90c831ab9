package com.kochava.tracker.modules.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.module.internal.ModuleDetailsApi;

/**
 * Registry of the SDK's modules; what is registered here feeds getModules and getCapabilities.
 */
@AnyThread
public interface ModulesApi
{
	void registerCore();

	void registerTracker();

	void registerDatapointNetwork();

	void registerLegacyReferrer();

	void registerR8Config();

	/**
	 * The controller is kept so that reset can later hand it null.
	 */
	void registerEvents(@NonNull EventsControllerApi controller);

	void registerEngagement(@NonNull EngagementControllerApi controller);

	void registerWrapper(@NonNull ModuleDetailsApi details);

	/**
	 * @return The details of each registered module as JSON.
	 */
	@NonNull JsonArrayApi getModules();

	/**
	 * @return The registered module names, comma separated.
	 */
	@NonNull String getCapabilities();

	/**
	 * Hands null to the modules given a controller and clears the registrations.
	 */
	void reset();
}
