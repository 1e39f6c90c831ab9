/*
 * The met state a dependency starts with before any update.
 */
package com.kochava.core.job.dependency.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface DependencyConfigApi
{
	boolean isDefaultMet();
}
