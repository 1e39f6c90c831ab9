/*
 * Declares the accessors for a profile's push state: a watchlist JSON object with its initialized
 * flag, a nullable token with an enabled flag and a sent time, and a message id history array.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;

@SuppressWarnings("RedundantThrows")
@AnyThread
public interface ProfileEngagementApi extends ProfileSubApi {
    boolean isPushWatchlistInitialized();

    void setPushWatchlistInitialized(final boolean pushWatchlistInitialized);

    @NonNull
    JsonObjectApi getPushWatchlist();

    void setPushWatchlist(@NonNull final JsonObjectApi pushWatchList);

    @Nullable
    String getPushToken();

    void setPushToken(@Nullable final String pushToken);

    boolean isPushEnabled();

    void setPushEnabled(final boolean pushEnabled);

    /**
     * Declared without a matching setter, unlike the other flags here.
     */
    boolean isPushTokenSent();

    long getPushTokenSentTimeMillis();

    void setPushTokenSentTimeMillis(final long pushTokenSentTimeMillis);

    /**
     * Unlike the watchlist getter, this one carries no non-null annotation.
     */
    JsonArrayApi getPushMessageIdHistory();

    void setPushMessageIdHistory(@NonNull final JsonArrayApi messageIdHistory);
}
