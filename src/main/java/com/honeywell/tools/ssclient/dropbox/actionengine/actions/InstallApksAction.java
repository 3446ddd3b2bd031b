package com.honeywell.tools.ssclient.dropbox.actionengine.actions;

import android.content.Context;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.Action;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.dropbox.modules.universal.DeletePackage;
import com.honeywell.tools.ssclient.dropbox.modules.universal.InstallPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * An action which will install an array of apks sequentially
 */
public class InstallApksAction extends Action {

	private final Context mContext;
	private final String mOutputDirAsString;
	private final File mOutputDirAsFile;
	private final int mArchiveAPKCount;
	private final List<String> mInstallSuccesses;

	/**
	 * Default ctor.
	 *
	 * @param context
	 * Android context.
	 * @param outputDirAsString
	 * Output directory for APKs.
	 * @param archiveAPKCount
	 * The total count of APKs within the Archive itself.
	 */
	public InstallApksAction(final Context context, final String outputDirAsString, final String archiveAPKCount) {
		mContext = context;
		mOutputDirAsString = outputDirAsString;
		mOutputDirAsFile = null;
		// A non-numeric archiveAPKCount throws NumberFormatException at construction, not in
		// performAction.
		mArchiveAPKCount = Integer.parseInt(archiveAPKCount);
		mInstallSuccesses = new ArrayList<>();
	}

	/**
	 * Ctor which take a File object.
	 *
	 * @param context
	 * Android context.
	 * @param outputDirAsFile
	 * Output directory for APKs.
	 * @param archiveAPKCount
	 * The total count of APKs within the Archive itself.
	 */
	public InstallApksAction(final Context context, final File outputDirAsFile, final String archiveAPKCount) {
		mContext = context;
		mOutputDirAsString = null;
		mOutputDirAsFile = outputDirAsFile;
		mArchiveAPKCount = Integer.parseInt(archiveAPKCount);
		mInstallSuccesses = new ArrayList<>();
	}

	@Override
	public void performAction() {
		// Variables
		ErrorCode errorCode = ErrorCode.kNPE;

		// Each constructor sets exactly one of the two paths; the string form is checked first,
		// and kNPE is reported only when the File constructor received null.
		if (null != mOutputDirAsString) {
			performAction(new File(mOutputDirAsString));
		} else if (null != mOutputDirAsFile) {
			performAction(mOutputDirAsFile);
		} else {
			mActionProcessor.actionComplete(this, errorCode);
		}
	}

	private void performAction(final File f) {
		// The directory must exist and list at least one entry; otherwise the result is
		// kInvalidParameter.
		if (f.exists()) {
			final File[] files = f.listFiles();

			if (null != files && files.length != 0) {
				boolean containsPersistApp = false;
				boolean containsSystem = false;
				boolean containsOEM = false;

				for (final File file : files) {
					// Names are matched as case-insensitive substrings under a fixed English
					// locale, so any top-level entry containing the word counts.
					if (file.getName().toLowerCase(Locale.ENGLISH).contains("persistapp")) {
						containsPersistApp = true;
						// keep going
					}

					if (file.getName().toLowerCase(Locale.ENGLISH).contains("system")) {
						containsSystem = true;
						// keep going
					}

					if (file.getName().toLowerCase(Locale.ENGLISH).contains("oem")) {
						containsOEM = true;
						// keep going
					}
				}

				// At least one entry naming system or oem is required; when both exist, oem/app
				// takes precedence below.
				if (!(containsSystem || containsOEM)) {
					Timber.d("System folder missing");
					mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);
				} else {
					File persistAppDir = new File(f, "persistapp");
					File systemApkDir = new File(f, "system/app");
					if (containsOEM) {
						systemApkDir = new File(f, "oem/app");
					}

					File[] persistAppFiles;
					final File[] apkFiles;

					apkFiles = systemApkDir.listFiles();
					persistAppFiles = null;
					if (containsPersistApp) {
						persistAppFiles = persistAppDir.listFiles();
					}

					// listFiles returns null when oem/app or system/app is not a readable
					// directory; a null persistapp listing instead counts as zero files.
					if (null == apkFiles) {
						Timber.d("apkFiles == null");
						mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);
					} else {
						int listFileCount = apkFiles.length;
						Timber.d("listFileCount %d", listFileCount);
						if (persistAppFiles != null) {
							listFileCount += persistAppFiles.length;
						}
						Timber.d("listFileCount %d, mArchiveAPKCount %d", listFileCount, mArchiveAPKCount);
						// Every entry is counted, including any ssclient file. For example, 3
						// entries in persistapp plus 5 in system/app make 8, so mArchiveAPKCount
						// must be 8 before anything is installed.
						if (listFileCount != mArchiveAPKCount) { //we only care about persistapp and system/oem app folders
							Timber.d("listFileCount != mArchiveAPKCount");
							mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);

						} else {
							InstallPackage installTask;

							//Loop through and count our installation counts for validation
							// (we want to make sure that all will complete)
							int installCount = 0;

							//Install persistapp folder first
							int persistAppCount = 0;
							if (persistAppFiles != null) {
								persistAppCount = persistAppFiles.length;
								// Cleared so that a rollback only undoes packages from this
								// persistapp phase.
								mInstallSuccesses.clear();
								// Results 0, -1 and -25 count as installed; any other result stops
								// the loop at that file, leaving installCount below
								// persistAppCount.
								for (File persistApp : persistAppFiles) {
									//Issue the install task
									installTask = new InstallPackage(mContext, persistApp.getAbsolutePath());

									// Process install task
									final int result = installTask.install();

									// Handle result
									if (0 == result || -1 == result || -25 == result) {
										//keep track of our success for future validation later
										mInstallSuccesses.add(installTask.getInstallPackageName());

										installCount++;
									} else {
										break;
									}
								}
							}

							if (installCount != persistAppCount) {
								// removing partial successes and failures
								rollback();

								// kill the action
								mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);
							} else {
								int systemAppCount = apkFiles.length;

								// Clearing again limits a rollback in the system phase to the
								// packages installed during that phase.
								mInstallSuccesses.clear();
								installCount = 0;
								//Now finally install system folder
								for (final File apk : apkFiles) {
									// Don't install ssclient.apk in the 'system/app' folder
									if (apk.getName().toLowerCase(Locale.ENGLISH).contains("ssclient")) {
										// Skipped ssclient entries lower the expected count; with
										// 5 entries and one ssclient, 4 installs are required.
										systemAppCount--;
									} else {
										//Issue the install task
										installTask = new InstallPackage(mContext, apk.getAbsolutePath());

										// Process install task
										final int result = installTask.install();

										// Handle result
										if (0 == result || -1 == result || -25 == result) {
											//keep track of our success for future validation later
											mInstallSuccesses.add(installTask.getInstallPackageName());

											installCount++;
										} else {
											break;
										}
									}
								}

								if (installCount != systemAppCount) {
									// removing partial successes and failures
									rollback();

									// kill the action
									mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);
								} else {
									// success
									mActionProcessor.actionComplete(this, ErrorCode.kSuccess);
								}
							}
						}
					}
				}
			} else {
				mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);
			}
		} else {
			mActionProcessor.actionComplete(this, ErrorCode.kInvalidParameter);
		}
	}

	/**
	 * Uninstalls, in install order, every package name recorded as installed in the current phase.
	 */
	private void rollback() {
		//Oops the install count doesn't match our total count
		// removing partial successes and failures
		for (final String pkgName : mInstallSuccesses) {
			//issue uninstall
			DeletePackage deletePackage = new DeletePackage(mContext, pkgName);
			deletePackage.delete();
		}
	}

	/**
	 * @see
	 * Action
	 */
	@Override
	public void actionCompleted(ErrorCode code) {

	}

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
		return "InstallApksAction";
	}
}
