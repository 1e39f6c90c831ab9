/*
 * Tracks recent send times in a sliding window and decides whether another send may go now or how
 * long to wait. configure sets the limit, status only checks, and attempt checks and then records.
 * All three prune first and are synchronized, so another thread cannot slip a check between
 * attempt's check and its recording.
 */
package com.kochava.core.ratelimit.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.util.internal.TimeUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * At most a number of sends within a sliding window; unlimited until configured.
 */
@AnyThread
public final class RateLimit implements RateLimitApi
{
	/**
	 * Oldest first; after each prune it holds at most attempts entries, all newer than now minus
	 * the window.
	 */
	@NonNull
	private final Deque<Long> sendTimes = new ArrayDeque<>();
	private int attempts = 0;
	private long windowMillis = 0;

	private RateLimit()
	{
	}

	@NonNull
	public static RateLimitApi build()
	{
		return new RateLimit();
	}

	@Override
	public synchronized void configure(final int attempts, final long windowMillis)
	{
		this.attempts = Math.max(0, attempts);
		this.windowMillis = Math.max(0, windowMillis);
		prune(TimeUtil.currentTimeMillis());
	}

	@Override
	public synchronized boolean isRateUnlimited()
	{
		return attempts <= 0;
	}

	@NonNull
	@Override
	public synchronized RateLimitAttemptApi attempt()
	{
		final RateLimitAttemptApi status = status();
		// Nothing is recorded while unlimited, so the deque stays empty in that state.
		if (!isRateUnlimited() && status.isAttemptAllowed()) {
			sendTimes.addLast(TimeUtil.currentTimeMillis());
		}
		return status;
	}

	@NonNull
	@Override
	public synchronized RateLimitAttemptApi status()
	{
		final long now = TimeUtil.currentTimeMillis();
		prune(now);
		if (isRateUnlimited() || sendTimes.size() < attempts) {
			return RateLimitAttempt.build(true, 0);
		}
		// Example: attempts 2, window 1000, sends at 100 and 400, now 600 gives not allowed with
		// delay 100 + 1000 - 600 = 500 ms.
		return RateLimitAttempt.build(false, Math.max(0, sendTimes.peekFirst() + windowMillis - now));
	}

	/**
	 * Drops the sends that left the window and all but the newest `attempts` ones.
	 */
	private void prune(final long now)
	{
		// With attempts 0 the size test empties the deque; with a window of 0 every send at or
		// before now is dropped.
		while (!sendTimes.isEmpty() && (sendTimes.size() > attempts || sendTimes.peekFirst() <= now - windowMillis)) {
			sendTimes.removeFirst();
		}
	}
}
