/*
 * Keeps the default event parameters as a JSON object in memory, mirrored to storage prefs under
 * one key. loadProfile reads the stored object in, setDefaultParameters replaces it and writes it
 * back, and shutdownProfile resets it to empty only when data is deleted. Every method locks the
 * instance, so a get waits until a set's storage write is done.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.core.storage.prefs.internal.StoragePrefsApi;

/**
 * Pseudo thread safe.
 */
@AnyThread
public final class ProfileEvent
    extends ProfileBase implements ProfileEventApi {
    /**
     * Starts as an empty object, so the getter returns non-null even before loadProfile runs.
     */
    @NonNull
    private JsonObjectApi defaultParameters = JsonObject.build();

    ProfileEvent(@NonNull final StoragePrefsApi storagePrefs) {
        super(storagePrefs);
    }

    @Override
    protected synchronized void shutdownProfile(final boolean deleteData) {
        if (deleteData) {
            defaultParameters = JsonObject.build();
        }
    }

    @Override
    @WorkerThread
    protected synchronized void loadProfile() {
        this.defaultParameters = storagePrefs.getJsonObject("event.default_parameters", true);
    }

    @Override
    @NonNull
    public synchronized JsonObjectApi getDefaultParameters() {
        return defaultParameters;
    }

    @Override
    public synchronized void setDefaultParameters(@NonNull final JsonObjectApi defaultParameters) {
        this.defaultParameters = defaultParameters;
        storagePrefs.setJsonObject("event.default_parameters", defaultParameters);
    }
}
