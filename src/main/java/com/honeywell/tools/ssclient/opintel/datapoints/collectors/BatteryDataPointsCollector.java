/*
 * Collects battery and device-usage data points for each job cycle and writes each one under a
 * name prefixed by the current battery serial number. configureCollection must run first: it
 * fetches and resets the battery observable for the device type, sets the upload target, and
 * builds one collection object per requested time-series and metadata name. scheduleCollection
 * then decides whether this cycle is due and which upload locations receive data. runCollection
 * calls each collection object, which reads one value, checks it with updateState and stores it
 * through update or updateAsTimeSeries.
 */
package com.honeywell.tools.ssclient.opintel.datapoints.collectors;

import android.content.Context;

import androidx.annotation.NonNull;

import com.honeywell.tools.ssclient.opintel.config.OpIntelAppSettings;
import com.honeywell.tools.ssclient.opintel.datapoints.battery.BatteryObservable;
import com.honeywell.tools.ssclient.opintel.datapoints.hsmcounters.HSMCountersObservable;
import com.honeywell.tools.ssclient.opintel.job.JobRequest;
import com.honeywell.tools.ssclient.opintel.models.JobResult;
import com.honeywell.tools.ssclient.opintel.models.Result;
import com.honeywell.tools.ssclient.opintel.workers.BatteryActiveUsageWorker;

import java.util.List;

import timber.log.Timber;

/**
 * Each data point is a private inner CollectionClass whose call reads one value and keeps its last
 * written value in its own mValue, which is passed back as the previous value on the next write.
 * Two of these readers use HSMCountersObservable; all the others use mBatteryObservable.
 */
public class BatteryDataPointsCollector extends DataPointsCollectorBase {
	/**
	 * Compile-time false, so every if (DBG) trace call is skipped; set it to true to log each
	 * reader as it runs.
	 */
	private static final boolean DBG = false;
	/**
	 * Null until configureCollection assigns it. runCollection and every reader's call dereference
	 * it, so configureCollection has to run before either.
	 */
	private BatteryObservable mBatteryObservable;
	/**
	 * Set per instance once the metadata loop has started, so metadata is gathered on the first
	 * runCollection that gets past the scheduled-jobs check and never again for this collector.
	 */
	private boolean mMetadataCollected = false;
	/**
	 * Static, so every instance of this collector shares one prefix; whichever instance last ran
	 * updateBatterySerialNumber decides it for the others too.
	 */
	private static String mBatterySerialNumber = "";  // Set at the start of each collection run and used as the data point name prefix

	/**
	 * Constructs a new BatteryDataPointsCollector Object
	 *
	 * @param context         Application's context
	 * @param collectAsDelta  DataPoint's Delta needs to calculate or not.
	 * @param collectInterval Collection interval
	 */
	public BatteryDataPointsCollector(
			@NonNull final Context context,
			final boolean collectAsDelta,
			final long collectInterval,
			final boolean uploadEnabled) {
		super(context, collectAsDelta, collectInterval, uploadEnabled);
	}

	/**
	 * Constructs a new BatteryDataPointsCollector Object
	 *
	 * @param context          Application's context
	 * @param collectAsDelta   DataPoint's Delta needs to calculate or not.
	 * @param collectIntervals Interval per upload location. Values are in milliseconds
	 */
	public BatteryDataPointsCollector(
			@NonNull final Context context,
			final boolean collectAsDelta,
			final long[] collectIntervals,
			final boolean uploadEnabled) {
		super(context, collectAsDelta, collectIntervals, uploadEnabled);
	}

	/**
	 * Update the battery serial number
	 */
	private void updateBatterySerialNumber() {
		Timber.d("updateBatterySerialNumber");

		// Read again on every run, so a different serial from the observable changes the names
		// used by all later writes.
		Result<String> result = mBatteryObservable.getBatterySerialNumber();

		mBatterySerialNumber = result.getValue();
		// A non-empty serial gets a dot separator; for example, serial X1 makes Battery.Level be
		// written as X1.Battery.Level. An empty serial leaves names unprefixed.
		if (!mBatterySerialNumber.isEmpty()) {
			mBatterySerialNumber += ".";
		}
		Timber.d("mBatterySerialNumber %s", mBatterySerialNumber);
	}

	/**
	 * @param dataPointName DataPoint name
	 * @return Collection class with respect to given DataPoint Name
	 */
	@Override
	protected CollectionClass makeCollectionClass(final String dataPointName) {
		// Maps a configured time-series name to its reader. Any unrecognised name yields a NoOp,
		// which still takes a slot in mCollectionClasses and counts toward the size
		// configureCollection returns.
		switch (dataPointName) {
			case "Battery.Level":
				return new GetBatteryLevel();
			case "Battery.Health":
				return new GetBatteryHealth();
			case "Battery.Voltage":
				return new GetBatteryVoltage();
			case "Battery.Temp.Current":
				return new GetBatteryTempCurrent();
			case "Battery.UsageTime":
				return new GetBatteryUsageTime();
			case "Battery.UpTime":
				return new GetBatteryUpTime();
			case "Battery.BatteryRuntime":
				return new GetBatteryRuntime();
			case "Battery.ExtPowerRuntime":
				return new GetExtPowerRuntime();
			case "Battery.LifePercent":
				return new GetBatteryLifePercent();
			case "Battery.LastFullCharge":
				return new GetBatteryLastFullCharge();
			case "Battery.mAHourConsumed":
				return new GetBatterymAHourConsumed();
			case "Battery.LifeTime":
				return new GetBatteryLifeTime();
			case "Battery.DischargeRate":
				return new GetBatteryDischargeRate();
			case "Battery.DischargeDuration":
				return new GetDischargeDuration();
			case "Battery.AverageCurrent":
				return new GetBatteryAverageCurrent();
			case "Battery.ComputedTimeRemaining":
				return new GetBatteryComputedTimeRemaining();
			case "Battery.Current":
				return new GetBatteryCurrent();
			case "Battery.Charge.Time":
				return new GetBatteryChargeTime();
			case "Battery.ChargerState":
				return new GetBatteryChargerState();
			case "Battery.Charger.Type":
				return new GetBatteryChargerType();
			case "Battery.Flag":
				return new GetBatteryFlag();
			// Battery.ManufacturedDate is also accepted as metadata, so listing it in both lists
			// creates two separate readers that write the same prefixed name.
			case "Battery.ManufacturedDate":
				return new GetManufacturedDate();
			case "Display.OnTime":
				return new GetDisplayOnTime();
			case "Flashlight.OnCount":
				return new GetFlashlightOnCount();
			case "Flashlight.OnTime":
				return new GetFlashlightOnTime();
			case "Phone.OnTime":
				return new GetPhoneOnTime();
			case "Camera.OnTime":
				return new GetCameraOnTime();
			case "WLAN.OnTime":
				return new GetWLANOnTime();
			case "BT.Scan.OnTime":
				return new GetBTScanOnTime();
			default:
				return new NoOp();
		}
	}

	/**
	 * @param metaDataName MetaData name
	 * @return Collection class with respect to given MetaData Name
	 */
	@Override
	protected CollectionClass makeMetadataClass(final String metaDataName) {
		// Metadata readers run only through the one-time metadata loop in runCollection; unknown
		// names here also become NoOp.
		switch (metaDataName) {
			case "Battery.ManufacturedDate":
				return new GetManufacturedDate();
			case "Battery.SerialNumber":
				return new GetBatterySerialNumber();
			case "Battery.Chemistry":
				return new GetBatteryChemistry();
			case "Battery.PartNumber":
				return new GetPartNumber();
			case "Battery.Authenticated":
				return new GetAuthenticated();
			default:
				return new NoOp();
		}
	}

	/**
	 * Run the collection for each of the data points in the collection classes and metadata classes if the schedule
	 * has been prepared for this cycle.
	 *
	 * @return The number of collections that were successfully performed
	 */
	@Override
	public int runCollection() {
		// scheduleCollection zeroes mScheduledJobsCount on a cycle that is not due, so such a run
		// reads nothing, not even the serial number.
		if (mScheduledJobsCount == 0) return 0;

		// The prefix is refreshed before any reader runs, because every write below concatenates
		// mBatterySerialNumber with the data point name.
		updateBatterySerialNumber();

		// Collect metadata only one time
		if (!mMetadataCollected) {
			// The flag is set before the calls, so a metadata reader that throws is not retried on
			// later runs.
			mMetadataCollected = true;
			// One try surrounds the whole loop, so an exception from any reader stops the
			// remaining metadata readers for this run and is only logged.
			try {
				for (CollectionClass collectionClass : mMetadataClasses) {
					if (!collectionClass.isUnsupported() && !collectionClass.isEvicted()) {
						collectionClass.call();
					}
				}
			} catch (Exception e) {
				Timber.e(e);
			}
		}

		// Only calls returning JobResult.Success are counted. Readers that skip their write
		// because the current value is unavailable still return Success and are counted.
		int successCount = 0;

		// Force the battery observable to get fresh information
		mBatteryObservable.setForce(true);

		// As with metadata, one try covers the whole loop, so an exception ends the pass and the
		// count reflects only readers that finished before it. The metadata loop above ran before
		// the force flag was set.
		try {
			for (CollectionClass collectionClass : mCollectionClasses) {
				if (!collectionClass.isUnsupported() && !collectionClass.isEvicted()) {
					if (collectionClass.call() == JobResult.Success) {
						successCount++;
					}
				}
			}
		} catch (Exception e) {
			Timber.e(e);
		}

		// Zero here means either nothing was scheduled or no reader returned Success before the
		// loop ended.
		return successCount;
	}

	/**
	 * Schedule collection inner function used to calculate the schedule loop delta
	 *
	 * @param loopCount   The loop count number
	 * @param interval    The interval in milliseconds
	 * @return true if the schedule is valid for this loop delta; otherwise, false
	 */
	private boolean scheduleCollectionInner(final long loopCount, final long interval) {
		// Converts the interval into a number of scheduling loops, truncating. For example, an
		// interval of three times MIN_INTERVAL gives 3, so the collector is due on counters 0, 3,
		// 6 and so on; any interval below MIN_INTERVAL gives 0.
		int loopDelta = (int) (interval / JobRequest.MIN_INTERVAL);
		boolean isValid = false;

		// A zero delta would make the modulo below divide by zero, so such an interval is never
		// due.
		if (loopDelta != 0) {
			// Due when more than interval milliseconds have passed since mPreviousUnixTime, or
			// when the loop counter is an exact multiple of the delta.
			isValid = System.currentTimeMillis() - mPreviousUnixTime > interval || loopCount % loopDelta == 0;
		}

		return isValid;
	}
	/**
	 * Schedules the collection of the data points which should be referenced
	 * at the current Job
	 *
	 * @param intervalCounter Counter of the scheduling loop
	 */
	@Override
	public int scheduleCollection(final long intervalCounter) {
		boolean isDueToCalled;

		// Long.MIN_VALUE in mInterval selects per-location mode. Each upload location has its own
		// interval in mIntervals, and its bit goes into the mUploadTo mask only when that interval
		// is due.
		if (mInterval == Long.MIN_VALUE) {
			// The mask is cleared first so bits from the previous cycle do not carry over.
			mUploadTo = 0;

			if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.SENTIENCE.getIndex()])) {
				mUploadTo |= OpIntelAppSettings.UploadLocation.SENTIENCE.getValue();
			}

			if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.STAGING_HUB.getIndex()])) {
				mUploadTo |= OpIntelAppSettings.UploadLocation.STAGING_HUB.getValue();
			}

			// If only SENTIENCE and FOGHORN are due, mUploadTo ends as the OR of those two values
			// and STAGING_HUB gets nothing this cycle.
			if (scheduleCollectionInner(intervalCounter, mIntervals[OpIntelAppSettings.UploadLocation.FOGHORN.getIndex()])) {
				mUploadTo |= OpIntelAppSettings.UploadLocation.FOGHORN.getValue();
			}

			// Dueness is taken from the location bits before the DATABASE override below. With
			// uploading disabled, the intervals still decide when to collect, but the mask holds
			// only the database value.
			isDueToCalled = mUploadTo != 0;
			if (!mUploadEnabled) mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
		} else {
			// Single-interval mode does not touch mUploadTo, so it keeps the value
			// configureCollection gave it.
			isDueToCalled = scheduleCollectionInner(intervalCounter, mInterval);
		}

		if (!isDueToCalled) {
			// Nothing is due in this cycle
			mPreviousUnixTime = System.currentTimeMillis();
			// mPreviousUnixTime is refreshed here only on a cycle that is not due. The zero count
			// makes the next runCollection return at once.
			mScheduledJobsCount = 0;
			return (0);

		} else {
			// A due cycle is passed on to the no-argument overload, and that overload's count
			// becomes this method's result.
			return scheduleCollection();
		}

	}

	/**
	 * Update the DataPointCollectorBase about any change in offline data point watermark
	 */
	@Override
	public void updateCollection() {
		// Only the watermark is refreshed here; intervals, upload targets and both reader lists
		// stay as the last configureCollection left them.
		mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
	}

	/**
	 * Prune and build the lists for this collector.
	 */
	@Override
	public int configureCollection(@NonNull final List<String> timeSeriesIntel, @NonNull final List<String> metadataIntel) {
		if (DBG) Timber.d("configureCollection");
		// The worker is enqueued on every configuration, using the application context taken from
		// mContext.
		BatteryActiveUsageWorker.enqueue(mContext.getApplicationContext());

		// Get the battery observable for the device type and reset it
		mBatteryObservable = BatteryObservable.get(mContext, mOpIntelAppSettings.getDeviceType());
		mBatteryObservable.reset();

		// Set the upload location to the app settings
		if (mIntervals[0] == Long.MIN_VALUE) {
			// When the first interval slot holds Long.MIN_VALUE, the upload mask is taken from the
			// app settings.
			mUploadTo = mOpIntelAppSettings.getUploadTo().getLocations();
		}

		if (!mUploadEnabled)  {
			// This is applied after the settings mask, so disabled uploading always overrides it
			// with the database value.
			mUploadTo = OpIntelAppSettings.UploadLocation.DATABASE.getValue();
		}

		mOfflineWatermark = mOpIntelAppSettings.getOfflineDataPointWatermark();
		// Both lists are cleared and rebuilt, so calling configureCollection again replaces every
		// reader along with its stored mValue.
		mCollectionClasses.clear();

		for (String dataPointName : timeSeriesIntel) {
			// pruneDB runs for each name before its reader is built. Duplicate names give
			// duplicate readers.
			pruneDB(dataPointName);
			mCollectionClasses.add(makeCollectionClass(dataPointName));
		}

		mMetadataClasses.clear();

		for (String metaDataName : metadataIntel) {
			pruneDB(metaDataName);
			mMetadataClasses.add(makeMetadataClass(metaDataName));
		}

		// The count covers only time-series readers, NoOp entries included; metadata readers are
		// not counted.
		return mCollectionClasses.size();
	}

	/**
	 * Long-valued usage counters like this one turn the observable's default sentinel into 0, so a
	 * missing reading is written as zero rather than as the sentinel.
	 */
	private class GetWLANOnTime extends CollectionClass {
		long mValue = 0;

		GetWLANOnTime() {
			super("WLAN.OnTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetWLANOnTime");
			long tempValue = mBatteryObservable.getWLANOnTime();
			Result<Long> result = Result.ok(tempValue);
			// When getWLANOnTime returns the same number as getDefaultValue, it is 0 that reaches
			// updateState and update.
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			// A non-Success state from updateState is returned unchanged and nothing is written;
			// runCollection then leaves this reader out of its success count.
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// update receives the previous mValue and returns the value to keep, which becomes the
			// previous value on the next run.
			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Reads the phone on-time counter and applies the same sentinel-to-zero rule as the WLAN
	 * reader.
	 */
	private class GetPhoneOnTime extends CollectionClass {
		long mValue = 0;

		GetPhoneOnTime() {
			super("Phone.OnTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetPhoneOnTime");
			long tempValue = mBatteryObservable.getPhoneOnTime();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Metadata reader. All five metadata readers write through updateAsTimeSeries under the
	 * serial-prefixed name.
	 */
	private class GetPartNumber extends CollectionClass {
		String mValue = "";

		GetPartNumber() {
			super("Battery.PartNumber");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetPartNumber");
			Result<String> result = mBatteryObservable.getPartNumber();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Both factories build this class, so it can exist once per list, each instance with its own
	 * mValue.
	 */
	private class GetManufacturedDate extends CollectionClass {
		String mValue = "";

		GetManufacturedDate() {
			super("Battery.ManufacturedDate");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetManufacturedDate");
			Result<String> result = mBatteryObservable.getManufacturedDate();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The default sentinel is replaced by 0 before the state check, as in the other on-time
	 * readers.
	 */
	private class GetFlashlightOnTime extends CollectionClass {
		long mValue = 0;

		GetFlashlightOnTime() {
			super("Flashlight.OnTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetFlashlightOnTime");
			long tempValue = mBatteryObservable.getFlashlightOnTime();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * This is a count rather than a duration, but it uses the same sentinel-to-zero rule.
	 */
	private class GetFlashlightOnCount extends CollectionClass {
		long mValue = 0;

		GetFlashlightOnCount() {
			super("Flashlight.OnCount");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG)  Timber.d("GetFlashlightOnCount");
			long tempValue = mBatteryObservable.getFlashlightOnCount();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Reads from the static HSMCountersObservable instead of mBatteryObservable and makes no
	 * sentinel check. mValue starts at -1 rather than 0 as the previous value for the first
	 * update.
	 */
	private class GetExtPowerRuntime extends CollectionClass {
		long mValue = -1;

		GetExtPowerRuntime() {
			super("Battery.ExtPowerRuntime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetExtPowerRuntime");
			Result<Long> result = HSMCountersObservable.getExtPowerRuntime();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The display on-time counter follows the sentinel-to-zero pattern.
	 */
	private class GetDisplayOnTime extends CollectionClass {
		long mValue = 0;

		GetDisplayOnTime() {
			super("Display.OnTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetDisplayOnTime");
			long tempValue = mBatteryObservable.getDisplayOnTime();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	private class GetDischargeDuration extends CollectionClass {
		String mValue = "";

		GetDischargeDuration() {
			super("Battery.DischargeDuration");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetDischargeDuration");
			Result<String> result = mBatteryObservable.getBatteryDischargeDuration();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}
			// The string is parsed as whole minutes. A non-numeric value throws
			// NumberFormatException, which leaves call and is caught in runCollection, ending that
			// pass.
			long dischargeMinutes = Long.parseLong(result.getValue());
			// In per-location mode mInterval is Long.MIN_VALUE, which gives a negative minute
			// count and turns off the cap below.
			long intervalMinutes = convertMillisecondsToMinutes(BatteryDataPointsCollector.this.mInterval);
			Timber.d("interval: %s and Value: %s", intervalMinutes, dischargeMinutes);
			// Cap the duration at the collection interval
			if (dischargeMinutes > intervalMinutes && intervalMinutes > 0) {
				// For example, a 15-minute interval (900000 ms) and a reported 40 minutes writes
				// 15.
				dischargeMinutes = intervalMinutes;
				Timber.d("tempValue %s", intervalMinutes);
			}
			// Zero or negative durations are not written, yet call still returns Success.
			if (dischargeMinutes > 0) {
				mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, String.valueOf(dischargeMinutes));
			}

			return JobResult.Success;
		}

		/**
		 * Integer division truncates, so 119999 ms gives 1 minute and anything under 60000 ms
		 * gives 0, which also leaves the cap off.
		 */
		public long convertMillisecondsToMinutes(long milliseconds) {
			long minutes = 0;
			try {
				minutes = milliseconds / 60000;
			} catch (Exception e) {
				Timber.d(e.getMessage());
			}
			return minutes;
		}
	}

	/**
	 * The camera on-time counter uses the same sentinel-to-zero rule.
	 */
	private class GetCameraOnTime extends CollectionClass {
		long mValue = 0;

		GetCameraOnTime() {
			super("Camera.OnTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetCameraOnTime");
			long tempValue = mBatteryObservable.getCameraOnTime();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * String readers like this one pass the observable's value to update without a sentinel check;
	 * mValue starts empty.
	 */
	private class GetBatterymAHourConsumed extends CollectionClass {
		String mValue = "";

		GetBatterymAHourConsumed() {
			super("Battery.mAHourConsumed");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatterymAHourConsumed");

			Result<String> result = mBatteryObservable.getBatterymAHourConsumed();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Seven string readers skip the write when the result reports its current value as not
	 * available: Level, Health, Voltage, Temp.Current, ChargerState, Charger.Type and Chemistry.
	 */
	private class GetBatteryVoltage extends CollectionClass {
		String mValue = "";

		GetBatteryVoltage() {
			super("Battery.Voltage");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryVoltage");

			Result<String> result = mBatteryObservable.getBatteryVoltage();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				// Skipping the write leaves mValue at the last written value and still returns
				// Success.
				mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * Written on every successful read, with no availability check.
	 */
	private class GetBatteryUsageTime extends CollectionClass {
		String mValue = "";

		GetBatteryUsageTime() {
			super("Battery.UsageTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryUsageTime");

			Result<String> result = mBatteryObservable.getBatteryUsageTime();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Uptime comes back as a long, so the default sentinel is mapped to 0 before updateState.
	 */
	private class GetBatteryUpTime extends CollectionClass {
		long mValue = 0;

		GetBatteryUpTime() {
			super("Battery.UpTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryUpTime");

			long tempValue = mBatteryObservable.getBatteryUpTime();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The temperature is written only when the result does not report its current value as
	 * unavailable.
	 */
	private class GetBatteryTempCurrent extends CollectionClass {
		String mValue = "";

		GetBatteryTempCurrent() {
			super("Battery.Temp.Current");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryTempCurrent");

			Result<String> result = mBatteryObservable.getBatteryTempCurrent();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * Writes the serial under a name that the serial itself prefixes, such as
	 * X1.Battery.SerialNumber. It calls getBatterySerialNumber again rather than reusing the
	 * prefix.
	 */
	private class GetBatterySerialNumber extends CollectionClass {
		String mValue = "";

		GetBatterySerialNumber() {
			super("Battery.SerialNumber");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatterySerialNumber");

			Result<String> result = mBatteryObservable.getBatterySerialNumber();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The second reader backed by HSMCountersObservable; as with the external-power runtime, there
	 * is no sentinel mapping and mValue starts at -1.
	 */
	private class GetBatteryRuntime extends CollectionClass {
		long mValue = -1;

		GetBatteryRuntime() {
			super("Battery.BatteryRuntime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryRuntime");

			Result<Long> result = HSMCountersObservable.getBatteryRuntime();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Lifetime is written whenever updateState returns Success.
	 */
	private class GetBatteryLifeTime extends CollectionClass {
		String mValue = "";

		GetBatteryLifeTime() {
			super("Battery.LifeTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryLifeTime");

			Result<String> result = mBatteryObservable.getBatteryLifeTime();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The life percentage is written unconditionally once updateState returns Success.
	 */
	private class GetBatteryLifePercent extends CollectionClass {
		String mValue = "";

		GetBatteryLifePercent() {
			super("Battery.LifePercent");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryLifePercent");

			Result<String> result = mBatteryObservable.getBatteryLifePercent();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The level is skipped when its current value is unavailable, though the reader still counts
	 * as a success.
	 */
	private class GetBatteryLevel extends CollectionClass {
		String mValue = "";

		GetBatteryLevel() {
			super("Battery.Level");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryLevel");

			Result<String> result = mBatteryObservable.getBatteryLevel();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * The last-full-charge value is stored through update, with mValue as the previous value.
	 */
	private class GetBatteryLastFullCharge extends CollectionClass {
		String mValue = "";

		GetBatteryLastFullCharge() {
			super("Battery.LastFullCharge");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryLastFullCharge");

			Result<String> result = mBatteryObservable.getBatteryLastFullCharge();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Health uses the same availability check as Level and Voltage.
	 */
	private class GetBatteryHealth extends CollectionClass {
		String mValue = "";

		GetBatteryHealth() {
			super("Battery.Health");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG)  Timber.d("GetBatteryHealth");

			Result<String> result = mBatteryObservable.getBatteryHealth();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * The flag string is passed to update as read, with no availability check.
	 */
	private class GetBatteryFlag extends CollectionClass {
		String mValue = "";

		GetBatteryFlag() {
			super("Battery.Flag");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryFlag");

			Result<String> result = mBatteryObservable.getBatteryFlag();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Among time-series readers, only this one, DischargeDuration and ManufacturedDate write
	 * through updateAsTimeSeries.
	 */
	private class GetBatteryDischargeRate extends CollectionClass {
		String mValue = "";

		GetBatteryDischargeRate() {
			super("Battery.DischargeRate");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryDischargeRate");

			Result<String> result = mBatteryObservable.getBatteryDischargeRate();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The instantaneous current is written on every successful read, unlike Level or Voltage.
	 */
	private class GetBatteryCurrent extends CollectionClass {
		String mValue = "";

		GetBatteryCurrent() {
			super("Battery.Current");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG)  Timber.d("GetBatteryCurrent");

			Result<String> result = mBatteryObservable.getBatteryCurrent();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The computed remaining time is long-valued, so the observable's default sentinel is written
	 * as 0.
	 */
	private class GetBatteryComputedTimeRemaining extends CollectionClass {
		long mValue = 0;

		GetBatteryComputedTimeRemaining() {
			super("Battery.ComputedTimeRemaining");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryComputedTimeRemaining");

			long tempValue = mBatteryObservable.getBatteryComputedTimeRemaining();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * This metadata reader alone checks availability, then writes through updateAsTimeSeries.
	 */
	private class GetBatteryChemistry extends CollectionClass {
		String mValue = "";

		GetBatteryChemistry() {
			super("Battery.Chemistry");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryChemistry");

			Result<String> result = mBatteryObservable.getBatteryChemistry();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * The charger type is written only when its current value is available.
	 */
	private class GetBatteryChargerType extends CollectionClass {
		String mValue = "";

		GetBatteryChargerType() {
			super("Battery.Charger.Type");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG)  Timber.d("GetBatteryChargerType");

			Result<String> result = mBatteryObservable.getBatteryChargerType();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * The charger state follows the same availability rule as the charger type.
	 */
	private class GetBatteryChargerState extends CollectionClass {
		String mValue = "";

		GetBatteryChargerState() {
			super("Battery.ChargerState");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG)  Timber.d("GetBatteryChargerState");

			Result<String> result = mBatteryObservable.getBatteryChargerState();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			// Only write if the current is available
			if (!result.isCurrentNotAvailable()) {
				mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			}
			return JobResult.Success;
		}
	}

	/**
	 * The charge time has no availability check, so every Success result is written.
	 */
	private class GetBatteryChargeTime extends CollectionClass {
		String mValue = "";

		GetBatteryChargeTime() {
			super("Battery.Charge.Time");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG)  Timber.d("GetBatteryChargeTime");

			Result<String> result = mBatteryObservable.getBatteryChargeTime();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * The average current is written through update on each successful read.
	 */
	private class GetBatteryAverageCurrent extends CollectionClass {
		String mValue = "";

		GetBatteryAverageCurrent() {
			super("Battery.AverageCurrent");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBatteryAverageCurrent");

			Result<String> result = mBatteryObservable.getBatteryAverageCurrent();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Bluetooth scan on-time also maps the default sentinel to 0.
	 */
	private class GetBTScanOnTime extends CollectionClass {
		long mValue = 0;

		GetBTScanOnTime() {
			super("BT.Scan.OnTime");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetBTScanOnTime");

			long tempValue = mBatteryObservable.getBTScanOnTime();
			Result<Long> result = Result.ok(tempValue);
			if (tempValue == mBatteryObservable.getDefaultValue()) {
				result = Result.ok(0L);
			}

			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = update(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}

	/**
	 * Integer-valued metadata; mValue starts at -1 as the previous value for the first
	 * updateAsTimeSeries call.
	 */
	private class GetAuthenticated extends CollectionClass {
		int mValue = -1;

		GetAuthenticated() {
			super("Battery.Authenticated");
		}

		@NonNull
		@Override
		public JobResult call() {
			if (DBG) Timber.d("GetAuthenticated");

			Result<Integer> result = mBatteryObservable.getAuthenticated();
			JobResult jobResult = updateState(result);
			if (jobResult != JobResult.Success) {
				return jobResult;
			}

			mValue = updateAsTimeSeries(mBatterySerialNumber + mDataPointName, "Good", mValue, result.getValue());
			return JobResult.Success;
		}
	}
}
