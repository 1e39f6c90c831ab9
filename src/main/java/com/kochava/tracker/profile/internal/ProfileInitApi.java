/*
 * Declares the accessors for a profile's init state: a ready flag, sent and received times in
 * milliseconds, the init response, and rotation tracking through a date, an index and a rotated
 * flag.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.init.internal.InitResponseApi;

@SuppressWarnings("RedundantThrows")
@AnyThread
public interface ProfileInitApi extends ProfileSubApi {
    boolean isReady();

    void setReady(final boolean ready);

    long getSentTimeMillis();

    void setSentTimeMillis(final long sentTimeMillis);

    long getReceivedTimeMillis();

    void setReceivedTimeMillis(final long receivedTime);

    /**
     * Declared without a setter, unlike the other flags.
     */
    boolean isReceivedThisLaunch();

    /**
     * Non-null by declaration, so callers need no null check.
     */
    @NonNull
    InitResponseApi getResponse();

    void setResponse(@NonNull final InitResponseApi initResponse);

    /**
     * Tracks date for rotation.
     */
    int getRotationUrlDate();

    void setRotationUrlDate(final int rotationUrlDate);

    /**
     * Tracks URL index for rotation.
     */
    int getRotationUrlIndex();

    void setRotationUrlIndex(final int rotationUrlIndex);

    /**
     * Tracks if any rotation has happened.
     */
    boolean isRotationUrlRotated();

    void setRotationUrlRotated(final boolean isRotationUrlRotated);
}
