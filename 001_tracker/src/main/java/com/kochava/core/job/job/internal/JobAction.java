package com.kochava.core.job.job.internal;

import androidx.annotation.AnyThread;

/**
 * Why a job's action is being run.
 */
@AnyThread
public enum JobAction
{
	Start,
	ResumeAsync,
	ResumeAsyncTimeOut,
	ResumeDelay
}
