package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.job.dependency.internal.DependencyItemApi;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.job.job.internal.JobAction;
import com.kochava.core.job.job.internal.JobConfigApi;
import com.kochava.core.job.job.internal.JobHostApi;
import com.kochava.core.job.job.internal.JobItemApi;
import com.kochava.core.job.job.internal.JobResultApi;
import com.kochava.core.job.job.internal.JobType;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManagerApi;
import com.kochava.core.util.internal.TimeUtil;

import org.jetbrains.annotations.Contract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Runs jobs once their dependencies hold. State is kept under one lock, never held while job or dependency code
 * runs. The re-check pass runs serialised on the Worker queue; each job's actions run on its own queue.
 */
@AnyThread
public final class JobManager
		implements
		JobManagerApi
{
	private final Object lock = new Object();
	private final Object passLock = new Object();

	@NonNull private final TaskManagerApi taskManager;
	@NonNull private final Object params;

	private final Map<String, DependencyEntry> dependencies = new LinkedHashMap<>();
	private final List<JobEntry> jobs = new ArrayList<>();
	private boolean started = false;
	private boolean shutdown = false;
	private boolean passQueued = false;

	// Used by the pass only, under passLock.
	private final Map<String, DependencyEntry> passDependencies = new HashMap<>();
	private final List<JobEntry> passJobs = new ArrayList<>();
	private final Map<Object, Boolean> passMemo = new HashMap<>();

	private JobManager(@NonNull final TaskManagerApi taskManager, @NonNull final Object params)
	{
		this.taskManager = taskManager;
		this.params = params;
	}

	@Contract("_, _ -> new")
	public static @NonNull JobManagerApi build(@NonNull final TaskManagerApi taskManager, @NonNull final Object params)
	{
		return new JobManager(taskManager, params);
	}

	@Override
	public void queueJob(@NonNull final JobItemApi job)
	{
		final JobEntry entry = new JobEntry(job);
		job.setHost(entry);
		synchronized (lock) {
			if (shutdown) {
				return;
			}
			for (final JobEntry old : new ArrayList<>(jobs)) {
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
			final DependencyEntry old = dependencies.put(dependency.getId(), new DependencyEntry(dependency));
			if (old != null) {
				old.removed = true;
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

	//
	// Re-check pass
	//

	@WorkerThread
	private void runPass()
	{
		synchronized (passLock) {
			synchronized (lock) {
				passQueued = false;
				if (shutdown) {
					return;
				}
				passDependencies.clear();
				passDependencies.putAll(dependencies);
				passJobs.clear();
				passJobs.addAll(jobs);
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
					initializeJob(entry);
				}
			}

			final Set<String> oneShotIds = new HashSet<>();
			for (final JobEntry entry : passJobs) {
				// One-shots of an id run one at a time, in queue order.
				if (entry.oneShot && !oneShotIds.add(entry.id)) {
					continue;
				}
				if (entry.passRunning || !dependenciesHold(entry)) {
					continue;
				}
				final boolean actionComplete = isActionComplete(entry);
				if (entry.oneShot || !actionComplete) {
					startRun(entry, actionComplete);
				}
			}
		}
	}

	@WorkerThread
	private void checkDependency(@NonNull final DependencyEntry entry)
	{
		if (!entry.initialized) {
			entry.met = entry.dependency.dependencyInitialize(params).isDefaultMet();
			entry.initialized = true;
		}
		final DependencyResultApi result = entry.dependency.dependencyUpdate(params);
		synchronized (lock) {
			cancel(entry.timer);
			entry.timer = null;
			if (result.getDelayMillis() >= 0 && !entry.removed && !shutdown) {
				entry.timer = taskManager.executeDelayed(TaskQueue.Worker, this::update, result.getDelayMillis());
			}
		}
		if (entry.met != result.isMet()) {
			entry.met = result.isMet();
			entry.dependency.dependencyIsMetUpdated(params, entry.met);
		}
	}

	@WorkerThread
	private void initializeJob(@NonNull final JobEntry entry)
	{
		final JobConfigApi config = entry.job.jobInitialize(params);
		entry.initialized = true;
		if (config.getTimeoutMillis() < 0) {
			return;
		}
		final long delayMillis = Math.max(0, entry.queuedMillis + config.getTimeoutMillis() - TimeUtil.currentTimeMillis());
		synchronized (lock) {
			if (!entry.removed && !shutdown) {
				entry.timeout = taskManager.executeDelayed(entry.queue, () -> end(entry, 0, null, false, true), delayMillis);
			}
		}
	}

	private boolean holds(@NonNull final String id)
	{
		final Boolean memo = passMemo.get(id);
		if (memo != null) {
			return memo;
		}
		passMemo.put(id, true);
		final DependencyEntry dependency = passDependencies.get(id);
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
		Boolean memo = passMemo.get(entry);
		if (memo == null) {
			memo = entry.job.jobIsActionComplete(params);
			passMemo.put(entry, memo);
		}
		return memo;
	}

	//
	// Job runs
	//

	private void startRun(@NonNull final JobEntry entry, final boolean skipAction)
	{
		final int gen;
		synchronized (lock) {
			if (shutdown || entry.removed || entry.running) {
				return;
			}
			entry.running = true;
			entry.runStartMillis = TimeUtil.currentTimeMillis();
			gen = ++entry.gen;
		}
		taskManager.execute(entry.queue, () -> {
			// A one-shot already complete ends without running.
			if (skipAction) {
				end(entry, gen, null, true, false);
				return;
			}
			synchronized (lock) {
				if (shutdown || entry.gen != gen) {
					return;
				}
			}
			entry.job.jobPreAction(params);
			runAction(entry, gen, JobAction.Start);
		});
	}

	private void runAction(@NonNull final JobEntry entry, final int gen, @NonNull final JobAction action)
	{
		synchronized (lock) {
			if (shutdown || entry.gen != gen) {
				return;
			}
			entry.inAction = true;
			entry.awaiting = false;
		}
		handleResult(entry, gen, entry.job.jobAction(params, action));
	}

	private void handleResult(@NonNull final JobEntry entry, final int gen, @NonNull final JobResultApi<?> result)
	{
		final boolean resumeNow;
		final JobResultApi<?> pending;
		synchronized (lock) {
			if (shutdown || entry.gen != gen) {
				return;
			}
			entry.inAction = false;
			// A resume or update that came during the action takes effect now.
			resumeNow = entry.hasPending && result.isAsync();
			pending = entry.pending;
			entry.hasPending = false;
			entry.pending = null;
			if (!result.isComplete() && !resumeNow) {
				final boolean async = result.isAsync();
				entry.awaiting = async;
				if (result.getDelayMillis() >= 0) {
					entry.timer = taskManager.executeDelayed(entry.queue, () -> onTimer(entry, gen, async), result.getDelayMillis());
				}
			}
		}
		if (result.isComplete()) {
			end(entry, gen, result.getData(), true, false);
		} else if (resumeNow) {
			dispatchResume(entry, gen, pending);
		}
	}

	private void onTimer(@NonNull final JobEntry entry, final int gen, final boolean async)
	{
		synchronized (lock) {
			if (shutdown || entry.gen != gen || entry.awaiting != async) {
				return;
			}
			entry.awaiting = false;
		}
		if (!async) {
			update();
		}
		runAction(entry, gen, async ? JobAction.ResumeAsyncTimeOut : JobAction.ResumeDelay);
	}

	private void resume(@NonNull final JobEntry entry, @Nullable final JobResultApi<?> result)
	{
		final int gen;
		synchronized (lock) {
			if (shutdown || !entry.running) {
				return;
			}
			if (entry.inAction) {
				entry.hasPending = true;
				entry.pending = result;
				return;
			}
			if (!entry.awaiting) {
				return;
			}
			entry.awaiting = false;
			cancel(entry.timer);
			entry.timer = null;
			gen = entry.gen;
		}
		dispatchResume(entry, gen, result);
	}

	private void dispatchResume(@NonNull final JobEntry entry, final int gen, @Nullable final JobResultApi<?> result)
	{
		taskManager.execute(entry.queue, () -> {
			if (result == null) {
				runAction(entry, gen, JobAction.ResumeAsync);
			} else {
				handleResult(entry, gen, result);
			}
		});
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
			resetRun(entry);
			cancel(entry.timeout);
			entry.timeout = null;
			entry.running = true;
			postGen = entry.gen;
		}
		entry.job.jobPostAction(params, data, completed, timedOut);
		synchronized (lock) {
			if (entry.gen == postGen) {
				entry.running = false;
				if (entry.oneShot) {
					entry.removed = true;
					jobs.remove(entry);
				}
			}
		}
		update();
	}

	/**
	 * Stops a job's run, under the lock: late results are ignored and pending timers cancelled.
	 */
	private void stop(@NonNull final JobEntry entry, final boolean remove)
	{
		resetRun(entry);
		entry.running = false;
		if (remove) {
			entry.removed = true;
			cancel(entry.timeout);
			entry.timeout = null;
			jobs.remove(entry);
		}
	}

	/**
	 * Under the lock: a new generation, so the run's late results and timers are ignored.
	 */
	private static void resetRun(@NonNull final JobEntry entry)
	{
		entry.gen++;
		cancel(entry.timer);
		entry.timer = null;
		entry.inAction = false;
		entry.awaiting = false;
		entry.hasPending = false;
		entry.pending = null;
	}

	private static void cancel(@Nullable final Future<?> future)
	{
		if (future != null) {
			future.cancel(false);
		}
	}

	private static final class DependencyEntry
	{
		@NonNull final DependencyItemApi dependency;
		boolean initialized, met, removed;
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

		// Under lock.
		long runStartMillis = queuedMillis;
		int gen;
		boolean running, inAction, awaiting, hasPending, removed;
		@Nullable JobResultApi<?> pending;
		@Nullable Future<?> timer, timeout;

		// Under passLock.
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
				return running && !removed;
			}
		}

		@Override
		public void resume(@Nullable final JobResultApi<?> result)
		{
			JobManager.this.resume(this, result);
		}

		@Override
		public double getSecondsDecimalSinceStart()
		{
			synchronized (lock) {
				return TimeUtil.millisToSecondsDecimal(TimeUtil.currentTimeMillis() - runStartMillis);
			}
		}
	}
}
