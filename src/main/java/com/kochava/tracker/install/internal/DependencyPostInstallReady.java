/*
 * Holds post-install work until this launch has its own init response and the install payload has
 * been sent. If that send was local, it keeps holding until the init response disables the SDK or
 * privacy settings deny Install payloads. The checks run in order, and the first one that fails
 * returns not met without a delay.
 */
package com.kochava.tracker.install.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.job.dependency.internal.DependencyConfig;
import com.kochava.core.job.dependency.internal.DependencyConfigApi;
import com.kochava.core.job.dependency.internal.DependencyResult;
import com.kochava.core.job.dependency.internal.DependencyResultApi;
import com.kochava.core.log.internal.ClassLoggerApi;
import com.kochava.tracker.job.internal.Dependency;
import com.kochava.tracker.job.internal.DependencyApi;
import com.kochava.tracker.job.internal.JobParams;
import com.kochava.tracker.job.internal.Jobs;
import com.kochava.tracker.log.internal.Logger;
import com.kochava.tracker.payload.internal.PayloadType;

/**
 * Will not proceed until init has been received this launch and install sent; if the install was sent locally,
 * also until install is denied or sdk disabled
 *
 */
@AnyThread
public final class DependencyPostInstallReady
        extends Dependency {
    @NonNull
    public static final String id = Jobs.DependencyPostInstallReady;
    private static final ClassLoggerApi classLogger = Logger.getInstance().buildClassLogger("Tracker", id);

    private DependencyPostInstallReady() {
        super(id, classLogger);
    }

    @NonNull
    public static DependencyApi build() {
        return new DependencyPostInstallReady();
    }

    /**
     * Starts not met, unlike the tracking waits, so dependents stay held until update passes every
     * check.
     */
    protected DependencyConfigApi initialize(@NonNull final JobParams jobParams) {
        return DependencyConfig.buildDefaultNotMet();
    }

    @NonNull
    @Override
    protected DependencyResultApi update(@NonNull final JobParams jobParams) {
        // An init response kept from an earlier launch does not count; only one received during
        // this launch lets the checks go on.
        if (!jobParams.profile.init().isReceivedThisLaunch()) {
            return DependencyResult.buildNotMet();
        }

        if (!jobParams.profile.install().isSent()) {
            return DependencyResult.buildNotMet();
        }

        // When both flags are false, a locally sent install keeps the result not met; either flag
        // being true falls through to met.
        if (jobParams.profile.install().isSentLocally()) {
            final boolean isSdkDisabled = jobParams.profile.init().getResponse().getGeneral().isSdkDisabled();
            final boolean isInstallInDenyList = jobParams.privacyProfileManager.getPayloadDenyList().contains(PayloadType.Install);
            if (!isSdkDisabled && !isInstallInDenyList) {
                return DependencyResult.buildNotMet();
            }
        }

        return DependencyResult.buildMet();
    }
}
