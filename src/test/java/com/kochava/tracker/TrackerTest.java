/*
 * Robolectric tests that drive the Tracker singleton against a local test server and check the
 * requests it sends for start, shutdown, log level, host sleep, session changes and instant app
 * launches. Each test starts the tracker through the statically imported helpers and waits on
 * conditions with await where it can; tearDown stops the tracker after every test.
 */
package com.kochava.tracker;

import android.app.Activity;
import android.content.Context;

import com.kochava.core.job.dependency.internal.*;
import com.kochava.tracker.job.internal.*;
import com.kochava.tracker.log.LogLevel;
import com.kochava.tracker.log.internal.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.kochava.tracker.internal.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest
{
	private final Tracker t = Tracker.getInstance();
	private final Context app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		stop();
	}

	private static long n(final String s)
	{
		// Counts recorded requests whose first field ends with "/" plus the name, so "install"
		// matches a path ending in /install but not one ending in /install_extra.
		return server.getRequests().stream().filter(r -> r[0].endsWith("/" + s)).count();
	}

	/** Start sends init and install with the modules, shutdown stops, a new start after deleting gives a new device id. */
	@Test
	public void startAndShutdown() throws Exception
	{
		start("{}");
		await(() -> n("install") == 1);
		final JSONObject d = requests("init").get(0).getJSONObject("data");
		final String id = t.getDeviceId();
		assertEquals(id, requests("install").get(0).getString("device_id"));
		assertEquals("KochavaCore,Tracker,DatapointNetwork", d.getString("sdk_capabilities"));
		final JSONArray m = d.getJSONArray("modules");
		assertEquals(3, m.length());
		for (int k = 0; k < 3; k++) {
			// Module names must appear in the same order as the capability list.
			assertEquals(d.getString("sdk_capabilities").split(",")[k], m.getJSONObject(k).getString("name"));
			assertEquals("5.4.0", m.getJSONObject(k).getString("version"));
		}
		t.shutdown(true);
		// Deleting data leaves the device id empty until the next start.
		assertEquals("", t.getDeviceId());
		t.startWithAppGuid(app, "kotest");
		await(() -> n("install") == 2);
		// The restart must not reuse the id that was deleted.
		assertNotEquals(id, t.getDeviceId());
	}

	/** A blank guid starts nothing; setLogLevel sets the core logger's level. */
	@Test
	public void blankGuidAndLogLevel() throws Exception
	{
		startServer("{}");
		t.setLogLevel(LogLevel.NONE);
		t.startWithAppGuid(app, " ");
		// At NONE the blank guid is refused with no log; at INFO the same refusal logs exactly one
		// line.
		assertTrue(ShadowLog.getLogsForTag("KVA/Tracker/Tracker").isEmpty());
		t.setLogLevel(LogLevel.INFO);
		t.startWithAppGuid(app, " ");
		assertEquals(1, ShadowLog.getLogsForTag("KVA/Tracker/Tracker").size());
		assertNull(controller());
		// The fixed wait gives any late background send time to show up before the test asserts
		// that none did.
		Thread.sleep(200);
		assertEquals(0, server.getRequests().size());
	}

	/** Host sleep holds every job until it is lifted, which is recorded in sdk_timing. */
	@Test
	public void sleep() throws Exception
	{
		startServer("{}");
		t.setSleep(true);
		t.startWithAppGuid(app, "kotest");
		// A positive start count shows the profile loaded, so the start itself ran while sleep
		// held the jobs.
		await(() -> profile().main().getStartCount() > 0);
		Thread.sleep(300);
		assertEquals(0, server.getRequests().size());
		t.setSleep(false);
		await(() -> n("install") == 1);
		assertTrue(requests("init").get(0).getJSONObject("data").getJSONObject("sdk_timing").has("host_sleep_disabled"));
	}

	/** The session manager follows activities and tells the controller, which re-checks the dependencies. */
	@Test
	public void session() throws Exception
	{
		start("{}");
		final AtomicBoolean bg = new AtomicBoolean();
		controller().queueDependency(new Dependency("probe", Logger.getInstance().buildClassLogger("T", "p")) {
			// The probe samples isStateBackgrounded inside update; with no activity started yet,
			// the first sample is true.
			protected DependencyConfigApi initialize(final JobParams p) { return DependencyConfig.buildDefaultNotMet(); }
			protected DependencyResultApi update(final JobParams p) { bg.set(p.sessionManager.isStateBackgrounded()); return DependencyResult.buildMet(); }
		});
		await(bg::get);
		// Starting the activity fires onActivityStarted, which moves the count from 0 to 1.
		final ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).create().start();
		await(() -> !bg.get());
		// Stopping it brings the count back to 0, so the sampled state turns to background again.
		a.stop();
		await(bg::get);
	}

	/** An instant launch sends the instant guid and holds the install for the deeplink wait; a full launch after it installs again. */
	@Test
	public void instantApp() throws Exception
	{
		startServer("{\"instant_apps\":{\"install_deeplink_wait\":0.5}}");
		t.getInstantApps().setAppGuid("koinstant");
		t.getInstantApps().setIsInstantAppOverride(true);
		t.startWithAppGuid(app, "kotest");
		await(() -> n("install") == 1);
		final JSONObject i = requests("install").get(0);
		assertEquals("koinstant", i.getString("app_guid"));
		// The configured 0.5 second deeplink wait must appear in sdk_timing as at least 0.5.
		assertTrue(i.getJSONObject("data").getJSONObject("sdk_timing").getDouble("instant_app_deeplink_ready") >= 0.5);
		// shutdown(false) keeps stored data; the instant guid is set again and the override now
		// marks a full launch.
		t.shutdown(false);
		t.getInstantApps().setAppGuid("koinstant");
		t.getInstantApps().setIsInstantAppOverride(false);
		t.startWithAppGuid(app, "kotest");
		await(() -> n("install") == 2);
		// The second install carries the main guid instead of the instant one.
		assertEquals("kotest", requests("install").get(1).getString("app_guid"));
	}
}
