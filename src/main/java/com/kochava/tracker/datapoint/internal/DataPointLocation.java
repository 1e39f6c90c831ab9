package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;

/**
 * The different locations we may find a data point.
 */
@AnyThread
public enum DataPointLocation
{
    /**
     * The data point is or is expected to be within the envelope.
     */
    Envelope,

    /**
     * The data point is or is expected to be within the data key.
     */
    Data
}
