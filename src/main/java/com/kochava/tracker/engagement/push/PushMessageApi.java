package com.kochava.tracker.engagement.push;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A received push message.
 */
@AnyThread
public interface PushMessageApi
{
    /**
     * An id made on the device for each message, not read from the payload; it goes into the
     * notification bundle as "kochava_id".
     */
    @NonNull String getMessageId();

    /**
     * @return The campaign info of the message ("kochava" key).
     */
    @NonNull String getCampaignInfo();

    /**
     * @return A bundle with the campaign info and message id, for the notification's intent.
     */
    @NonNull Bundle getNotificationBundle();

    @NonNull String getTitle();

    @NonNull String getMessage();

    @Nullable Uri getLink();

    /**
     * Never null, even when the payload names no icon; its id is then empty.
     */
    @NonNull PushMessageGraphicApi icon();
}
