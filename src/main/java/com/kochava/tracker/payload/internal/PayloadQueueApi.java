package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A stored queue of payloads that survives restarts.
 */
@AnyThread
public interface PayloadQueueApi
{
	void add(@NonNull PayloadApi payload);

	/**
	 * @return The head, or null when empty.
	 */
	@Nullable PayloadApi get();

	/**
	 * Removes the head and sets the last remove time.
	 */
	void remove();

	/**
	 * Clears every payload but keeps the last remove time.
	 */
	void removeAll();

	int length();

	long getLastRemoveTimeMillis();

	/**
	 * Listeners are called synchronously after each change.
	 */
	void addQueueChangedListener(@NonNull PayloadQueueChangedListener listener);
}
