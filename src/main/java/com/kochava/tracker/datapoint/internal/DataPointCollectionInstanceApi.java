/*
 * Adds to DataPointCollectionApi a setter for each collected value, plus an append and a clear
 * method for deeplinks augmentation entries. Every parameter is marked nullable except the long
 * start count and the augmentation key.
 */
package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArrayApi;
import com.kochava.core.json.internal.JsonObjectApi;
import com.kochava.tracker.deeplinks.internal.InstantAppDeeplinkApi;
import com.kochava.tracker.init.internal.InitResponseDeeplinksDeferredPrefetchApi;
import com.kochava.tracker.install.internal.LastInstallApi;

/**
 * The data point collection concrete instance.
 */
@AnyThread
public interface DataPointCollectionInstanceApi
        extends
        DataPointCollectionApi
{
    void setAppGuid(@Nullable String value);

    void setPartnerName(@Nullable String value);

    void setDeviceId(@Nullable String value);

    void setSdkVersion(@Nullable String value);

    void setSdkProtocol(@Nullable String value);

    void setSdkCapabilities(@Nullable String value);

    void setInstanceId(@Nullable String value);

    /**
     * The parameter is a primitive long, so unlike the other setters it cannot express an absent
     * value through null.
     */
    void setStartCount(long value);

    void setIdentityLink(@Nullable JsonObjectApi value);

    void setPushToken(@Nullable String value);

    void setLastInstall(@Nullable LastInstallApi value);

    void setPlatform(@Nullable String value);

    void setInstantAppDeeplinks(@Nullable InstantAppDeeplinkApi value);

    void setInitToken(@Nullable String value);

    void setModules(@Nullable JsonArrayApi value);

    /**
     * The key is marked non-null while the value may be null; clearDeeplinksAugmentation below is
     * its counterpart in this interface.
     */
    void appendDeeplinksAugmentation(@NonNull String key, @Nullable String value);

    void clearDeeplinksAugmentation();

    void setDeeplinksDeferredPrefetch(@Nullable InitResponseDeeplinksDeferredPrefetchApi value);

    void setCustomValues(@Nullable JsonObjectApi value);
}
