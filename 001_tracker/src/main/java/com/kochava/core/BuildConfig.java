package com.kochava.core;

/**
 * The build configuration.
 */
public final class BuildConfig
{
	public static final String LIBRARY_PACKAGE_NAME = "com.kochava.core";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final long SDK_BUILD_TIME_MILLIS = 1714577502787L;
	public static final String SDK_COMPANY = "KVA";
	public static final String SDK_DEPENDENCIES = "[]";
	public static final String SDK_MODULE_NAME = "KochavaCore";
	public static final String SDK_NAME = "AndroidCore";
	public static final String SDK_PERMISSIONS = "[]";
	public static final String SDK_VERSION = "5.4.0";
	public static final String SDK_VERSION_DECLARATION = "!SDK-VERSION-STRING!:com.kochava.core:core:release:5.4.0";
}
