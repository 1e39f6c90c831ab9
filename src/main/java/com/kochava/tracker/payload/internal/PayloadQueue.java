/*
 * Stores payloads first in, first out as a JSON array in one prefs store, and rewrites the whole
 * array on every add or remove. Each change runs under the object's lock, and afterwards every
 * registered listener is told what kind of change happened. get only reads the head, so a caller
 * must call remove once the head is handled; remove also records the time of the removal.
 */
package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;
import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;
import com.kochava.core.util.internal.TimeUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.Contract;

/**
 * A payload queue kept in its own prefs as a JSON array of {@link PayloadApi#toJson()}.
 */
@AnyThread
public final class PayloadQueue
	implements PayloadQueueApi
{
	@NonNull
	private static final String KEY_QUEUE = "queue";

	@NonNull
	private static final String KEY_LAST_REMOVE_TIME_MILLIS = "last_remove_time_millis";

	@NonNull
	private final StoragePrefsApi prefs;

	@NonNull
	private final List<PayloadQueueChangedListener> listeners = new CopyOnWriteArrayList<>();

	private PayloadQueue(@NonNull final StoragePrefsApi prefs)
	{
		this.prefs = prefs;
	}

	@NonNull
	@Contract("_ -> new")
	public static PayloadQueueApi build(@NonNull final StoragePrefsApi prefs)
	{
		return new PayloadQueue(prefs);
	}

	@NonNull
	private JsonArrayApi queue()
	{
		// Reads the stored array fresh on each call; nothing is cached in memory, so the prefs
		// hold the only copy of the queue.
		return prefs.getJsonArray(KEY_QUEUE, true);
	}

	private void notifyListeners(@NonNull final StorageQueueChangedAction action)
	{
		for (final PayloadQueueChangedListener listener : listeners) {
			listener.onPayloadQueueChanged(this, action);
		}
	}

	@Override
	public void add(@NonNull final PayloadApi payload)
	{
		synchronized (this) {
			final JsonArrayApi queue = queue();
			queue.addJsonObject(payload.toJson());
			prefs.setJsonArray(KEY_QUEUE, queue);
		}
		// Called after the lock is released, so listener work never runs while the queue is held.
		notifyListeners(StorageQueueChangedAction.Add);
	}

	@Nullable
	@Override
	public synchronized PayloadApi get()
	{
		// Index 0 is the oldest entry, because add appends at the end; the head stays queued until
		// remove is called.
		final JsonObjectApi head = queue().getJsonObject(0, false);
		return head == null ? null : Payload.buildWithJson(head);
	}

	@Override
	public void remove()
	{
		synchronized (this) {
			final JsonArrayApi queue = queue();
			// Removing from an empty queue changes nothing, so no time is stamped and no listener
			// is told.
			if (queue.length() == 0) {
				return;
			}
			queue.remove(0);
			prefs.setJsonArray(KEY_QUEUE, queue);
			prefs.setLong(KEY_LAST_REMOVE_TIME_MILLIS, TimeUtil.currentTimeMillis());
		}
		notifyListeners(StorageQueueChangedAction.Remove);
	}

	@Override
	public void removeAll()
	{
		synchronized (this) {
			// Listeners hear RemoveAll even when the queue was already empty, and the last remove
			// time stays as it was.
			prefs.remove(KEY_QUEUE);
		}
		notifyListeners(StorageQueueChangedAction.RemoveAll);
	}

	@Override
	public synchronized int length()
	{
		return queue().length();
	}

	@Override
	public synchronized long getLastRemoveTimeMillis()
	{
		// 0 when no removal has been recorded in this store.
		return prefs.getLong(KEY_LAST_REMOVE_TIME_MILLIS, 0L);
	}

	@Override
	public void addQueueChangedListener(@NonNull final PayloadQueueChangedListener listener)
	{
		listeners.add(listener);
	}
}
