/*
 * Collects per-application data points on Android by listing installed apps, building a
 * uid-to-package-name map, and comparing it with the map kept from the previous run.
 * configureCollection must run first: it fetches the shared AppObservable and fills the
 * time-series, metadata, run-once and out-of-band collector lists. On each tick,
 * scheduleCollection decides whether a run is due and to which upload locations. runCollection
 * then runs the run-once collectors when the package set changed, metadata collectors for new
 * packages, and time-series collectors for every mapped uid. Before each call(), it passes the
 * current uid and package name through each collector's mTempAsInt and mTempAsString fields.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Pair;
import android.util.SparseArray;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.app.AppDataPointNameMapper;
import com.honeywell.tools.ssclient.opintel.datapoints.app.AppObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.app.IAppConstants;
import com.honeywell.tools.ssclient.opintel.helpers.TimestampHelpers;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class AppCollector
    extends DataPointsCollectorBase
    implements IAppConstants
{
    private static final boolean DBG = false;

    private final PackageManager mPackageManager;
    private AppObservable        mAppObservable;

    /**
     * Single-interval form. Both constructors create the run-once list and the uid map, because
     * those final fields are declared here rather than in the base class.
     */
    public AppCollector(
        Context context,
        boolean collectAsDelta,
        long collectInterval,
        boolean uploadEnabled)
    {
        super(context, collectAsDelta, collectInterval, uploadEnabled);
        mPackageManager = context.getPackageManager();
        mRunOnceClasses = new ArrayList<>();
        mAppUidsToPackageNameMap = new SparseArray<>();
    }

    /**
     * Per-location form, where collectIntervals holds one interval per upload location, indexed by
     * each location's getIndex().
     */
    public AppCollector(
        Context context,
        boolean collectAsDelta,
        long[] collectIntervals,
        boolean uploadEnabled)
    {
        super(context, collectAsDelta, collectIntervals, uploadEnabled);
        mPackageManager = context.getPackageManager();
        mRunOnceClasses = new ArrayList<>();
        mAppUidsToPackageNameMap = new SparseArray<>();
    }

    /**
     * Maps an XML time-series name to its collector; any unknown name gets a NoOp, so a misspelled
     * entry collects nothing instead of failing.
     */
    @Override
    protected CollectionClass makeCollectionClass(String dataPointName)
    {
        switch (dataPointName)
        {
            case "Application[x].VersionCode" :
                return new GetVersionCode();
            case "Application[x].VersionName" :
                return new GetVersionName();
            case "Application[x].Network.Sent" :
                return new GetNetworkSent();
            case "Application[x].Network.Received" :
                return new GetNetworkReceived();
            case "Application[x].CPU.ForeGround" :
                return new GetCPUForeground();
            case "Application[x].CPU.Total" :
                return new GetCPUTotal();
            case "Application[x].Memory.External" :
                return new GetAppDataSize();
            case "Application[x].Memory.Storage" :
                return new GetAppAppSize();
            case "Application[x].AppUsageTime" :
                return new GetAppUsageTime();
            case "Application[x].BatteryUsage":
                return new GetAppBatteryUsage();
            default :
                return new NoOp();
        }
    }

    /**
     * Same mapping for metadata names. Application.Count is the only one without an [x] index,
     * because it describes the whole device rather than one app.
     */
    @Override
    protected CollectionClass makeMetadataClass(String metaDataName)
    {
        switch (metaDataName)
        {
            case "Application[x].ID" :
                return new GetId();
            case "Application[x].Tag" :
                return new GetTag();
            case "Application[x].Label" :
                return new GetLabel();
            case "Application.Count" :
                return new GetCount();
            case "Application[x].MinSdk" :
                return new GetMinSdk();
            case "Application[x].TargetSdk" :
                return new GetTargetSdk();
            case "Application[x].PackageName" :
                return new GetPackageName();
            case "Application[x].InstallLocation" :
                return new GetInstallLocation();
            default :
                return new NoOp();
        }
    }
    
    @Override
    public int runCollection()
    {
        // scheduleCollection sets the job count to zero when nothing is due, so this skips the
        // package query entirely on idle ticks.
        if (mScheduledJobsCount == 0)
        {
            return 0;
        }
        List<ApplicationInfo> apps = mPackageManager.getInstalledApplications(0);
        // An empty or null list returns before the stored map is touched, so the next non-empty
        // run is still compared against the last good snapshot.
        if (apps == null || apps.size() == 0)
        {
            return 0;
        }

        SparseArray<String> currentAppUidsToPackageNameMap = new SparseArray<>();
        // uid 0 and the system uid are seeded with fixed names, so every package sharing the
        // system uid reports under one name and root processes get their own entry.
        currentAppUidsToPackageNameMap.put(0, "com.android.root");
        currentAppUidsToPackageNameMap.put(android.os.Process.SYSTEM_UID, SYSTEM_APP_PACKAGE_NAME);

        for (ApplicationInfo applicationInfo : apps)
        {
            // skip uids already added
            if (applicationInfo.uid == android.os.Process.SYSTEM_UID ||
                (!currentAppUidsToPackageNameMap.get(applicationInfo.uid, "").equals("")))
            {
                continue;
            }

            currentAppUidsToPackageNameMap.put(applicationInfo.uid, applicationInfo.packageName);
        }
        // Unconditionally written after the loop, so this app's own uid always maps to its own
        // package name, even if another package sharing the uid was listed first.
        currentAppUidsToPackageNameMap.put(android.os.Process.myUid(), mContext.getPackageName());

        // find out what uids and package names are new to report and run metadata
        SparseArray<String> newPackages = new SparseArray<>();
        // Newness is judged by package name, not uid: a package that reappears under a different
        // uid is not new, but it is stored under its current uid when the map is rebuilt. On the
        // first run the stored map is empty, so every entry counts as new.
        for (int i = 0; i < currentAppUidsToPackageNameMap.size(); i++)
        {
            boolean found = false;
            String currentPackageName = currentAppUidsToPackageNameMap.valueAt(i);
            for (int j = 0; j < mAppUidsToPackageNameMap.size(); j++)
            {
                if (currentPackageName.equals(mAppUidsToPackageNameMap.valueAt(j)))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                newPackages.put(currentAppUidsToPackageNameMap.keyAt(i), currentAppUidsToPackageNameMap.valueAt(i));
            }
        }

        // Mirror of the loop above: any stored package name absent from the current snapshot
        // counts as removed. Only the count of removals matters below.
        SparseArray<String> removedPackages = new SparseArray<>();
        for (int i = 0; i < mAppUidsToPackageNameMap.size(); i++)
        {
            boolean found = false;
            String currentPackageName = mAppUidsToPackageNameMap.valueAt(i);
            for (int j = 0; j < currentAppUidsToPackageNameMap.size(); j++)
            {
                if (currentPackageName.equals(currentAppUidsToPackageNameMap.valueAt(j)))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                removedPackages.put(mAppUidsToPackageNameMap.keyAt(i), mAppUidsToPackageNameMap.valueAt(i));
            }
        }

        // force the observer to update list
        mAppObservable.setForce(true);

        // if any packages were added or removed, run the run-once collectors
        boolean changed = (newPackages.size() > 0) || (removedPackages.size() > 0);
        // update the uid map to point to the current packages
        mAppUidsToPackageNameMap.clear();
        // The stored map is replaced before any collector runs, so the run-once collectors below
        // see the current size, and the time-series loop walks the current uids.
        for (int j = 0; j < currentAppUidsToPackageNameMap.size(); j++)
        {
            mAppUidsToPackageNameMap.put(currentAppUidsToPackageNameMap.keyAt(j), currentAppUidsToPackageNameMap.valueAt(j));
        }

        if (changed)
        {
            try
            {
                for (CollectionClass c : mRunOnceClasses)
                {
                    if (!c.isUnsupported() && !c.isEvicted())
                    {
                        // The count handed to the run-once collectors includes the two seeded
                        // entries. For example, 40 distinct app uids plus root and system give 42,
                        // and this app's uid adds nothing if it was already among the 40.
                        c.mTempAsInt = mAppUidsToPackageNameMap.size();
                        c.call();
                    }
                }
            }
            catch (Exception e)
            {
                // One try spans the whole run-once loop, so an exception logs and skips the
                // remaining run-once collectors for this run.
                Timber.e(e);
            }
        }

        // run the metadata collectors for new packages
        for (int i = 0; i < newPackages.size(); i++)
        {
            // The try sits inside the per-package loop, so a failing metadata collector only cuts
            // short the remaining collectors for that one package; the next package still runs.
            try
            {
                for (CollectionClass c : mMetadataClasses)
                {
                    if (!c.isUnsupported() && !c.isEvicted())
                    {
                        // Metadata collectors read the uid from mTempAsInt and the package name
                        // from mTempAsString; both must be set before every call().
                        c.mTempAsInt = newPackages.keyAt(i);
                        c.mTempAsString = newPackages.valueAt(i);
                        c.call();
                    }
                }
            }
            catch (Exception e)
            {
                Timber.e(e);
            }
        }

        // Counts one per collector per package that returns Success. For example, 3 active
        // collectors over 42 uids, all succeeding, give 126. Collectors that are skipped or return
        // another JobResult add nothing.
        int successes = 0;

        for (int i = 0; i < mAppUidsToPackageNameMap.size(); ++i)
        {
            try
            {
                for (CollectionClass c : mCollectionClasses)
                {
                    if (!c.isUnsupported() && !c.isEvicted())
                    {
                        c.mTempAsInt = mAppUidsToPackageNameMap.keyAt(i);
                        c.mTempAsString = mAppUidsToPackageNameMap.valueAt(i);
                        if (c.call() == JobResult.Success)
                        {
                            successes++;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Timber.e(e);
            }
        }

        return successes;
    }

    /**
     * A run is due when the counter is a multiple of interval/MIN_INTERVAL, or when more than one
     * interval of wall time has passed since mPreviousUnixTime. For example, if interval is 6
     * times MIN_INTERVAL, counters 0, 6, 12 fire. A ratio that truncates to 0 never fires, which
     * also avoids a modulo by zero.
     */
    private boolean scheduleCollectionInner(
        long intervalCounter,
        long interval)
    {
        if ((int) (interval / JobRequest.MIN_INTERVAL) == 0)
        {
            return false;
        }

        return ((System.currentTimeMillis() - mPreviousUnixTime) > interval) || (intervalCounter % (int) (interval / JobRequest.MIN_INTERVAL) == 0);
    }

    @Override
    public int scheduleCollection(long intervalCounter)
    {
        // Out-of-band collectors are started on every tick, whether or not the regular collection
        // below turns out to be due.
        oobCollectorStart();

        // Long.MIN_VALUE in mInterval selects per-location mode: each upload location is checked
        // against its own interval, and the due ones are ORed into the mUploadTo bitmask.
        if (mInterval == Long.MIN_VALUE)
        {
            mUploadTo = 0;
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()]))
            {
                mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
            }
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()]))
            {
                mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
            }
            if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()]))
            {
                mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
            }
            
            // When no location is due, the time is recorded and the job count is zeroed;
            // runCollection then returns 0 without querying packages.
            if (mUploadTo == 0)
            {
                mPreviousUnixTime = System.currentTimeMillis();
                mScheduledJobsCount = 0;
                return 0;
            }
            // With uploads disabled, the bitmask of due locations is replaced by the database
            // location alone; the due check above still decides whether anything runs.
            if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();

            return scheduleCollection();
        }
        else
        {
            // Single-interval mode uses the same due test with one interval and leaves mUploadTo
            // as configureCollection set it.
            if (scheduleCollectionInner(intervalCounter, mInterval))
            {
                return scheduleCollection();
            }

            mPreviousUnixTime = System.currentTimeMillis();
            mScheduledJobsCount = 0;
            return 0;
        }
    }

    /**
     * Only the offline watermark is refreshed here; collector lists and upload locations stay as
     * configureCollection built them.
     */
    @Override
    public void updateCollection()
    {
        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
    }

    @Override
    public int configureCollection(
        List<String> timeSeriesIntel,
        List<String> metadataIntel)
    {
        // runCollection dereferences mAppObservable without a null check, so this call must come
        // before any collection run.
        mAppObservable = AppObservable.get(mContext);

        // A Long.MIN_VALUE first interval means per-location intervals, and the starting upload
        // locations are taken from the settings; the disabled-upload check below overrides this.
        if (mIntervals[0] == Long.MIN_VALUE)
        {
            mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
        }

        if (!mUploadEnabled)
        {
            mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
        }

        mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();

        // allocate the collection classes based on the xml
        mCollectionClasses.clear();

        int unsupportedTimeSeries = 0;
        for (String dataPoint : timeSeriesIntel)
        {
            boolean unsupported = false;
            // Names listed as out-of-band are not added as regular collectors here; they are
            // counted and registered once each in the loop further down.
            for (String time_series : APP_OOB_TIME_SERIES)
            {
                if (dataPoint.equals(time_series))
                {
                    unsupported = true;
                    break;
                }
            }

            if (unsupported)
            {
                unsupportedTimeSeries++;
                continue;
            }

            // Stored rows for each configured name are pruned through its SQL form before the
            // collector is added.
            pruneDB(AppDataPointNameMapper.xmlDataPointNameToSQLQueryDataPointName(dataPoint));
            mCollectionClasses.add(makeCollectionClass(dataPoint));
        }

        for (String dataPoint : metadataIntel)
        {
            // add metadata that need to run once
            if (dataPoint.equals("Application.Count"))
            {
                mRunOnceClasses.add(makeMetadataClass(dataPoint));
            }
            else
            {
                pruneDB(AppDataPointNameMapper.xmlDataPointNameToSQLQueryDataPointName(dataPoint));
                mMetadataClasses.add(makeMetadataClass(dataPoint));
            }
        }

        // Reserved metadata is always added on top of whatever the XML requested, so a name that
        // appears in both lists gets two collectors.
        for (String id : APP_RESERVED_COLLECTION_METADATA)
        {
            pruneDB(AppDataPointNameMapper.xmlDataPointNameToSQLQueryDataPointName(id));
            mMetadataClasses.add(makeMetadataClass(id));
        }

        for (String s : APP_OOB_TIME_SERIES)
        {
            pruneDB(AppDataPointNameMapper.xmlDataPointNameToSQLQueryDataPointName(s));
            CollectionClass oob = makeCollectionClass(s);
            // Out-of-band collectors get their own periods: fifteen minutes for names containing
            // BatteryUsage, two minutes for all others.
            if (s.contains("BatteryUsage"))
            {
                addOOBCollector(new CollectionClassOuter(TimeUnit.MINUTES.toMillis(15), oob));
            }
            else
            {
                addOOBCollector(new CollectionClassOuter(TimeUnit.MINUTES.toMillis(2), oob));
            }
        }

        // Requested out-of-band names are counted with the regular collectors. For example, 5
        // requested names, 2 of them out-of-band, give 3 collectors plus 2, which is 5.
        return mCollectionClasses.size() + unsupportedTimeSeries;
    }

    private static final String SYSTEM_APP_PACKAGE_NAME = "com.android.system";

    /**
     * Metadata collectors that run once per package-set change rather than once per package; they
     * receive the map size instead of a uid.
     */
    private final List<CollectionClass> mRunOnceClasses;
    // mapping will allow assignment of package names to uids and vice versa
    private final SparseArray<String> mAppUidsToPackageNameMap;

    /**
     * Builds a slash-separated tag from the uid and substrings of the package name. It starts with
     * "Application", or "System" for the system uid, so the builder is never empty and every later
     * tag is preceded by "/". For example, the system uid with a name containing "diagnostic"
     * yields "System/Diagnostic".
     */
    private class GetTag
        extends CollectionClass
    {
        String mValue;

        GetTag()
        {
            super("Application[%s].Tag");
            mValue = "";
        }

        @Override
        public JobResult call()
        {
            StringBuilder sb = new StringBuilder();
            if (mTempAsInt != android.os.Process.SYSTEM_UID)
            {
                sb.append("Application");
            }
            else
            {
                sb.append("System");
            }

            // Lowercasing with a fixed English locale keeps substring matching independent of the
            // device locale.
            String packageName = mTempAsString.toLowerCase(Locale.ENGLISH);
            if (packageName.contains("diagnostic"))
            {
                if (sb.length() > 0)
                {
                    sb.append("/");
                }
                sb.append("Diagnostic");
            }

            if (packageName.contains("google"))
            {
                if (sb.length() > 0)
                {
                    sb.append("/");
                }
                sb.append("Google");
            }

            if (packageName.contains("honeywell"))
            {
                if (sb.length() > 0)
                {
                    sb.append("/");
                }
                sb.append("Honeywell");
            }

            final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
            // The base-class update receives the previous tag and the new one, and its return is
            // kept in mValue for the next call.
            mValue = update(dataPointName, "Good", mValue, sb.toString());

            return JobResult.Success;
        }
    }

    private class GetPackageName
        extends CollectionClass
    {
        String mValue;

        GetPackageName()
        {
            super("Application[%s].PackageName");
            mValue = "";
        }

        @Override
        public JobResult call()
        {
            final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
            // Unlike the other collectors, this passes the current package name as both the
            // previous and the new value, so mValue plays no part in the call.
            mValue = update(dataPointName, "Good", mTempAsString, mTempAsString);
            return JobResult.Success;
        }
    }

    private class GetId
        extends CollectionClass
    {
        int mValue;

        GetId()
        {
            super("Application[%s].ID");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
            final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
            // The uid is passed as both the previous and the new value, the same way
            // GetPackageName passes the name.
            mValue = update(dataPointName, "Good", mTempAsInt, mTempAsInt);
            return JobResult.Success;
        }
    }

    private class GetCount
        extends CollectionClass
    {
        long mValue;

        GetCount()
        {
            super("Application.Count");
            mValue = 0L;
        }

        @Override
        public JobResult call()
        {
            // The name has no [x] placeholder, so it is used without formatting, and mTempAsInt
            // holds the map size set by runCollection, not a uid.
            mValue = update(mDataPointName, "Good", mValue, mTempAsInt);
            return JobResult.Success;
        }
    }

    private class GetVersionName
        extends CollectionClass
    {
        String mValue;

        GetVersionName()
        {
            super("Application[%s].VersionName");
            mValue = "";
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<String> result = mAppObservable.getVersionName(mContext, mTempAsInt);
            // updateState turns the observable's Result into a JobResult; anything other than
            // Success is returned unchanged and is not counted as a success by runCollection.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetVersionCode
        extends CollectionClass
    {
        int mValue;

        GetVersionCode()
        {
            super("Application[%s].VersionCode");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Integer> result = mAppObservable.getVersionCode(mContext, mTempAsInt);
            // Same flow as GetVersionName, with an integer value looked up by uid.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetMinSdk
        extends CollectionClass
    {
        int mValue;

        GetMinSdk()
        {
            super("Application[%s].MinSdk");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Integer> result = mAppObservable.getMinSdk(mContext, mTempAsInt);
            // Same flow as GetVersionName, reading the minimum SDK by uid.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetTargetSdk
        extends CollectionClass
    {
        int mValue;

        GetTargetSdk()
        {
            super("Application[%s].TargetSdk");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Integer> result = mAppObservable.getTargetSdk(mContext, mTempAsInt);
            // Same flow as GetVersionName, reading the target SDK by uid.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetInstallLocation
        extends CollectionClass
    {
        int mValue;

        GetInstallLocation()
        {
            super("Application[%s].InstallLocation");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Integer> result = mAppObservable.getInstalledLocation(mContext, mTempAsInt);
            // Same flow as GetVersionName, reading the install location by uid.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetLabel
        extends CollectionClass
    {
        String mValue;

        GetLabel()
        {
            super("Application[%s].Label");
            mValue = "";
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<String> result = mAppObservable.getLabel(mContext, mTempAsInt);
            // Same flow as GetVersionName, reading the label by uid.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetNetworkSent
        extends CollectionClass
    {
        long mValue;

        GetNetworkSent()
        {
            super("Application[%s].Network.Sent");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Long> result = mAppObservable.getNetworkSent(mContext, mTempAsInt);
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }

            // only log non-zero values
            if (result.getValue() > 0)
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetNetworkReceived
        extends CollectionClass
    {
        long mValue;

        GetNetworkReceived()
        {
            super("Application[%s].Network.Received");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Long> result = mAppObservable.getNetworkReceived(mContext, mTempAsInt);
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }

            // only log non-zero values
            if (result.getValue() > 0)
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetCPUForeground
        extends CollectionClass
    {
        long mValue;

        GetCPUForeground()
        {
            super("Application[%s].CPU.ForeGround");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Long> result = mAppObservable.getCPUForeground(mContext, mTempAsInt);
            // Same flow as GetVersionName, with a long value for foreground CPU.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    private class GetCPUTotal
        extends CollectionClass
    {
        long mValue;

        GetCPUTotal()
        {
            super("Application[%s].CPU.Total");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
        /* extract results */
            Result<Long> result = mAppObservable.getCPUtotal(mContext, mTempAsInt);
            // Same flow as GetVersionName, with a long value for total CPU.
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            //if we got a valid current value
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }

            return JobResult.Success;
        }
    }

    /**
     * Ignores the per-uid context and writes one timestamped row per app from the observable's
     * usage map. Entries whose name contains the launcher package string are skipped in both
     * passes.
     */
    private class GetAppUsageTime
        extends CollectionClass
    {

        GetAppUsageTime()
        {
            super("Application[%s].AppUsageTime");
        }

        @Override
        public JobResult call()
        {
            /* extract results */
            Result<SparseArray<Pair<String, Long>>> result = mAppObservable.getAppUsageTime();
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }

            // One timestamp is taken up front, so every row written by this call shares it.
            String timestamp = TimestampHelpers.getTimestampWithUTCOffset();
            SparseArray<Pair<String, Long>> value = result.getValue();
            long totalUsageTime = 0;
            // The MIN_VALUE and -1 starting values let the first counted entry become the highest.
            // The strict comparison keeps the earliest index on ties, and if every entry is
            // skipped the index stays -1 and matches no entry.
            long highestUsageTime = Long.MIN_VALUE;
            int highestUsageTimeIndex = -1;

            for (int i = 0; i < value.size(); i++)
            {
                if (!value.valueAt(i).first.contains("com.android.launcher3"))
                {
                    long usage = value.valueAt(i).second;
                    totalUsageTime += usage;

                    if (usage > highestUsageTime)
                    {
                        highestUsageTime = usage;
                        highestUsageTimeIndex = i;
                    }
                }
            }

            Timber.d("totalUsageTime %s highestUsageTime %s highestIndex %s" , totalUsageTime, highestUsageTime, highestUsageTimeIndex);

            // Usage above two minutes in total is taken entirely from the highest entry. For
            // example, 90 s and 60 s total 150 s, an excess of 30 s, so the 90 becomes 60 and 120
            // s is written in total.
            if (totalUsageTime > TimeUnit.MINUTES.toMillis(2))
            {
                long extraTime =  totalUsageTime - TimeUnit.MINUTES.toMillis(2);
                highestUsageTime -= extraTime;

                Timber.d("highestUsageTime %s extraTime %s " , highestUsageTime, extraTime);
            }

            for (int i = 0; i < value.size(); i++)
            {
                String appName = value.valueAt(i).first;

                if (appName.contains("com.android.launcher3"))
                {
                    continue;
                }
                long usage = value.valueAt(i).second;

                if (usage > 0)
                {
                    // Only the highest entry is replaced by its reduced value. If the excess
                    // exceeded it, the result is zero or below and that entry is skipped: for
                    // example, 70 s three times totals 210 s, the excess is 90 s, and the first
                    // entry drops to -20.
                    usage = (i == highestUsageTimeIndex) ? highestUsageTime : usage;

                    if (usage <= 0)
                    {
                        Timber.d("value is equal or less then 0");
                        continue;
                    }
                    
                    final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, appName);
                    // The row is named from the map entry's app name, not from mTempAsString, and
                    // is written through the time-keyed usage path rather than update.
                    updateAppUsageDataTimeDB(dataPointName, "Good", usage, timestamp);
                }
            }
            return JobResult.Success;
        }
    }
    
    private class GetAppDataSize
        extends CollectionClass
    {
        /**
         * Left at Java's default of 0 because the constructor does not set it; the first update
         * sees 0 as the previous value.
         */
        long mValue;
        
        GetAppDataSize()
        {
            super("Application[%s].Memory.External");
        }
        
        @Override
        public JobResult call()
        {
            // Same flow as GetVersionName, reading the data size by uid.
            Result<Long> result = mAppObservable.getDataSize(mContext, mTempAsInt);
            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success)
            {
                return jobResult;
            }
            
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }
            
            return JobResult.Success;
        }
    }
    
    private class GetAppAppSize
        extends CollectionClass
    {
        long mValue;
        
        GetAppAppSize()
        {
            super("Application[%s].Memory.Storage");
        }
        
        @Override
        public JobResult call()
        {
            // Same flow as GetAppDataSize, reading the application size by uid.
            Result<Long> result = mAppObservable.getAppSize(mContext, mTempAsInt);
            JobResult jobResult = updateState(result);
            if (jobResult != JobResult.Success)
            {
                return jobResult;
            }
            
            if (!result.isCurrentNotAvailable())
            {
                final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, mTempAsString);
                mValue = update(dataPointName, "Good", mValue, result.getValue());
            }
            
            return JobResult.Success;
        }
    }

    private class GetAppBatteryUsage
            extends CollectionClass
    {
        long mValue;

        GetAppBatteryUsage()
        {
            super("Application[%s].BatteryUsage");
            mValue = 0;
        }

        @Override
        public JobResult call()
        {
            // The battery map is fetched for all apps at once and does not use the current uid.
            Result<SparseArray<Pair<String, Long>>> result = mAppObservable.getAppBatteryConsumption(mContext);
            JobResult tmp = updateState(result);
            if (tmp != JobResult.Success)
            {
                return tmp;
            }
            String timestamp = TimestampHelpers.getTimestampWithUTCOffset();
            SparseArray<Pair<String, Long>> value = result.getValue();

            for (int i = 0; i < value.size(); i++)
            {
                long usage = value.valueAt(i).second;

                // Only positive consumption is written, each under the name from its map entry,
                // with the timestamp shared by this call.
                if (usage > 0)
                {
                    final String dataPointName = String.format(Locale.ENGLISH, mDataPointName, value.valueAt(i).first);
                    updateBatteryDataTimeDB(dataPointName, "Good", usage, timestamp);
                }
            }

            return JobResult.Success;
        }
    }
}
