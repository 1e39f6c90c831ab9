/*
 * Counts started activities through the application lifecycle callbacks and notifies listeners
 * when the count crosses between zero and non-zero. start registers the callbacks, and shutdown
 * removes them and drops all listeners. Both methods cast the instance context to Application, so
 * that context must be one. Only the started and stopped callbacks change state.
 */
package com.kochava.tracker.session.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.task.internal.TaskQueue;
import com.kochava.tracker.datapoint.internal.DataPointManagerApi;
import com.kochava.tracker.internal.InstanceStateApi;
import com.kochava.tracker.profile.internal.ProfileApi;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * Follows the app's activities: active while at least one is started.
 */
@AnyThread
public final class SessionManager
		implements SessionManagerApi, Application.ActivityLifecycleCallbacks
{
	@NonNull
	private final InstanceStateApi instanceState;

	@NonNull
	private final List<SessionManagerChangedListener> listeners = new ArrayList<>();

	/**
	 * Never negative, because updates clamp at 0: a stop with no matching start leaves it at 0 and
	 * notifies no one.
	 */
	private int startedActivities = 0;

	private SessionManager(@NonNull final InstanceStateApi instanceState)
	{
		this.instanceState = instanceState;
	}

	@Contract("_, _, _ -> new")
	public static @NonNull SessionManagerApi build(
			@NonNull final ProfileApi profile,
			@NonNull final InstanceStateApi instanceState,
			@NonNull final DataPointManagerApi dataPointManager)
	{
		return new SessionManager(instanceState);
	}

	@Override
	public void start()
	{
		((Application) instanceState.getContext()).registerActivityLifecycleCallbacks(this);
	}

	@Override
	public synchronized void shutdown()
	{
		((Application) instanceState.getContext()).unregisterActivityLifecycleCallbacks(this);
		// After this, listeners must be added again before any later change reaches them.
		listeners.clear();
	}

	@Override
	public synchronized boolean isStateBackgrounded()
	{
		return startedActivities == 0;
	}

	@Override
	public synchronized void addChangedListener(@NonNull final SessionManagerChangedListener listener)
	{
		listeners.add(listener);
	}

	private synchronized void onStartedChanged(final int delta)
	{
		// Only a change across zero notifies: 0 to 1 sends true, 1 to 0 sends false, and 1 to 2 or
		// 2 to 1 send nothing.
		final boolean wasActive = startedActivities > 0;
		startedActivities = Math.max(0, startedActivities + delta);
		final boolean isActive = startedActivities > 0;
		if (wasActive == isActive) {
			return;
		}
		// The snapshot is taken under the lock, so the worker task can loop over it while
		// listeners are added or the list is cleared.
		final List<SessionManagerChangedListener> notify = new ArrayList<>(listeners);
		// Listeners run later on the worker queue rather than on the callback's thread, so
		// isStateBackgrounded may have changed again by the time they run.
		instanceState.getTaskManager().execute(TaskQueue.Worker, () -> {
			for (final SessionManagerChangedListener listener : notify) {
				listener.onActivityActiveChanged(isActive);
			}
		});
	}

	@Override
	public void onActivityStarted(@NonNull final Activity activity)
	{
		onStartedChanged(1);
	}

	@Override
	public void onActivityStopped(@NonNull final Activity activity)
	{
		onStartedChanged(-1);
	}

	@Override
	public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {}

	@Override
	public void onActivityResumed(@NonNull final Activity activity) {}

	@Override
	public void onActivityPaused(@NonNull final Activity activity) {}

	@Override
	public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {}

	@Override
	public void onActivityDestroyed(@NonNull final Activity activity) {}
}
