/*
 * Lets a module report its name and a JSON description of itself, from any thread.
 */
package com.kochava.core.module.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObjectApi;

@AnyThread
public interface ModuleDetailsApi
{
	@NonNull String getName();

	@NonNull JsonObjectApi toJson();
}
