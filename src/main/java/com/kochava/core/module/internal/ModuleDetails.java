/*
 * Loads a class by name, reads three public static String fields by reflection and stores them as
 * a JSON object with name, version and permissions keys; toJson hands out copies, so callers
 * cannot change the stored object.
 */
package com.kochava.core.module.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonObjectApi;

/**
 * A module's name, version and permissions read from its BuildConfig class.
 */
@AnyThread
public final class ModuleDetails implements ModuleDetailsApi
{
	@NonNull
	private final String name;
	@NonNull
	private final JsonObjectApi json = JsonObject.build();

	private ModuleDetails(@NonNull final String name, @NonNull final String version, @NonNull final JsonArrayApi permissions)
	{
		this.name = name;
		json.setString("name", name);
		json.setString("version", version);
		json.setJsonArray("permissions", permissions);
	}

	/**
	 * @return Null when the class or its fields are absent.
	 */
	@Nullable
	public static ModuleDetailsApi build(@NonNull final String buildConfigClassName)
	{
		// Catching Throwable covers a missing class or field, a non-String value and reflection
		// errors, each giving null.
		try {
			final Class<?> buildConfig = Class.forName(buildConfigClassName);
			final String name = (String) buildConfig.getField("SDK_MODULE_NAME").get(null);
			final String version = (String) buildConfig.getField("SDK_VERSION").get(null);
			final String permissions = (String) buildConfig.getField("SDK_PERMISSIONS").get(null);
			// Permissions alone may be null: buildWithString then gives an empty array, as it does
			// for unparsable text.
			if (name == null || version == null) {
				return null;
			}
			return new ModuleDetails(name, version, JsonArray.buildWithString(permissions));
		} catch (Throwable e) {
			return null;
		}
	}

	@NonNull
	@Override
	public String getName()
	{
		return name;
	}

	@NonNull
	@Override
	public JsonObjectApi toJson()
	{
		return json.copy();
	}
}
