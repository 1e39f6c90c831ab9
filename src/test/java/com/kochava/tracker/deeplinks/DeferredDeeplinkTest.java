package com.kochava.tracker.deeplinks;

import android.os.Looper;

import com.kochava.tracker.Tracker;
import com.kochava.tracker.attribution.InstallAttributionApi;
import com.kochava.tracker.internal.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DeferredDeeplinkTest
{
	/**
	 * NET leaves the networking object open; init() closes it. init("") gives
	 * {"networking":{"tracking_wait":0,"retry_wait":0.2}}.
	 */
	private static final String NET = "\"networking\":{\"tracking_wait\":0,\"retry_wait\":0.2";
	/**
	 * Attribution with network "n" and deferred destination "d".
	 */
	private static final String ATTR = "{\"attribution\":{\"network\":\"n\"},\"deferred_deeplink\":{\"destination\":\"d\"}}";

	@After
	public void tearDown()
	{
		TestSupport.stop();
	}

	private static String init(final String more)
	{
		// A non-empty fragment becomes a further top-level member, e.g.
		// {"networking":{...},"general":{...}}.
		return "{" + NET + "}" + (more.isEmpty() ? "" : "," + more) + "}";
	}

	/**
	 * The attribution response is set before the init response arrives, so any attribution request
	 * made after init gets it.
	 */
	private static String link(final String init, final String attr, final double secs) throws Exception
	{
		TestSupport.start(init);
		TestSupport.server.setAttributionResponse(attr);
		TestSupport.await(() -> TestSupport.profile().init().isReceivedThisLaunch());
		return ask(secs);
	}

	private static String ask(final double secs)
	{
		final AtomicReference<DeeplinkApi> r = new AtomicReference<>();
		final AtomicBoolean main = new AtomicBoolean();
		// The callback must run on the main looper. await idles that looper, and the callback
		// cannot run without it.
		Tracker.getInstance().processDeferredDeeplink(secs, d -> {
			main.set(Looper.myLooper() == Looper.getMainLooper());
			r.set(d);
		});
		TestSupport.await(() -> r.get() != null);
		assertTrue(main.get());
		return r.get().getDestination();
	}

	/** Init configures the SDK; install goes once with its data, not again after a restart (not first launch: empty). */
	@Test
	public void initAndInstallOnce() throws Exception
	{
		TestSupport.start(init(""));
		TestSupport.await(() -> TestSupport.profile().install().isSent());
		// A retry_wait of 0.2 s is stored as 200 ms.
		assertEquals(200, TestSupport.profile().init().getResponse().getNetworking().getRetryWaitMillis());
		final JSONObject b = TestSupport.requests("install").get(0);
		assertEquals("kotest", b.getString("app_guid"));
		assertEquals(Tracker.getInstance().getDeviceId(), b.getString("device_id"));
		assertFalse(b.getString("sdk_version").isEmpty());
		assertTrue(b.getJSONObject("data").getJSONArray("modules").length() > 0);
		TestSupport.server.setAttributionResponse(ATTR);
		// After the restart it is no longer the first launch, so the deeplink is empty even though
		// ATTR has a destination.
		TestSupport.restart();
		assertEquals("", ask(5));
		assertEquals(2, TestSupport.requests("init").size());
		assertEquals(1, TestSupport.requests("install").size());
	}

	/** A matching prefetch gives its deeplink; else the attribution's, stored for getInstallAttribution; the timeout is raised to the minimum. */
	@Test
	public void deeplinkFromPrefetchOrAttribution() throws Exception
	{
		// %s takes the match flag. timeout_minimum 5 raises the 0.001 s timeout so the answer can
		// arrive.
		final String pre = "\"deeplinks\":{\"timeout_minimum\":5,\"deferred_prefetch\":{\"match\":%s,\"deeplink\":{\"destination\":\"p\"}}}";
		assertEquals("p", link(init(String.format(pre, "true")), ATTR, 0.001));
		// A matching prefetch answers without any get_attribution request.
		assertTrue(TestSupport.requests("get_attribution").isEmpty());
		TestSupport.stop();
		assertEquals("d", link(init(String.format(pre, "false")), ATTR, 0.001));
		final InstallAttributionApi a = Tracker.getInstance().getInstallAttribution();
		assertTrue(a.isRetrieved() && a.isAttributed());
		assertEquals("n", a.getRaw().getString("network"));
	}

	/** The empty deeplink when disabled (install only marked sent, then sent once enabled), Smartlink or attribution denied, deferred off, a reinstall, or on timeout (clamped to the maximum). */
	@Test
	public void emptyDeeplinkReasons() throws Exception
	{
		// With the SDK disabled the install is only marked sent locally and no request goes out.
		assertEquals("", link(init("\"general\":{\"sdk_disabled\":true}"), ATTR, 100));
		assertTrue(TestSupport.profile().install().isSentLocally());
		assertTrue(TestSupport.requests("install").isEmpty());
		// The next init response enables the SDK, and the restart sends the held install once.
		TestSupport.server.setInitResponse(init(""));
		TestSupport.restart();
		TestSupport.await(() -> !TestSupport.profile().install().isSentLocally());
		assertEquals(1, TestSupport.requests("install").size());
		// Each case pairs an init response with an attribution response. The last one sleeps until
		// the 100 s timeout is clamped to 0.5 s.
		final String[][] cases = {
			{init("\"privacy\":{\"profiles\":[{\"name\":\"p\",\"payloads\":[\"smartlink\"]}]}"), ATTR},
			{init("\"privacy\":{\"profiles\":[{\"name\":\"a\",\"payloads\":[\"get_attribution\"]}]}"), ATTR},
			{init("\"deeplinks\":{\"allow_deferred\":false}"), ATTR},
			{init(""), "{\"first_install\":false,\"deferred_deeplink\":{\"destination\":\"d\"}}"},
			{init("\"privacy\":{\"profiles\":[{\"name\":\"s\",\"sleep\":true}]},\"deeplinks\":{\"timeout_maximum\":0.5}"), ATTR}};
		for (final String[] c : cases) {
			TestSupport.stop();
			// The init response doubles as the failure message to name the case.
			assertEquals(c[0], "", link(c[0], c[1], 100));
		}
	}
}
