package com.kochava.tracker;

public final class BuildConfig
{
	public static final String LIBRARY_PACKAGE_NAME = "com.kochava.tracker";
	public static final String BUILD_TYPE = "release";
	public static final boolean DEBUG = false;
	public static final long SDK_BUILD_TIME_MILLIS = 1714577502787L;
	public static final String SDK_COMPANY = "KVA";
	public static final String SDK_DEPENDENCIES = "[]";
	public static final String SDK_MODULE_NAME = "Tracker";
	public static final String SDK_NAME = "AndroidTracker";
	public static final String SDK_PERMISSIONS = "[{\"name\":\"Internet\",\"path\":\"android.permission.INTERNET\"}]";
	public static final String SDK_VERSION = "5.4.0";
	public static final String SDK_VERSION_DECLARATION = "!SDK-VERSION-STRING!:com.kochava.tracker:tracker:release:5.4.0";
}
