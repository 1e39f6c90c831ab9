package com.kochava.tracker.internal;

import com.kochava.core.ratelimit.internal.RateLimitApi;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.stub.server.CollectionServer;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.datapoint.internal.DataPointManagerApi;
import com.kochava.tracker.payload.internal.PayloadType;
import com.kochava.tracker.privacy.profile.internal.PrivacyProfileManagerApi;
import com.kochava.tracker.profile.internal.ProfileApi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the tracker as an app does, against the collection stand-in, and reaches the controller's parts.
 */
public final class TestSupport
{
	/**
	 * Replaced on each startServer; stop only stops the one current at the time.
	 */
	public static CollectionServer server;

	public static void startServer(final String initResponse) throws Exception
	{
		server = CollectionServer.start();
		server.setInitResponse(initResponse);
		// Points every payload type at this server. It is set before the start so the first
		// request already goes here.
		PayloadType.baseUrl = server.getBaseUrl();
	}

	public static void start(final String initResponse) throws Exception
	{
		startServer(initResponse);
		Tracker.getInstance().startWithAppGuid(RuntimeEnvironment.getApplication(), "kotest");
		// Returns only after the profile has loaded, so profile() and friends see loaded data.
		awaitLoaded();
	}

	/**
	 * Shuts down, keeping the stored data, and starts again against the same stand-in.
	 */
	public static void restart() throws Exception
	{
		Tracker.getInstance().shutdown(false);
		Tracker.getInstance().startWithAppGuid(RuntimeEnvironment.getApplication(), "kotest");
		awaitLoaded();
	}

	/**
	 * Waits until the Worker queue has run the profile load queued at the start.
	 */
	private static void awaitLoaded() throws Exception
	{
		final CountDownLatch loaded = new CountDownLatch(1);
		// The Worker queue runs tasks in order, so this countdown runs after the load queued
		// before it. The test fails if that takes over 15 s.
		controller().getTaskManager().execute(TaskQueue.Worker, loaded::countDown);
		assertTrue(loaded.await(15, TimeUnit.SECONDS));
	}

	public static void stop()
	{
		// shutdown(true) deletes stored data, so the next test starts as a first launch. server is
		// null if no test has started one.
		Tracker.getInstance().shutdown(true);
		if (server != null) {
			server.stop();
		}
	}

	public static Controller controller()
	{
		return (Controller) Tracker.getInstance().controller;
	}

	public static ProfileApi profile()
	{
		return controller().profile;
	}

	public static DataPointManagerApi dataPoints()
	{
		return controller().dataPointManager;
	}

	public static PrivacyProfileManagerApi privacy()
	{
		return controller().privacyProfileManager;
	}

	public static RateLimitApi rateLimit()
	{
		return controller().rateLimit;
	}

	/**
	 * @return The bodies of the requests the stand-in got for the path segment, in order.
	 */
	public static List<JSONObject> requests(final String segment) throws Exception
	{
		final List<JSONObject> bodies = new ArrayList<>();
		// request[0] is the path, request[1] the body.
		for (final String[] request : server.getRequests()) {
			if (request[0].endsWith("/" + segment)) {
				bodies.add(new JSONObject(request[1]));
			}
		}
		return bodies;
	}

	/**
	 * Waits up to 15 seconds for the condition, running the main looper meanwhile.
	 */
	public static void await(final BooleanSupplier condition)
	{
		final long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			// The main looper is idled before each check, so callbacks posted to it can make the
			// condition true.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (final InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		fail("Condition not met in time");
	}
}
