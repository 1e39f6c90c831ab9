/*
 * Turns a push payload's string map into a fixed message record. The private constructor, reached
 * only through build, reads the campaign, title, message, link and icon keys once. It also assigns
 * a fresh random UUID as the message id. Fields are final and never change after construction, so
 * the getters just return them. The icon id is wrapped in a PushMessageGraphic, and
 * getNotificationBundle packs the campaign info and message id into a new Bundle.
 */
package com.kochava.tracker.engagement.push.internal;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.util.internal.ObjectUtil;
import com.kochava.core.util.internal.TextUtil;
import com.kochava.tracker.engagement.push.PushMessageApi;
import com.kochava.tracker.engagement.push.PushMessageGraphicApi;

import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Contract;

/**
 * Represents a received push message.
 */
@AnyThread
public final class PushMessage
        implements PushMessageApi
{
    @NonNull
    @Contract("_ -> new")
    public static PushMessageApi build(@NonNull final Map<String, String> remoteMessage)
    {
        return new PushMessage(remoteMessage);
    }

    @NonNull private final String messageId;
    @NonNull private final String campaignInfo;
    @NonNull private final String title;
    @NonNull private final String message;
    @Nullable private final Uri link;
    @NonNull private final PushMessageGraphic icon;

    private PushMessage(@NonNull final Map<String, String> remoteMessage)
    {
        // The id comes from a random UUID, not from the payload, so building twice from the same
        // map gives two different message ids.
        messageId = UUID.randomUUID().toString();
        // Each payload key is read with an empty-string default, except the link, which has no
        // default and may stay null.
        campaignInfo = ObjectUtil.optString(remoteMessage.get("kochava"), "");
        title = ObjectUtil.optString(remoteMessage.get("title"), "");
        message = ObjectUtil.optString(remoteMessage.get("message"), "");
        link = ObjectUtil.optUri(remoteMessage.get("link"));
        icon = PushMessageGraphic.build(resolveIconId(remoteMessage));
    }

    /**
     * Prefers icon_id over icon_resource_id; for example {icon_id: " ", icon_resource_id:
     * "app_icon"} skips the blank icon_id and returns "app_icon", and with neither key present the
     * empty default is returned.
     */
    private String resolveIconId(@NonNull final Map<String, String> remoteMessage)
    {
        // Check for using the icon_id.
        final String iconId = ObjectUtil.optString(remoteMessage.get("icon_id"), "");
        if (!TextUtil.isNullOrBlank(iconId)) {
            return iconId;
        }

        // Finally return the icon_resource_id.
        return ObjectUtil.optString(remoteMessage.get("icon_resource_id"), "");
    }

    @NonNull
    @Contract(pure = true)
    @Override
    public String getMessageId() { return messageId; }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Contract(pure = true)
    @Override
    public String getCampaignInfo()
    {
        return campaignInfo;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Contract(pure = true)
    @Override
    public Bundle getNotificationBundle()
    {
        // A new Bundle is built on each call; the kochava_id entry ties a shown notification back
        // to this instance's generated message id.
        final Bundle bundle = new Bundle();
        bundle.putString("kochava", campaignInfo);
        bundle.putString("kochava_id", messageId);
        return bundle;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Contract(pure = true)
    @Override
    public String getTitle() { return title; }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Contract(pure = true)
    @Override
    public String getMessage() { return message; }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Contract(pure = true)
    @Override
    public Uri getLink() { return link; }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Contract(pure = true)
    @Override
    public PushMessageGraphicApi icon() { return icon; }
}
