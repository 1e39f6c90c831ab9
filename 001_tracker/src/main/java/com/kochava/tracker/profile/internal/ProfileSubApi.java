package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;

/**
 * A part of the profile.
 */
@AnyThread
public interface ProfileSubApi
{
}
