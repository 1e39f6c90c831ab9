/*
 * Gates install tracking on a cooldown measured from when the install payload was sent, using the
 * tracking wait from the init response. While backgrounded, the time check is skipped and the
 * result is met. initialize supplies a met starting state and update re-evaluates on each call.
 */
package com.kochava.tracker.install.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.core.util.internal.TimeUtil;
import com.kochava.tracker.job.internal.Dependency;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;

/**
 * If in background, always met.
 *
 */
@AnyThread
public final class DependencyInstallTrackingWait
        extends Dependency {
    @NonNull
    public static final String id = Jobs.DependencyInstallTrackingWait;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

    private DependencyInstallTrackingWait() {
        super(id, classLogger);
    }

    @NonNull
    public static DependencyApi build() {
        return new DependencyInstallTrackingWait();
    }

    /**
     * Default met, so dependents are not held before update has run.
     */
    protected DependencyConfigApi initialize(@NonNull final JobParams jobParams) {
        return DependencyConfig.buildDefaultMet();
    }

    @NonNull
    @Override
    protected DependencyResultApi update(@NonNull final JobParams jobParams) {
        if (jobParams.sessionManager.isStateBackgrounded()) {
            return DependencyResult.buildMet();
        }

        final long waitDurationMillis = jobParams.profile.init().getResponse().getNetworking().getTrackingWaitMillis();
        // Example: an install sent at 50000 with a 3000 ms wait gives readyAt 53000. At 51500 the
        // result is not met with a 1500 ms recheck, and from 53001 on it is met.
        final long readyAtMillis = jobParams.profile.install().getSentTimeMillis() + waitDurationMillis;
        final long currentTimeMillis = TimeUtil.currentTimeMillis();
        // A strict comparison means the exact ready instant still yields not met with a zero
        // delay.
        if (currentTimeMillis > readyAtMillis) {
            return DependencyResult.buildMet();
        } else {
            final long recheckMillis = readyAtMillis - currentTimeMillis;
            return DependencyResult.buildNotMetWithDelay(recheckMillis);
        }
    }
}
