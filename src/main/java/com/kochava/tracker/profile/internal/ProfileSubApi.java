/*
 * Marker type shared by the profile parts; it declares no methods.
 */
package com.kochava.tracker.profile.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface ProfileSubApi
{
}
