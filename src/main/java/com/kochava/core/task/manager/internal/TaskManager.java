/*
 * Owns one single-thread scheduled executor per TaskQueue value, so tasks on one queue run one at
 * a time while the queues run alongside each other. Every task, including those posted to the main
 * thread, runs inside wrap, which passes any throwable to every registered handler instead of
 * letting it escape.
 */
package com.kochava.core.task.manager.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.internal.TaskQueue;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on one single-thread daemon executor per queue; a task that throws is reported to the handlers.
 */
@AnyThread
public final class TaskManager implements TaskManagerApi
{
	/**
	 * Filled for every TaskQueue value in the constructor, so get never returns null for a queue.
	 */
	@NonNull
	private final Map<TaskQueue, ScheduledExecutorService> executors = new EnumMap<>(TaskQueue.class);
	/**
	 * Copy-on-write, so a failing task can iterate on one thread while another thread adds a
	 * handler.
	 */
	@NonNull
	private final List<UncaughtExceptionHandler> handlers = new CopyOnWriteArrayList<>();

	private TaskManager()
	{
		for (final TaskQueue queue : TaskQueue.values()) {
			executors.put(queue, Executors.newSingleThreadScheduledExecutor(runnable -> {
				// Threads are named after the queue, e.g. KVA-IO, and are daemons so they do not
				// hold the JVM open.
				final Thread thread = new Thread(runnable, "KVA-" + queue.name());
				thread.setDaemon(true);
				return thread;
			}));
		}
	}

	@NonNull
	public static TaskManagerApi build()
	{
		return new TaskManager();
	}

	@NonNull
	private Runnable wrap(@NonNull final Runnable task)
	{
		return () -> {
			try {
				task.run();
			} catch (Throwable throwable) {
				for (final UncaughtExceptionHandler handler : handlers) {
					handler.onUncaughtException(Thread.currentThread(), throwable);
				}
			}
		};
	}

	@Override
	public void execute(@NonNull final TaskQueue queue, @NonNull final Runnable task)
	{
		executors.get(queue).execute(wrap(task));
	}

	@NonNull
	@Override
	public Future<?> executeDelayed(@NonNull final TaskQueue queue, @NonNull final Runnable task, final long delayMillis)
	{
		return executors.get(queue).schedule(wrap(task), delayMillis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void runOnUiThread(@NonNull final Runnable task)
	{
		// A fresh Handler on the main looper per call; the wrapped task runs on the main thread.
		new Handler(Looper.getMainLooper()).post(wrap(task));
	}

	@Override
	public void addUncaughtExceptionHandler(@NonNull final UncaughtExceptionHandler handler)
	{
		handlers.add(handler);
	}
}
