package com.kochava.tracker.payload.internal;

import android.app.Activity;

import com.kochava.tracker.Tracker;
import com.kochava.tracker.internal.TestSupport;
import com.kochava.tracker.profile.internal.ProfileApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Iterator;

import static com.kochava.tracker.internal.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayloadQueueTest
{
	private ProfileApi p;

	@After
	public void tearDown()
	{
		TestSupport.stop();
	}

	/**
	 * Waits until the install is sent, so payloads added by the test are not held behind it.
	 */
	private void start(final String init) throws Exception
	{
		TestSupport.start(init);
		awaitSent("install", 1);
		p = TestSupport.profile();
	}

	private static void add(final PayloadQueueApi q, final PayloadType t)
	{
		// Filled with data points as the SDK does before queueing.
		final PayloadApi pl = Payload.build(t);
		TestSupport.dataPoints().fillPayload(RuntimeEnvironment.getApplication(), pl);
		q.add(pl);
	}

	private static int n(final String s)
	{
		// Wraps the checked exception so this can be used inside await's lambda.
		try {
			return TestSupport.requests(s).size();
		} catch (final Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void awaitSent(final String s, final int c)
	{
		await(() -> n(s) >= c);
	}

	/** Each queue sends its payload to its type's URL in the background despite a long tracking wait, then empties; identity keys go in the envelope, install keys not in an update. */
	@Test
	public void delivers() throws Exception
	{
		// No activity is started, so the app is backgrounded. The 30 s tracking_wait, longer than
		// await's 15 s, must not apply.
		start("{\"networking\":{\"tracking_wait\":30}}");
		add(p.clickQueue(), PayloadType.Click);
		add(p.updateQueue(), PayloadType.Update);
		add(p.identityLinkQueue(), PayloadType.IdentityLink);
		for (final String s : new String[] {"click", "update", "identity_link"}) {
			awaitSent(s, 1);
			final JSONObject b = TestSupport.requests(s).get(0);
			assertEquals(s, b.getString("action"));
			assertEquals("kotest", b.getString("app_guid"));
			assertEquals(Tracker.getInstance().getDeviceId(), b.getString("device_id"));
			assertEquals(1, b.getJSONObject("data").getInt("attempt_count"));
		}
		await(() -> p.clickQueue().length() + p.updateQueue().length() + p.identityLinkQueue().length() == 0);
		final JSONObject i = TestSupport.requests("install").get(0).getJSONObject("data");
		final JSONObject u = TestSupport.requests("update").get(0).getJSONObject("data");
		assertTrue(i.has("start_count"));
		// Apart from sdk_timing and attempt_count, no install data key may appear in the update.
		for (final Iterator<String> k = i.keys(); k.hasNext(); ) {
			final String key = k.next();
			assertTrue(key, key.equals("sdk_timing") || key.equals("attempt_count") || !u.has(key));
		}
	}

	/** A failed send is retried after retry_wait with attempt_count counting up; an unsent queue survives a restart. */
	@Test
	public void retriesAndSurvivesRestart() throws Exception
	{
		final String r = "{\"networking\":{\"retry_wait\":0.2}}";
		start(r);
		// The server is down when the update is added. At a 0.2 s retry_wait over the 0.5 s
		// outage, the first success reports 3 to 5 attempts, allowing for timing.
		TestSupport.server.stop();
		add(p.updateQueue(), PayloadType.Update);
		Thread.sleep(500);
		TestSupport.startServer(r);
		awaitSent("update", 1);
		final int a = TestSupport.requests("update").get(0).getJSONObject("data").getInt("attempt_count");
		assertTrue("" + a, a >= 3 && a <= 5);
		TestSupport.server.stop();
		// Queued while the server is down; the restart must keep it in the stored queue and send
		// it later.
		add(p.updateQueue(), PayloadType.Update);
		TestSupport.restart();
		TestSupport.startServer(r);
		awaitSent("update", 1);
		await(() -> TestSupport.profile().updateQueue().length() == 0);
	}

	/** A payload type on the privacy deny list, and any payload while the SDK is disabled, is dropped unsent. */
	@Test
	public void dropsDeniedAndDisabled() throws Exception
	{
		start("{\"privacy\":{\"profiles\":[{\"name\":\"p\",\"payloads\":[\"click\"]}]}}");
		// Waits for the deny list to take effect before adding the click.
		await(() -> !TestSupport.dataPoints().isPayloadAllowed(PayloadType.Click));
		add(p.clickQueue(), PayloadType.Click);
		add(p.updateQueue(), PayloadType.Update);
		awaitSent("update", 1);
		await(() -> p.clickQueue().length() == 0);
		assertEquals(0, n("click"));
		// The restart gets sdk_disabled. The update added then is dropped, so the count stays at
		// the earlier 1.
		TestSupport.server.setInitResponse("{\"general\":{\"sdk_disabled\":true}}");
		TestSupport.restart();
		final ProfileApi q = TestSupport.profile();
		await(() -> q.init().getResponse().getGeneral().isSdkDisabled());
		add(q.updateQueue(), PayloadType.Update);
		await(() -> q.updateQueue().length() == 0);
		assertEquals(1, n("update"));
	}

	/** The init response's rate limit holds sends from three queues at once to one a window, after its own delay (not retry_wait), without counting the held ones as attempts. */
	@Test
	public void rateLimits() throws Exception
	{
		// retry_wait 20 s means any retry would outlast await, so every send must go on its first
		// attempt.
		start("{\"networking\":{\"retry_wait\":20,\"rate_limit\":{\"attempts\":1,\"window\":0.5}}}");
		final long t = System.currentTimeMillis();
		add(p.clickQueue(), PayloadType.Click);
		add(p.updateQueue(), PayloadType.Update);
		add(p.identityLinkQueue(), PayloadType.IdentityLink);
		for (final String s : new String[] {"click", "update", "identity_link"}) {
			awaitSent(s, 1);
			assertEquals(1, TestSupport.requests(s).get(0).getJSONObject("data").getInt("attempt_count"));
		}
		// The install used the current window, so the three sends need one window each; 1200 ms
		// leaves margin below 1.5 s.
		assertTrue(System.currentTimeMillis() - t >= 1200);
	}

	/** In the foreground, queues wait tracking_wait after the install; the install waits until the click and identity link queues are empty (through an outage) and tracking_wait after their last send. */
	@Test
	public void trackingWaitsHoldInForeground() throws Exception
	{
		// Created before the start and started after it, so the app is in the foreground once the
		// tracker runs.
		final ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).create();
		start("{\"networking\":{\"tracking_wait\":0.5,\"retry_wait\":0.2}}");
		a.start();
		await(() -> p.install().isSent());
		add(p.updateQueue(), PayloadType.Update);
		awaitSent("update", 1);
		// At least tracking_wait, 0.5 s, after the install.
		assertTrue(System.currentTimeMillis() - p.install().getSentTimeMillis() >= 500);
		for (final PayloadType t : new PayloadType[] {PayloadType.Click, PayloadType.IdentityLink}) {
			final PayloadQueueApi q = t == PayloadType.Click ? p.clickQueue() : p.identityLinkQueue();
			// The install is reset so it goes again. With the server down the queued item fails
			// and stays queued, so the install must wait for it.
			p.resetInstall();
			TestSupport.server.stop();
			add(q, t);
			Thread.sleep(300);
			TestSupport.startServer("{}");
			awaitSent("install", 1);
			await(() -> p.install().isSent());
			// The install went no sooner than tracking_wait after that queue's last removal.
			assertTrue(t.key, System.currentTimeMillis() - q.getLastRemoveTimeMillis() >= 500);
		}
	}
}
