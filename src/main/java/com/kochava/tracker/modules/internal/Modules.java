/*
 * Keeps a list of module details and a list of modules that hold controllers, registering each
 * only when its classes load. The plain register methods add BuildConfig details when they build
 * non-null. registerEvents and registerEngagement load the module's singleton by reflection, hand
 * it the controller, then add its details. getModules and getCapabilities read the details as JSON
 * or as a comma-separated name list, and reset hands null to each controlled module and empties
 * both lists. Every access to the lists happens inside a method synchronized on this instance.
 */
package com.kochava.tracker.modules.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.module.internal.ModuleDetails;
import com.kochava.core.module.internal.ModuleDetailsApi;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * Registers the modules whose classes are present.
 */
@AnyThread
public final class Modules
		implements ModulesApi
{
	/**
	 * Kept in registration order, which is the order getModules and getCapabilities use;
	 * duplicates are not filtered, so registering twice lists a module twice.
	 */
	@NonNull
	private final List<ModuleDetailsApi> details = new ArrayList<>();

	/**
	 * Modules holding a controller, kept so reset can hand each of them null.
	 */
	@NonNull
	private final List<ModuleApi<?>> controlledModules = new ArrayList<>();

	private Modules()
	{
	}

	@Contract("_ -> new")
	public static @NonNull ModulesApi build(@NonNull final Context context)
	{
		return new Modules();
	}

	private synchronized void registerDetails(@NonNull final String buildConfigClassName)
	{
		final ModuleDetailsApi moduleDetails = ModuleDetails.build(buildConfigClassName);
		// A null result adds nothing.
		if (moduleDetails != null) {
			details.add(moduleDetails);
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized <T extends ModuleControllerApi> void registerModule(
			@NonNull final String moduleClassName,
			@NonNull final String buildConfigClassName,
			@NonNull final T controller)
	{
		final ModuleApi<T> module;
		try {
			// Calls the static getInstance of the named class by reflection; any failure, such as
			// a missing class or method, returns without registering anything.
			module = (ModuleApi<T>) Class.forName(moduleClassName).getMethod("getInstance").invoke(null);
		} catch (Throwable e) {
			// The module is not part of this build.
			return;
		}
		// A null instance is skipped as well.
		if (module == null) {
			return;
		}
		// The module gets its controller before its details are added; if those details fail to
		// build, the module stays controlled but unlisted.
		module.setController(controller);
		controlledModules.add(module);
		registerDetails(buildConfigClassName);
	}

	@Override
	public void registerCore()
	{
		registerDetails("com.kochava.core.BuildConfig");
	}

	@Override
	public void registerTracker()
	{
		registerDetails("com.kochava.tracker.BuildConfig");
	}

	@Override
	public void registerDatapointNetwork()
	{
		registerDetails("com.kochava.tracker.datapointnetwork.BuildConfig");
	}

	@Override
	public void registerLegacyReferrer()
	{
		registerDetails("com.kochava.tracker.legacyreferrer.BuildConfig");
	}

	@Override
	public void registerR8Config()
	{
		registerDetails("com.kochava.tracker.r8config.BuildConfig");
	}

	@Override
	public void registerEvents(@NonNull final EventsControllerApi controller)
	{
		registerModule("com.kochava.tracker.events.Events", "com.kochava.tracker.events.BuildConfig", controller);
	}

	@Override
	public void registerEngagement(@NonNull final EngagementControllerApi controller)
	{
		registerModule("com.kochava.tracker.engagement.Engagement", "com.kochava.tracker.engagement.BuildConfig", controller);
	}

	@Override
	public synchronized void registerWrapper(@NonNull final ModuleDetailsApi wrapperDetails)
	{
		// Wrapper details are added as given, with no class lookup.
		details.add(wrapperDetails);
	}

	@Override
	public synchronized @NonNull JsonArrayApi getModules()
	{
		final JsonArrayApi modules = JsonArray.build();
		for (final ModuleDetailsApi moduleDetails : details) {
			// Each entry is one detail's own JSON, in registration order.
			modules.addJsonObject(moduleDetails.toJson());
		}
		return modules;
	}

	@Override
	public synchronized @NonNull String getCapabilities()
	{
		final List<String> names = new ArrayList<>();
		for (final ModuleDetailsApi moduleDetails : details) {
			names.add(moduleDetails.getName());
		}
		// Details named A and B give "A,B"; with none registered the result is an empty string.
		return String.join(",", names);
	}

	@Override
	public synchronized void reset()
	{
		// Controllers are cleared before the lists, so no module keeps a controller after reset;
		// wrapper details are dropped too.
		for (final ModuleApi<?> module : controlledModules) {
			module.setController(null);
		}
		controlledModules.clear();
		details.clear();
	}
}
