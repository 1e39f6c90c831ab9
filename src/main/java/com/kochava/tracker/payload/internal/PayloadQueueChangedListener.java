/*
 * Callback that a payload queue makes after each add, remove or removeAll, passing the queue
 * itself and the kind of change.
 */
package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.storage.queue.internal.StorageQueueChangedAction;

@AnyThread
public interface PayloadQueueChangedListener
{
	@WorkerThread
	void onPayloadQueueChanged(@NonNull PayloadQueueApi payloadQueue, @NonNull StorageQueueChangedAction action);
}
