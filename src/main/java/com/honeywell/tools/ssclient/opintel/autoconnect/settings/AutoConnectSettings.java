package com.honeywell.tools.ssclient.opintel.autoconnect.settings;

import android.content.Context;

import com.honeywell.tools.ssclient.opintel.config.base.SharedPreferencesBase;

import java.io.File;

import timber.log.Timber;

/**
 * Auto connect settings kept in the private "autoconnect_settings" preferences file, with defaults
 * written on first run.
 */
public class AutoConnectSettings extends SharedPreferencesBase{

	/**
	 * Set once by get; a later call to get throws instead of returning it.
	 */
	private static AutoConnectSettings INSTANCE = null;

	private static final String SETTINGS_NAME = "autoconnect_settings";

	/**
	 * Throws so that every instance is built with a context and its preferences.
	 */
	private AutoConnectSettings() {

		throw new UnsupportedOperationException();
	}

    /**
     * Values of AutoConnectManualOption: 0 means no choice made yet, 1 opt-in, 2 opt-out.
     */
    public static final int MANUAL_OPTION_DEFAULT = 0;
    public static final int MANUAL_OPTION_OPTIN   = 1;
    public static final int MANUAL_OPTION_OPTOUT  = 2;
	/**
	 * Constructor
	 *
	 * @param context Context
	 */
	private AutoConnectSettings(final Context context) {

		super(context);

		// Assigned before initialize() so the first-run defaults go to this file.
		mPref = this.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);

		initialize();
	}

	/**
	 * Get instance.
	 *
	 * @param context Context
	 *
	 * @return the AutoConnectSettings instance.
	 */
	public static synchronized AutoConnectSettings get(final Context context) {

		// A second call throws rather than returning the existing instance, so callers must obtain
		// it once and share it.
		if (INSTANCE != null) {

			throw new UnsupportedOperationException();
		}

		INSTANCE = new AutoConnectSettings(context);

		return INSTANCE;
	}

	/**
	 * Initialize settings.
	 */
	private void initialize() {

		// Whether this file exists decides if this is a first run; the path is under the current
		// user's data directory.
		final File xmlFile = new File(this.getApplicationInfo().dataDir, "shared_prefs/" + SETTINGS_NAME + ".xml");
		// Taken before any write so the defaults below are put only when the file did not exist
		// yet.
		final boolean isNewlyCreated = !xmlFile.exists();

		this.edit();

		if (isNewlyCreated) {

			Timber.d("Initialize auto connect settings");

			// First-run defaults. EnableNotification is not set here and reads false until
			// written.
			this.putAutoConnectInitialized(false);
			this.putAutoConnectUnclaimed(true);
			this.putAutoConnectAutoEnroll(false);
			this.putAutoConnectSiteId("");
			this.putAutoConnectSiteName("");
			this.putAutoConnectContactName("");
			this.putAutoConnectContactEmail("");
			this.putAutoConnectContactPhone("");
			// Diagnostic barcode scan, GUI write access and Unclaimed start true here, although
			// their getters fall back to false when the entry is missing.
			this.putEnableDiagnosticBarcodeScan(true);
			this.putEnableGUIWriteAccess(true);
			this.putAutoConnectManualOption(MANUAL_OPTION_DEFAULT);
		}

		// Committed even when nothing was put.
		this.commit();
	}

	/**
	 * Get site name for auto connect.
	 *
	 * @return Site name, default string which is empty.
	 */
	public String getAutoConnectSiteName() {

		return this.getString(AutoConnectSettingKeys.SiteName, "");
	}

	/**
	 * Put site name for auto connect.
	 *
	 * @param siteName Site name
	 */
	public void putAutoConnectSiteName(final String siteName) {

		this.put(AutoConnectSettingKeys.SiteName, siteName);
	}

	/**
	 * Get site Id of auto connect.
	 *
	 * @return site Id.
	 */
	public String getAutoConnectSiteId() {

		// Empty string is both the first-run value and the value when the entry is missing.
		return this.getString(AutoConnectSettingKeys.SiteId, "");
	}

	/**
	 * Put site Id for auto connect.
	 *
	 * @param siteId Site Id
	 */
	public void putAutoConnectSiteId(final String siteId) {

		this.put(AutoConnectSettingKeys.SiteId, siteId);
	}

	/**
	 * Get contact name for auto connect.
	 *
	 * @return Contact name
	 */
	public String getAutoConnectContactName() {

		return this.getString(AutoConnectSettingKeys.ContactName, "");
	}

	/**
	 * Put contact name for auto connect.
	 *
	 * @param contactName Contact name
	 */
	public void putAutoConnectContactName(final String contactName) {

		this.put(AutoConnectSettingKeys.ContactName, contactName);
	}

	/**
	 * Get contact email for auto connect.
	 *
	 * @return Contact email
	 */
	public String getAutoConnectContactEmail() {

		return this.getString(AutoConnectSettingKeys.ContactEmail, "");
	}

	/**
	 * Put contact email for auto connect.
	 *
	 * @param contactEmail Contact email
	 */
	public void putAutoConnectContactEmail(final String contactEmail) {

		this.put(AutoConnectSettingKeys.ContactEmail, contactEmail);
	}

	/**
	 * Get contact phone for auto connect.
	 *
	 * @return Contact phone
	 */
	public String getAutoConnectContactPhone() {

		return this.getString(AutoConnectSettingKeys.ContactPhone, "");
	}

	/**
	 * Put contact phone for auto connect.
	 *
	 * @param contactPhone Contact phone
	 */
	public void putAutoConnectContactPhone(final String contactPhone) {

		this.put(AutoConnectSettingKeys.ContactPhone, contactPhone);
	}

	/**
	 * Get Auto connect initialized or not.
	 *
	 * @return Auto connect initialized or not
	 */
	public boolean getAutoConnectInitialized() {

		return this.getBoolean(AutoConnectSettingKeys.Initialized, false);
	}

	/**
	 * Put auto connect initialized or not.
	 *
	 * @param initialized Auto connect initialized or not
	 */
	public void putAutoConnectInitialized(final boolean initialized) {

		this.put(AutoConnectSettingKeys.Initialized, initialized);
	}

    /**
     * Get Auto connect auto enroll or not.
     *
     * @return Auto connect auto enroll or not
     */
    public boolean getAutoConnectAutoEnroll() {

        return this.getBoolean(AutoConnectSettingKeys.AutoEnroll, false);
    }

    /**
     * Put auto connect auto enroll or not.
     *
     * @param autoEnroll Auto connect auto enroll or not
     */
    public void putAutoConnectAutoEnroll(final boolean autoEnroll) {

        this.put(AutoConnectSettingKeys.AutoEnroll, autoEnroll);
    }

	/**
	 * Get Enable Notification or not.
	 *
	 * @return Enable Notification or not
	 */
	public boolean getEnableNotification() {

		return this.getBoolean(AutoConnectSettingKeys.EnableNotification, false);
	}

	/**
	 * Put Enable Notification or not.
	 *
	 * @param enableNotification Enable Notification or not
	 */
	public void putEnableNotification(final boolean enableNotification) {

		this.put(AutoConnectSettingKeys.EnableNotification, enableNotification);
	}

	/**
	 * Get Auto connect unclaimed.
	 *
	 * @return Auto connect unclaimed
	 */
	public boolean getAutoConnectUnclaimed() {

		return this.getBoolean(AutoConnectSettingKeys.Unclaimed, false);
	}

	/**
	 * Put auto connect unclaimed.
	 *
	 * @param unclaimed Auto connect unclaimed
	 */
	public void putAutoConnectUnclaimed(final boolean unclaimed) {

		this.put(AutoConnectSettingKeys.Unclaimed, unclaimed);
	}

	/**
	 * Get Enable Diagnostic Barcode Scan.
	 * @return Enable Diagnostic Barcode Scan
	 */
	public boolean getEnableDiagnosticBarcodeScan() {

		return this.getBoolean(AutoConnectSettingKeys.EnableDiagnosticBarcodeScan, false);
	}

	/**
	 * Put Enable Diagnostic Barcode Scan.
	 * @param enable Enable Diagnostic Barcode Scan.
	 */
	public void putEnableDiagnosticBarcodeScan(final boolean enable) {

		this.put(AutoConnectSettingKeys.EnableDiagnosticBarcodeScan, enable);
	}

	/**
	 * Get Enable GUI write access.
	 * @return Enable GUI write access
	 */
	public boolean getEnableGUIWriteAccess() {

		return this.getBoolean(AutoConnectSettingKeys.EnableGUIWriteAccess, false);
	}

	/**
	 * Put Enable GUI write access.
	 * @param enable Enable GUI write access.
	 */
	public void putEnableGUIWriteAccess(final boolean enable) {

		this.put(AutoConnectSettingKeys.EnableGUIWriteAccess, enable);
	}

	/**
	 * Get auto connect manual opt in.
	 *
	 * @return AutoConnectManualOption
	 */
	public int getAutoConnectManualOption() {

		// Default 0 equals MANUAL_OPTION_DEFAULT, so a missing entry reads as no choice made.
		return this.getInt(AutoConnectSettingKeys.AutoConnectManualOption, MANUAL_OPTION_DEFAULT);
	}

	/**
	 * Put auto connect manual opt in.
	 *
	 * @param manualOption auto connect manual opt option
	 */
	public void putAutoConnectManualOption(final int manualOption) {

		// Any int is stored; only 0, 1 and 2 have meaning above.
		this.put(AutoConnectSettingKeys.AutoConnectManualOption, manualOption);
	}
}
