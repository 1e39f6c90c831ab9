/*
 * Declares the get and set pair for a profile's default event parameters, a non-null JSON object.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface ProfileEventApi extends ProfileSubApi {
    @NonNull
    JsonObjectApi getDefaultParameters();

    void setDefaultParameters(@NonNull final JsonObjectApi defaultParameters);
}
