/*
 * Why a job's action runs: start, async resume, async timeout, delay end.
 */
package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;

@AnyThread
public enum JobAction
{
	Start,
	ResumeAsync,
	ResumeAsyncTimeOut,
	ResumeDelay
}
