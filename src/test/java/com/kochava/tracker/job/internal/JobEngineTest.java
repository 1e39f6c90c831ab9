package com.kochava.tracker.job.internal;

import com.kochava.core.job.job.internal.*;
import com.kochava.core.log.internal.*;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.attribution.internal.JobRetrieveInstallAttribution;
import com.kochava.tracker.deeplinks.DeeplinkApi;
import com.kochava.tracker.init.internal.JobInit;
import com.kochava.tracker.internal.DependencyHostSleep;
import com.kochava.tracker.log.LogLevel;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.kochava.tracker.internal.TestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class JobEngineTest
{
	/**
	 * Written by callbacks on worker or UI threads and read by the polling await, hence volatile.
	 */
	volatile Object got;

	@After
	public void tearDown()
	{
		stop();
	}

	static int n(String s)
	{
		return (int) server.getRequests().stream().filter(r -> r[0].endsWith("/" + s)).count();
	}

	/** Sleep holds JobInit, cancelled by a consent reset and replaced by id, until build(false) replaces it; a held one-shot times out with the empty deeplink. */
	@Test
	public void sleepHoldsUntilReplaced() throws Exception
	{
		// gdpr_applies makes the consent decline below reset the device, which cancels the queued
		// JobInit.
		start("{\"privacy\":{\"intelligent_consent\":{\"gdpr_applies\":true}}}");
		await(() -> profile().install().isSent());
		// The restart gives a second launch, so two inits have gone out before host sleep is
		// turned on.
		restart();
		await(() -> profile().init().isReceivedThisLaunch());
		controller().queueDependency(DependencyHostSleep.build(true));
		Tracker t = Tracker.getInstance();
		t.setIntelligentConsentGranted(false);
		controller().queueJob(JobInit.build());
		long s = System.currentTimeMillis();
		// The 0.3 s deeplink wait is held by sleep and times out with an empty destination; 250 ms
		// leaves margin under the 300 ms wait.
		t.processDeferredDeeplink(0.3, d -> got = d);
		await(() -> got != null);
		assertTrue(System.currentTimeMillis() - s >= 250);
		assertEquals("", ((DeeplinkApi) got).getDestination());
		// Still two inits, so the held JobInit sent nothing.
		assertEquals(2, n("init"));
		// Lifting host sleep releases the replacing JobInit: a third init, then the second install
		// after the consent reset.
		controller().queueDependency(DependencyHostSleep.build(false));
		await(() -> n("install") == 2);
		assertEquals(3, n("init"));
		// The third init, at index 2, records in sdk_timing that host sleep was lifted.
		assertTrue(requests("init").get(2).getJSONObject("data").getJSONObject("sdk_timing").has("host_sleep_disabled"));
	}

	/** A failing JobInit re-runs after retry_wait (GoDelay) until the stand-in is back. */
	@Test
	public void goDelayRetries() throws Exception
	{
		// A retry_wait of 0.1 s keeps the retry gap well inside the 15 s await.
		String r = "{\"networking\":{\"retry_wait\":0.1}}";
		start(r);
		await(() -> profile().init().isReceivedThisLaunch());
		server.stop();
		restart();
		Set<Long> seen = new HashSet<>();
		// Set.add is true only for a new sent time, so the condition holds once three distinct
		// send times have been seen.
		await(() -> seen.add(profile().init().getSentTimeMillis()) && seen.size() > 2);
		startServer(r);
		await(() -> n("init") > 0);
		// An attempt_count above 1 shows that the failed sends were counted.
		assertTrue(requests("init").get(0).getJSONObject("data").getInt("attempt_count") > 1);
	}

	/** DependencyRateLimit holds a send until its window ends (NotMetWithDelay re-check); after shutdown nothing runs. */
	@Test
	public void rateLimitDelayAndShutdown() throws Exception
	{
		// One attempt per 0.6 s window: the install uses it, so the attribution request must wait
		// for the window to end.
		start("{\"networking\":{\"rate_limit\":{\"attempts\":1,\"window\":0.6}}}");
		await(() -> profile().install().isSent());
		long i = profile().install().getSentTimeMillis();
		controller().queueJob(JobRetrieveInstallAttribution.build(a -> got = a));
		await(() -> got != null);
		// The 400 ms floor leaves margin under the 600 ms window.
		assertTrue(System.currentTimeMillis() - i > 400);
		got = null;
		controller().queueJob(JobRetrieveInstallAttribution.build(a -> got = a));
		// Shut down while the second request waits on the window; 900 ms outlasts the window, and
		// after a main-looper run its callback still must not have fired.
		Tracker.getInstance().shutdown(false);
		Thread.sleep(900);
		ShadowLooper.idleMainLooper();
		assertNull(got);
		restart();
	}

	/** A resume and an update that arrive before doAction returns take effect right after it. */
	@Test
	public void earlyResumeAndUpdate() throws Exception
	{
		start("{}");
		List<JobAction> a = new CopyOnWriteArrayList<>();
		// A bare OneShot job on the IO queue whose doAction asks for its own resume or update
		// before it returns GoAsync.
		controller().queueJob(new Job<String>("T", new ArrayList<>(), JobType.OneShot, TaskQueue.IO, Logger.build().buildClassLogger("T", "T"))
		{
			protected JobConfigApi initialize(JobParams p)
			{
				return JobConfig.build();
			}

			protected boolean isActionComplete(JobParams p)
			{
				return false;
			}

			protected void doPreAction(JobParams p)
			{
			}

			protected JobResultApi<String> doAction(JobParams p, JobAction x)
			{
				a.add(x);
				if (x == JobAction.Start) {
					// The resume is asked for while Start is still running; the engine must apply
					// it after doAction returns, calling doAction again with ResumeAsync.
					resumeJobFromAsync();
				} else {
					// On the resumed run, the update completes the job with data d.
					updateJobFromAsync(JobResult.buildCompleteWithData("d"));
				}
				return JobResult.buildGoAsync();
			}

			protected void doPostAction(JobParams p, String d, boolean c, boolean t)
			{
				// This concatenates the data and both flags; the expected "dtruefalse" means c is
				// true and t is false.
				got = d + c + t;
			}
		});
		await(() -> got != null);
		assertEquals("dtruefalse", got);
		// Exactly two doAction calls, so the early resume did not repeat Start.
		assertEquals(Arrays.asList(JobAction.Start, JobAction.ResumeAsync), a);
	}

	/** Each LogLevel maps to core Logger's number and name both ways; a logger at that level writes exactly the levels at or above it. */
	@Test
	public void logLevels()
	{
		LoggerApi lg = Logger.build();
		ClassLoggerApi c = lg.buildClassLogger("T", "L");
		for (LogLevel l : LogLevel.values()) {
			int n = l.toLevel();
			// Level numbers count down from 7 by ordinal: the first LogLevel is 7, and each later
			// one is one less.
			assertEquals(7 - l.ordinal(), n);
			assertEquals(l.name(), l.toString());
			assertEquals(n, Logger.fromString(l.toString()));
			assertSame(l, LogLevel.fromLevel(n));
			assertSame(l, LogLevel.fromString(l.name().toLowerCase()));
			ShadowLog.clear();
			lg.setLogLevel(n);
			c.trace(1);
			c.debug(1);
			c.info(1);
			c.warn(1);
			c.error(1);
			// Of the five calls, 7 - n are logged under tag KVA/T/L; level 5, for example, gives
			// 2.
			assertEquals(7 - n, ShadowLog.getLogsForTag("KVA/T/L").size());
		}
		// Unknown names and out-of-range numbers both fall back to INFO.
		assertSame(LogLevel.INFO, LogLevel.fromString("x"));
		assertSame(LogLevel.INFO, LogLevel.fromLevel(9));
	}

	/** A task that throws, now, later or on the UI thread, reaches every added handler and its queue keeps running. */
	@Test
	public void uncaughtReachesHandlers() throws Exception
	{
		start("{}");
		TaskManagerApi m = controller().getTaskManager();
		List<Throwable> e = new CopyOnWriteArrayList<>();
		// With two handlers, each of the three throwing tasks is reported twice, so six reports in
		// all.
		m.addUncaughtExceptionHandler((t, x) -> e.add(x));
		m.addUncaughtExceptionHandler((t, x) -> e.add(x));
		Runnable r = () -> {
			throw new IllegalStateException();
		};
		m.execute(TaskQueue.Worker, r);
		m.executeDelayed(TaskQueue.IO, r, 10);
		m.runOnUiThread(r);
		// This runs after the throwing Worker task and shows that the queue kept running.
		m.execute(TaskQueue.Worker, () -> got = 1);
		await(() -> e.size() == 6 && got != null);
	}
}
