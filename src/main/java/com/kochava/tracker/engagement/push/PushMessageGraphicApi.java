package com.kochava.tracker.engagement.push;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A graphic of a push message, named by id.
 */
@AnyThread
public interface PushMessageGraphicApi
{
    /**
     * The id as received, and the key looked up in the map given to setIdMap.
     */
    @NonNull String getId();

    /**
     * @param idMap Maps graphic ids to resource ids.
     */
    void setIdMap(@NonNull Map<String, Integer> idMap);

    /**
     * @return The resource id mapped to this graphic's id, or null.
     */
    @Nullable Integer getMappedId();
}
