/*
 * Tests for null or whitespace-only text; trim drops characters up to U+0020, so a string of tabs
 * and newlines counts as blank.
 */
package com.kochava.core.util.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.Nullable;

@AnyThread
public final class TextUtil
{
	private TextUtil()
	{
	}

	public static boolean isNullOrBlank(@Nullable final String text)
	{
		return text == null || text.trim().isEmpty();
	}
}
