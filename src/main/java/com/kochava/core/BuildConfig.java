package com.kochava.core;

/**
 * Only the fields ModuleDetails reads.
 */
public final class BuildConfig
{
	public static final String SDK_MODULE_NAME = "KochavaCore";
	public static final String SDK_PERMISSIONS = "[]";
	public static final String SDK_VERSION = "5.4.0";
}
