/*
 * Binds a sub module to a controller whose type the type parameter fixes.
 */
package com.kochava.tracker.modules.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

/**
 * Interface structure for sub modules.
 */
@AnyThread
public interface ModuleApi<T extends ModuleControllerApi>
{
	/**
	 * Null is accepted.
	 */
	void setController(@Nullable T controller);

	@Nullable T getController();
}
