/*
 * Holds a push message's graphic id and resolves it to an integer through a map supplied by the
 * caller. build wraps the id, and setIdMap must be called before getMappedId can return anything.
 * Both methods synchronize on the instance because the map is the only mutable state.
 */
package com.kochava.tracker.engagement.push.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.tracker.engagement.push.PushMessageGraphicApi;
import com.kochava.tracker.log.internal.Logger;

import java.util.Map;

import org.jetbrains.annotations.Contract;

@AnyThread
public final class PushMessageGraphic
        implements PushMessageGraphicApi
{
    private static final ClassLoggerApi logger = Logger.getInstance().buildClassLogger(
            "Engagement",
            "PushMessageGraphic"
    );

    @NonNull
    @Contract(value = "_ -> new", pure = true)
    public static PushMessageGraphic build(@NonNull final String graphicId)
    {
        return new PushMessageGraphic(graphicId);
    }

    @NonNull private final String graphicId;
    /**
     * Stays null until setIdMap succeeds, so getMappedId returns null before then.
     */
    @Nullable private Map<String, Integer> idMap = null;

    private PushMessageGraphic(@NonNull final String graphicId)
    {
        this.graphicId = graphicId;
    }

    @Contract(pure = true)
    @NonNull
    @Override
    public String getId() { return graphicId; }

    @Override
    public synchronized void setIdMap(@NonNull final Map<String, Integer> idMap)
    {
        // A null map is rejected with a warning and leaves any previously set map in place.
        if (idMap == null) {
            Logger.warnInvalidParameter(logger, "setIdMap", "idMap", null);
            return;
        }

        this.idMap = idMap;
    }

    @Nullable
    @Override
    public synchronized Integer getMappedId()
    {
        // If found, return the specified graphic.
        if (idMap != null && idMap.containsKey(graphicId)) {
            return idMap.get(graphicId);
        }

        // Return null if not found.
        return null;
    }
}
