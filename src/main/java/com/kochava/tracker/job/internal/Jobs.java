/*
 * Holds the string identifiers used for jobs, job groups, dependencies and event ordering, each
 * value spelled exactly as its field name. The first block of job identifiers is gathered into
 * PersistentJobs, a fixed-size list built from the field values when the class initializes. The
 * group identifiers, the later job identifiers and the dependency identifiers are not in that
 * list. The fields are static but not final, so the list keeps the strings it read at class
 * initialization even if a field is reassigned afterward.
 */
package com.kochava.tracker.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

/**
 * A common set of Job identifiers.
 */
@AnyThread
public final class Jobs
{
	/*
		These jobs are listed as persistent jobs.
	 */

	@NonNull
	public static String JobInit = "JobInit";
	@NonNull
	public static String JobInitCompleted = "JobInitCompleted";
	@NonNull
	public static String JobBackFillPayloads = "JobBackFillPayloads";
	@NonNull
	public static String JobGoogleReferrer = "JobGoogleReferrer";
	@NonNull
	public static String JobGoogleAdvertisingId = "JobGoogleAdvertisingId";
	/**
	 * Each identifier in this block appears exactly once in PersistentJobs, in the same order as
	 * declared here, so the list can be checked field by field against this block.
	 */
	@NonNull
	public static String JobSamsungCloudAdvertisingId = "JobSamsungCloudAdvertisingId";
	@NonNull
	public static String JobGoogleAppSetId = "JobGoogleAppSetId";
	@NonNull
	public static String JobAmazonAdvertisingId = "JobAmazonAdvertisingId";
	@NonNull
	public static String JobHuaweiReferrer = "JobHuaweiReferrer";
	@NonNull
	public static String JobHuaweiAdvertisingId = "JobHuaweiAdvertisingId";
	@NonNull
	public static String JobSamsungReferrer = "JobSamsungReferrer";
	@NonNull
	public static String JobMetaAttributionId = "JobMetaAttributionId";
	@NonNull
	public static String JobMetaReferrer = "JobMetaReferrer";
	@NonNull
	public static String JobInstall = "JobInstall";
	/**
	 * Install and update identifiers belong to the persistent block as well, so a PersistentJobs
	 * membership check reports true for them.
	 */
	@NonNull
	public static String JobUpdateInstall = "JobUpdateInstall";
	@NonNull
	public static String JobUpdatePush = "JobUpdatePush";
	@NonNull
	public static String JobPayloadQueueClicks = "JobPayloadQueueClicks";
	@NonNull
	public static String JobPayloadQueueUpdates = "JobPayloadQueueUpdates";
	@NonNull
	public static String JobPayloadQueueTokens = "JobPayloadQueueTokens";
	@NonNull
	public static String JobPayloadQueueIdentityLinks = "JobPayloadQueueIdentityLinks";
	@NonNull
	public static String JobPayloadQueueSessions = "JobPayloadQueueSessions";
	/**
	 * This is the last persistent identifier. A new persistent job needs a field here and an entry
	 * in PersistentJobs, because the list comes from Arrays.asList, is fixed-size, and throws on
	 * add.
	 */
	@NonNull
	public static String JobPayloadQueueEvents = "JobPayloadQueueEvents";

	/**
	 * A List of job identifiers that are persistent.
	 */
	@NonNull
	public static List<String> PersistentJobs = Arrays.asList(
		JobInit,
		JobInitCompleted,
		JobBackFillPayloads,
		JobGoogleReferrer,
		JobGoogleAdvertisingId,
		JobSamsungCloudAdvertisingId,
		JobGoogleAppSetId,
		JobAmazonAdvertisingId,
		JobHuaweiReferrer,
		JobHuaweiAdvertisingId,
		JobSamsungReferrer,
		JobMetaAttributionId,
		JobMetaReferrer,
		JobInstall,
		JobUpdateInstall,
		JobUpdatePush,
		JobPayloadQueueClicks,
		JobPayloadQueueUpdates,
		JobPayloadQueueTokens,
		JobPayloadQueueIdentityLinks,
		JobPayloadQueueSessions,
		JobPayloadQueueEvents
	);

	/*
		Job group identifiers.
	 */
	@NonNull
	public static String JobGroupPublicApiPriority = "JobGroupPublicApiPriority";
	/**
	 * Group identifiers are left out of PersistentJobs, so a contains check against that list
	 * reports false for every group.
	 */
	@NonNull
	public static String JobGroupPublicApiSetters = "JobGroupPublicApiSetters";

	@NonNull
	public static String JobGroupSleep = "JobGroupSleep";

	@NonNull
	public static String JobGroupAsyncDatapointsGathered = "JobGroupAsyncDatapointsGathered";

	/**
	 * Every value in this class is a distinct string, so a group identifier never equals a job,
	 * dependency or order identifier.
	 */
	@NonNull
	public static String JobGroupPayloadQueueBase = "JobGroupPayloadQueueBase";

	/**
	 * The job identifiers from here on are declared after PersistentJobs and are absent from it,
	 * unlike the first block of job names.
	 */
	@NonNull
	public static String JobExecuteAdvancedInstruction = "JobExecuteAdvancedInstruction";
	@NonNull
	public static String JobRegisterDeeplinksAugmentation = "JobRegisterDeeplinksAugmentation";
	@NonNull
	public static String JobRegisterDeeplinkWrapperDomain = "JobRegisterDeeplinkWrapperDomain";
	@NonNull
	public static String JobRegisterCustomIdentifier = "JobRegisterCustomIdentifier";
	@NonNull
	public static String JobRegisterCustomValue = "JobRegisterCustomValue";
	@NonNull
	public static String JobRegisterIdentityLink = "JobRegisterIdentityLink";
	@NonNull
	public static String JobSetAppLimitAdTracking = "JobSetAppLimitAdTracking";
	@NonNull
	public static String JobSetConsentState = "JobSetConsentState";
	/**
	 * The privacy, attribution and device ID jobs sit outside the persistent list, even though
	 * JobInstall and the advertising ID jobs are inside it.
	 */
	@NonNull
	public static String JobUpdatePrivacyProfile = "JobUpdatePrivacyProfile";
	@NonNull
	public static String JobRetrieveInstallAttribution = "JobRetrieveInstallAttribution";
	@NonNull
	public static String JobRetrieveDeviceId = "JobRetrieveDeviceId";
	@NonNull
	public static String JobProcessDeferredDeeplink = "JobProcessDeferredDeeplink";
	@NonNull
	public static String JobProcessStandardDeeplink = "JobProcessStandardDeeplink";
	@NonNull
	public static String JobProcessPushOpen = "JobProcessPushOpen";
	@NonNull
	public static String JobSetPushState = "JobSetPushState";
	@NonNull
	public static String JobBuildEvent = "JobBuildEvent";
	@NonNull
	public static String JobRegisterDefaultEventParameter = "JobRegisterDefaultEventParameter";

	/*
		Dependency identifiers.
	 */
	@NonNull
	public static String DependencyHostSleep = "DependencyHostSleep";
	/**
	 * Dependency identifiers, like the group identifiers and the later job identifiers, stay
	 * outside PersistentJobs.
	 */
	@NonNull
	public static String DependencyPrivacyProfileSleep = "DependencyPrivacyProfileSleep";
	@NonNull
	public static String DependencyAttributionWait = "DependencyAttributionWait";
	@NonNull
	public static String DependencyPostInstallReady = "DependencyPostInstallReady";
	@NonNull
	public static String DependencyInstantAppDeeplinkProcessed = "DependencyInstantAppDeeplinkProcessed";
	@NonNull
	public static String DependencyRateLimit = "DependencyRateLimit";
	@NonNull
	public static String DependencyInstallTrackingWait = "DependencyInstallTrackingWait";
	@NonNull
	public static String DependencyClickTrackingWait = "DependencyClickTrackingWait";
	@NonNull
	public static String DependencyIdentityLinkTrackingWait = "DependencyIdentityLinkTrackingWait";

	/**
	 * Order ID for events.
	 */
	@NonNull
	public static String OrderIdEvents = "OrderIdEvents";
}
