/*
 * Decides when queued jobs run: public calls edit the job and dependency tables and then call
 * update, which queues at most one pass. A pass snapshots the tables, checks every dependency,
 * initializes new jobs and arms their timeouts, then starts each eligible job. A run is the pre
 * action, action steps driven by async resumes and delay timers, then the post action in end. Each
 * entry's generation number, bumped by stop, lets queued closures detect a stopped run and do
 * nothing.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.dependency.internal.DependencyItemApi;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobHostApi;
import com.kochava.core.job.job.internal.JobItemApi;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Runs jobs once their dependencies hold. State is under one lock, never held while job or dependency code runs.
 * The re-check pass runs on the (single thread) Worker queue; each job's actions on its own queue.
 */
@AnyThread
public final class JobManager
		implements
		JobManagerApi
{
	private final Object lock = new Object();
	@NonNull private final TaskManagerApi taskManager;
	@NonNull private final Object params;

	private final Map<String, DependencyEntry> dependencies = new LinkedHashMap<>();
	private final List<JobEntry> jobs = new ArrayList<>();
	/**
	 * passQueued absorbs repeated update calls until the queued pass begins.
	 */
	private boolean started, shutdown, passQueued;

	// Used by the pass only.
	private Map<String, DependencyEntry> passDependencies;
	private List<JobEntry> passJobs;
	/**
	 * Keyed by dependency id for holds and by JobEntry for action-complete answers; cleared at the
	 * start of each pass.
	 */
	private final Map<Object, Boolean> passMemo = new HashMap<>();

	private JobManager(@NonNull final TaskManagerApi taskManager, @NonNull final Object params)
	{
		this.taskManager = taskManager;
		this.params = params;
	}

	public static @NonNull JobManagerApi build(@NonNull final TaskManagerApi taskManager, @NonNull final Object params)
	{
		return new JobManager(taskManager, params);
	}

	@Override
	public void queueJob(@NonNull final JobItemApi job)
	{
		// Built before the lock, which fixes queuedMillis now; the host is set even if shutdown
		// then drops the entry.
		final JobEntry entry = new JobEntry(job);
		job.setHost(entry);
		synchronized (lock) {
			if (shutdown) {
				return;
			}
			for (final JobEntry old : new ArrayList<>(jobs)) {
				// Removal bumps the old entry's generation, so its queued steps and timers do
				// nothing.
				if (!entry.oneShot && !old.oneShot && old.id.equals(entry.id)) {
					stop(old, true);
				}
			}
			jobs.add(entry);
		}
		update();
	}

	@Override
	public void queueDependency(@NonNull final DependencyItemApi dependency)
	{
		dependency.setJobManager(this);
		synchronized (lock) {
			if (shutdown) {
				return;
			}
			// The new entry starts uninitialized, so the dependency's default and met state are
			// read afresh on the next pass.
			final DependencyEntry old = dependencies.put(dependency.getId(), new DependencyEntry(dependency));
			if (old != null) {
				cancel(old.timer);
			}
		}
		update();
	}

	@Override
	public void cancelJobById(@NonNull final String id)
	{
		synchronized (lock) {
			for (final JobEntry entry : new ArrayList<>(jobs)) {
				if (entry.id.equals(id)) {
					// Also stops runs in progress; their later steps see a new generation and
					// return.
					stop(entry, entry.oneShot);
				}
			}
		}
		update();
	}

	@Override
	public void start()
	{
		synchronized (lock) {
			started = true;
		}
		update();
	}

	@Override
	public void update()
	{
		synchronized (lock) {
			// Updates before start can be dropped, since start calls update itself.
			if (!started || shutdown || passQueued) {
				return;
			}
			passQueued = true;
		}
		taskManager.execute(TaskQueue.Worker, this::runPass);
	}

	@Override
	public void shutdown()
	{
		// No pass follows: runPass, step and end all return once shutdown is set.
		synchronized (lock) {
			shutdown = true;
			for (final DependencyEntry entry : dependencies.values()) {
				cancel(entry.timer);
			}
			dependencies.clear();
			for (final JobEntry entry : new ArrayList<>(jobs)) {
				stop(entry, true);
			}
		}
	}

	@WorkerThread
	private void runPass()
	{
		synchronized (lock) {
			// Cleared first so an update during this pass queues another pass that sees what this
			// one missed.
			passQueued = false;
			if (shutdown) {
				return;
			}
			passDependencies = new HashMap<>(dependencies);
			passJobs = new ArrayList<>(jobs);
			for (final JobEntry entry : passJobs) {
				entry.passRunning = entry.running;
			}
		}
		passMemo.clear();
		for (final DependencyEntry entry : passDependencies.values()) {
			checkDependency(entry);
		}
		for (final JobEntry entry : passJobs) {
			if (!entry.initialized) {
				// Each entry is initialized once; its timeout counts from queue time, not from
				// this pass.
				final long timeoutMillis = entry.job.jobInitialize(params).getTimeoutMillis();
				entry.initialized = true;
				synchronized (lock) {
					if (timeoutMillis >= 0 && !entry.removed && !shutdown) {
						// Queued at 1000 with timeout 5000 and now 2500 gives 3500; a deadline
						// already passed gives 0.
						final long delayMillis = Math.max(0, entry.queuedMillis + timeoutMillis - TimeUtil.currentTimeMillis());
						entry.timeout = taskManager.executeDelayed(TaskQueue.Worker, () -> end(entry, 0, null, false, true), delayMillis);
					}
				}
			}
		}
		final Set<String> oneShotIds = new HashSet<>();
		for (final JobEntry entry : passJobs) {
			// One-shots of an id run one at a time, in queue order.
			if ((!entry.oneShot || oneShotIds.add(entry.id)) && !entry.passRunning && dependenciesHold(entry)
					&& (entry.oneShot || !isActionComplete(entry))) {
				startRun(entry);
			}
		}
	}

	@WorkerThread
	private void checkDependency(@NonNull final DependencyEntry entry)
	{
		if (entry.met == null) {
			// Only on the first check; later updates are compared against this default.
			entry.met = entry.dependency.dependencyInitialize(params).isDefaultMet();
		}
		final DependencyResultApi result = entry.dependency.dependencyUpdate(params);
		synchronized (lock) {
			cancel(entry.timer);
			// Not when replaced or shut down.
			final boolean recheck = result.getDelayMillis() >= 0 && dependencies.get(entry.dependency.getId()) == entry;
			// The timer only calls update, so a re-check runs a whole pass.
			entry.timer = recheck ? taskManager.executeDelayed(TaskQueue.Worker, this::update, result.getDelayMillis()) : null;
		}
		// Only changes are reported, so a first update equal to the default gives no call.
		if (entry.met != result.isMet()) {
			entry.met = result.isMet();
			entry.dependency.dependencyIsMetUpdated(params, entry.met);
		}
	}

	private boolean holds(@NonNull final String id)
	{
		final Boolean memo = passMemo.get(id);
		if (memo != null) {
			return memo;
		}
		// Marked true before computing so a cycle of ids stops here instead of recursing forever.
		passMemo.put(id, true);
		final DependencyEntry dependency = passDependencies.get(id);
		// An id with no registered dependency passes this part; then every queued job of the id
		// must be persistent, unblocked and complete. Example: dependency "a" met and one complete
		// persistent job "a" holds; adding a one-shot "a" makes it fail.
		boolean holds = dependency == null || dependency.met;
		for (final JobEntry entry : passJobs) {
			if (holds && entry.id.equals(id)) {
				holds = !entry.oneShot && dependenciesHold(entry) && isActionComplete(entry);
			}
		}
		passMemo.put(id, holds);
		return holds;
	}

	private boolean dependenciesHold(@NonNull final JobEntry entry)
	{
		for (final String id : entry.job.getDependencyIds()) {
			if (!holds(id)) {
				return false;
			}
		}
		return true;
	}

	private boolean isActionComplete(@NonNull final JobEntry entry)
	{
		// The JobEntry key cannot clash with the String id keys used by holds.
		return passMemo.computeIfAbsent(entry, key -> entry.job.jobIsActionComplete(params));
	}

	private void startRun(@NonNull final JobEntry entry)
	{
		final int gen;
		synchronized (lock) {
			if (shutdown || entry.removed || entry.running) {
				return;
			}
			// In the action from here, so that an early resume waits for its result.
			entry.running = entry.inAction = true;
			entry.runStartMillis = TimeUtil.currentTimeMillis();
			// The captured generation makes the queued start do nothing if the entry is stopped
			// first.
			gen = ++entry.gen;
		}
		taskManager.execute(entry.queue, () -> {
			if (isCurrent(entry, gen)) {
				entry.job.jobPreAction(params);
				step(entry, gen, JobAction.Start);
			}
		});
	}

	private boolean isCurrent(@NonNull final JobEntry entry, final int gen)
	{
		synchronized (lock) {
			return !shutdown && entry.gen == gen;
		}
	}

	/**
	 * Runs the action when next is a JobAction, then handles its result; else handles next, an update's result.
	 */
	private void step(@NonNull final JobEntry entry, final int gen, @NonNull final Object next)
	{
		JobResultApi<?> result = next instanceof JobResultApi ? (JobResultApi<?>) next : null;
		if (result == null) {
			synchronized (lock) {
				// A timeout only while still awaited (a resume may have come first).
				if (shutdown || entry.gen != gen || entry.awaiting != (next == JobAction.ResumeAsyncTimeOut)) {
					return;
				}
				entry.inAction = true;
				entry.awaiting = false;
			}
			// A delay ending also queues a pass before the action runs again.
			if (next == JobAction.ResumeDelay) {
				update();
			}
			result = entry.job.jobAction(params, (JobAction) next);
		}
		final Object pending;
		synchronized (lock) {
			if (shutdown || entry.gen != gen) {
				return;
			}
			entry.inAction = false;
			// A resume or update that came during the action takes effect now.
			pending = result.isAsync() ? entry.pending : null;
			entry.pending = null;
			// A non-async result drops any pending resume. With nothing pending the run waits:
			// async arms a ResumeAsyncTimeOut timer, a delay a ResumeDelay one; -1 arms none, so
			// an async run then waits for resume alone.
			if (!result.isComplete() && pending == null) {
				entry.awaiting = result.isAsync();
				final JobAction onTimer = entry.awaiting ? JobAction.ResumeAsyncTimeOut : JobAction.ResumeDelay;
				if (result.getDelayMillis() >= 0) {
					entry.timer = taskManager.executeDelayed(entry.queue, () -> step(entry, gen, onTimer), result.getDelayMillis());
				}
			}
		}
		if (result.isComplete()) {
			end(entry, gen, result.getData(), true, false);
		} else if (pending != null) {
			// Replayed on the job's queue; awaiting is still false, so step accepts a pending
			// ResumeAsync.
			taskManager.execute(entry.queue, () -> step(entry, gen, pending));
		}
	}

	/**
	 * Ends the run (or, when timed out, the job whatever its state) with the post action.
	 */
	private void end(@NonNull final JobEntry entry, final int gen, @Nullable final Object data, final boolean completed, final boolean timedOut)
	{
		final int postGen;
		synchronized (lock) {
			if (shutdown || entry.removed || (timedOut ? entry.timeout == null : entry.gen != gen)) {
				return;
			}
			// Stopping first bumps the generation so the run's leftover steps do nothing; running
			// is then set again so isRunning stays true through the post action.
			stop(entry, false);
			// Cleared after any end, so an entry times out at most once.
			entry.timeout = cancel(entry.timeout);
			entry.running = true;
			postGen = entry.gen;
		}
		entry.job.jobPostAction(params, data, completed, timedOut);
		synchronized (lock) {
			// Skipped when a cancel or replace stopped the entry during the post action.
			if (entry.gen == postGen) {
				stop(entry, entry.oneShot);
			}
		}
		update();
	}

	/**
	 * Under the lock: stops the run; the new generation makes its late results and timers ignored.
	 */
	private void stop(@NonNull final JobEntry entry, final boolean remove)
	{
		entry.gen++;
		entry.timer = cancel(entry.timer);
		entry.running = entry.inAction = entry.awaiting = false;
		entry.pending = null;
		if (remove) {
			entry.removed = true;
			entry.timeout = cancel(entry.timeout);
			jobs.remove(entry);
		}
	}

	private static @Nullable Future<?> cancel(@Nullable final Future<?> future)
	{
		if (future != null) {
			// false lets a task already running finish; the null return lets callers clear their
			// field in one assignment.
			future.cancel(false);
		}
		return null;
	}

	private static final class DependencyEntry
	{
		@NonNull final DependencyItemApi dependency;
		// Null until initialized.
		@Nullable Boolean met;
		@Nullable Future<?> timer;

		DependencyEntry(@NonNull final DependencyItemApi dependency)
		{
			this.dependency = dependency;
		}
	}

	private final class JobEntry
			implements
			JobHostApi
	{
		@NonNull final JobItemApi job;
		@NonNull final String id;
		@NonNull final TaskQueue queue;
		final boolean oneShot;
		final long queuedMillis = TimeUtil.currentTimeMillis();

		/**
		 * Read without the lock; before the first run it measures from queueing.
		 */
		volatile long runStartMillis = queuedMillis;
		// Under lock. pending: a result or JobAction.ResumeAsync that came during the action.
		int gen;
		boolean running, inAction, awaiting, removed;
		@Nullable Object pending;
		@Nullable Future<?> timer, timeout;

		// Pass only.
		boolean initialized, passRunning;

		JobEntry(@NonNull final JobItemApi job)
		{
			this.job = job;
			id = job.getId();
			oneShot = job.getType() == JobType.OneShot;
			queue = job.getTaskQueue();
		}

		@Override
		public @NonNull JobManagerApi getJobManager()
		{
			return JobManager.this;
		}

		@Override
		public boolean isRunning()
		{
			synchronized (lock) {
				return running;
			}
		}

		@Override
		public void resume(@Nullable final JobResultApi<?> result)
		{
			final Object next = result != null ? result : JobAction.ResumeAsync;
			final int runGen;
			synchronized (lock) {
				if (shutdown || !running) {
					return;
				}
				if (inAction) {
					// Only the latest resume during an action is kept, and step uses it only if
					// the action returns async.
					pending = next;
					return;
				}
				// A run in a delay, or in its post action, ignores resumes.
				if (!awaiting) {
					return;
				}
				awaiting = false;
				timer = cancel(timer);
				runGen = gen;
			}
			taskManager.execute(queue, () -> step(this, runGen, next));
		}

		@Override
		public double getSecondsDecimalSinceStart()
		{
			return TimeUtil.millisToSecondsDecimal(TimeUtil.currentTimeMillis() - runStartMillis);
		}
	}
}
