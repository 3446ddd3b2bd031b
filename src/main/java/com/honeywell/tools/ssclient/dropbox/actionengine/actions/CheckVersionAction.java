package com.honeywell.tools.ssclient.dropbox.actionengine.actions;

import android.content.Context;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersion;
import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionBuilder;
import com.honeywell.tools.ssclient.dropbox.actionengine.actions.versionhelpers.GetVersionType;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.Action;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.opintel.helpers.StringManipulators;
import com.honeywell.tools.ssclient.dropbox.helpers.VersionStringComparator;

import timber.log.Timber;

/**
 * An action which checks the provided compare string with either version name or version code
 */
public class CheckVersionAction extends Action {

	private final Context mContext;
	private final GetVersion mGetVersion;
	private final String mCompareVersion;
	private final String mTrimmedCompareVersion;

	/**
	 * Default ctor.
	 *
	 * Queries the version with an empty package name.
	 *
	 * @param context
	 * Android context.
	 * @param compareVersion
	 * The version string to be compared.
	 * @param getVersionType
	 * The GetVersionType which specifies whether versionCode or versionName should be used
	 * for comparison.
	 */
	public CheckVersionAction(final Context context, final String compareVersion, final GetVersionType getVersionType) {
		this.mContext = context;
		// Identical to the other constructor except that the package name is fixed to an empty
		// string.
		this.mGetVersion = GetVersionBuilder
				.newBuilder(getVersionType)
				.context(context)
				.packageName("")
				.build();
		this.mCompareVersion = compareVersion;
		// Trimmed once here; performAction compares only the trimmed form, and mCompareVersion is
		// kept as given.
		this.mTrimmedCompareVersion = StringManipulators.trimLeadingZeros(compareVersion);
	}

	/**
	 * Ctor which employs the packageName to
	 * query for a specific package's version.
	 *
	 * @param context
	 * Android context
	 * @param compareVersion
	 * The version string to be compared.
	 * @param packageName
	 * The packageName to query for.
	 * @param getVersionType
	 * The GetVersionType which specifies whether versionCode or versionName should be used
	 * for comparison.
	 */
	public CheckVersionAction(final Context context, final String compareVersion, final String packageName, final GetVersionType getVersionType) {
		this.mContext = context;
		this.mGetVersion = GetVersionBuilder
				.newBuilder(getVersionType)
				.context(context)
				.packageName(packageName)
				.build();
		this.mCompareVersion = compareVersion;
		this.mTrimmedCompareVersion = StringManipulators.trimLeadingZeros(compareVersion);
	}

	@Override
	public void performAction() {
		// Variables
		VersionStringComparator comparator;
		String currentVersion = mGetVersion.getVersion();
		String trimmedCurrentVersion = StringManipulators.trimLeadingZeros(currentVersion);

		// Logging
		Timber.d("currentVersion %s / trimmedCurrentVersion %s / mTrimmedCompareVersion %s", currentVersion, trimmedCurrentVersion, mTrimmedCompareVersion);

		// TextUtils.isEmpty is also true for null, so a null or empty version on either side ends
		// as kVersionNotFound without comparing.
		if (!TextUtils.isEmpty(trimmedCurrentVersion) && !TextUtils.isEmpty(mTrimmedCompareVersion)) {
			comparator = new VersionStringComparator();

			// Both strings are validated before compare is called; an invalid one also ends as
			// kVersionNotFound, and only the log line tells the two causes apart.
			if (!comparator.isInvalidVersionString(trimmedCurrentVersion) && !comparator.isInvalidVersionString(mTrimmedCompareVersion)) {
				final int versionComparison = comparator.compare(trimmedCurrentVersion, mTrimmedCompareVersion);

				// A comparison result of zero or more reports kVersionMatched; only a negative
				// result reports kSuccess.
				if (versionComparison >= 0) {
					mActionProcessor.actionComplete(this, ErrorCode.kVersionMatched);
				} else {
					mActionProcessor.actionComplete(this, ErrorCode.kSuccess);
				}
			} else {
				// Log message
				Timber.d("kVersionNotFound - versionString");

				mActionProcessor.actionComplete(this, ErrorCode.kVersionNotFound);
			}
		} else {
			// Log message
			Timber.d("kVersionNotFound - isEmpty");

			mActionProcessor.actionComplete(this, ErrorCode.kVersionNotFound);
		}
	}

	/**
	 * @see
	 * Action
	 */
	@Override
	public void actionCompleted(ErrorCode code) {

	}

	/**
	 * No-op: the check finishes synchronously within performAction, so there is nothing to
	 * suspend, resume or terminate.
	 */
	@Override
	public void suspendAction() {

	}

	@Override
	public void resumeAction() {

	}

	@Override
	public void terminateProcessing() {

	}

	@Override
	public String type() {
		return "CheckVersionAction";
	}
}
