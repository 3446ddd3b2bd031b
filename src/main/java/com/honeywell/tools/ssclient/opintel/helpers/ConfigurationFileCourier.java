package com.honeywell.tools.ssclient.opintel.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.honeywell.tools.ssclient.SetupMode;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import timber.log.Timber;

/**
 * Static helpers that move configuration XML between assets, the app's files directory and folders
 * on external storage, and that hand files to other apps by broadcast.
 */
public class ConfigurationFileCourier implements IConstants {
    private static final File DOWNLOAD_FOLDER = new File(Environment.getExternalStorageDirectory(), "Download");
    /**
     * The persist and license folders below live inside this one.
     */
    private static final File EZCONFIG_FOLDER = new File(Environment.getExternalStorageDirectory(), "honeywell");
    private static final File EZCONFIG_PERSIST_FOLDER = new File(
            ConfigurationFileCourier.EZCONFIG_FOLDER,
            "persist");
    private static final File LICENSE_FOLDER = new File(
            ConfigurationFileCourier.EZCONFIG_FOLDER,
            "license");

    /**
     * One static lock shared by every caller guards DeviceOpIntel.xml and its temp file in the
     * app's files directory.
     */
    private static final ReentrantLock mConfigFileLock = new ReentrantLock();

    // region Public Methods

    // region Interfaces to EZConfig(B)/DeviceConfig

    /**
     * Send Configuration File to EZConfig DeviceConfigService
     *
     * @param applicationContext Context
     * @param configurationFile  File to send
     * @return Boolean true if success
     */
    public static boolean sendFileAsPathToDeviceConfig(final Context applicationContext, final File configurationFile) {
        if (applicationContext != null && configurationFile != null) {
            String strFileName = configurationFile.getName();
            // The receiver is given the copy in the honeywell folder, not the caller's file, and
            // the copy keeps the same file name.
            File pathFile = new File(EZCONFIG_FOLDER, strFileName);

            // Most general method of error handling....
            try {
                FileHelpers.copyFileOrThrow(configurationFile, pathFile);
            } catch (IOException exc) {
                // Do nothing
                Timber.e(exc);
                return false;
            }

            // Broadcast intent to EZConfig DeviceConfigService.
            Intent eanbleDeviceConfigIntent = new Intent("com.honeywell.tools.deviceconfig.enabledeviceconfig");
            // From Android O (API 26) implicit broadcasts do not reach most manifest receivers.
            // Naming the package makes the intent explicit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                eanbleDeviceConfigIntent.setPackage("com.honeywell.tools.ezconfig");
            }

            eanbleDeviceConfigIntent.putExtra("path", pathFile.getAbsolutePath());
            applicationContext.sendBroadcast(eanbleDeviceConfigIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Send Configuration File to EZConfigB
     *
     * @param context           Context
     * @param configurationFile File to send
     * @return Boolean true if success
     */
    public static boolean sendFileAsPathToEZConfig(final Context context, final File configurationFile) {
        if (context != null && configurationFile != null) {
            // Send Override config xml file to ezConfig
            Intent intent = new Intent("com.honeywell.ezconfig.intent.action.importconfig");
            // API 26 is Android O. See the note in sendFileAsPathToDeviceConfig.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setPackage("com.honeywell.tools.ezconfig");
            }

            intent.putExtra("path", configurationFile.getAbsolutePath());
            sendBroadcast(context, intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Send Expert File to Provisioner
     *
     * @param context     Context
     * @param EXMAsString String containing EXMfile
     */
    public static void sendEXMAsStringToProvisioner(final Context context, final String EXMAsString) {
        // Send override config xml file to Provisioner
        Intent intent = new Intent("com.honeywell.tools.provisioner.intent.action.IMPORT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setPackage("com.honeywell.tools.provisioner");
        }

        intent.putExtra("com.honeywell.tools.provisioner.EXTRA_XML", EXMAsString);
        sendBroadcast(context, intent);
    }

    /**
     * Send the intent explicitly to every receiver registered for it
     *
     * @param context Context
     * @param intent  Intent to broadcast
     */
    public static void sendBroadcast(final Context context, final Intent intent) {
        // Each matching receiver gets its own copy of the intent with its component set, so every
        // broadcast is explicit. From API 26 that lets manifest-declared receivers get it. If no
        // receiver matches, nothing is sent. The package set by the callers from API 26 narrows
        // this query to that package.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null) {
            return;
        }

        for (ResolveInfo receiver : receivers) {
            // Copying keeps the caller's intent free of a component, so the same intent can be
            // sent again.
            Intent r = new Intent(intent);
            r.setComponent(
                    new ComponentName(receiver.activityInfo.applicationInfo.packageName, receiver.activityInfo.name));
            context.sendBroadcast(r);
        }
    }

    // endregion

    // region Configuration File Lock

    /**
     * Lock access to config files
     */
    public static void ConfigurationFileLock() {
        // Blocks until the lock is free. The lock is reentrant, so a holder that locks again must
        // unlock as many times.
        mConfigFileLock.lock();
    }

    /**
     * Unlock access to config files
     */
    public static void ConfigurationFileUnlock() {
        // isLocked() reports whether any thread holds the lock, not whether the caller does. The
        // check only skips unlock when nobody holds it. unlock() is still valid only from the
        // thread that locked.
        if (mConfigFileLock.isLocked()) {
            mConfigFileLock.unlock();
        }
    }

    // endregion

    // region DeviceConfigReceiver integration into DeviceOpIntel

    /**
     * Save a configuration file from stream to app's file directory
     *
     * @param context           Context
     * @param inputStreamOfFile Input Stream to file
     * @return Boolean true if save success
     */
    public static boolean saveConfigurationFileToTemp(final Context context, final InputStream inputStreamOfFile) {
        // Both this method and copyFileForProcessing hold the lock, so the temp file is not read
        // while it is still being written.
        ConfigurationFileCourier.ConfigurationFileLock();
        boolean bRet = false;
        // This name must match the one copyFileForProcessing tests for.
        File tempFile = new File(context.getFilesDir(), "DeviceOpIntelTemp.xml");

        // Most general method of error handling.
        try {
            FileHelpers.copyToFileOrThrow(inputStreamOfFile, tempFile);
            bRet = true;
        } catch (IOException exc) {
            // Do nothing
            Timber.e(exc);
        }

        ConfigurationFileCourier.ConfigurationFileUnlock();
        return bRet;
    }

    /**
     * Copy a configuration file from app's file directory to app's file directory overwriting DeviceOpIntel.XML
     *
     * @param context       Context
     * @param strFileToCopy File Name of file in app directory
     * @return Boolean true if copy success
     */
    public static boolean copyFileForProcessing(final Context context, String strFileToCopy) {
        //Lock access to config file
        ConfigurationFileCourier.ConfigurationFileLock();
        boolean bRet = false;

        // Most general method of error handling.
        if (strFileToCopy.equals("DeviceOpIntelTemp.xml")) {
            File destination = new File(context.getFilesDir(), "DeviceOpIntel.xml");
            File temp = new File(context.getFilesDir(), strFileToCopy);
            // Careful here
            try {
                FileHelpers.copyFileOrThrow(temp, destination);
                bRet = true;
            } catch (IOException exc) {
                // Do nothing except the boolean
                Timber.e(exc);
                bRet = false;
            }
        } else {
            // copy asset file to app folder and return boolean for success or not.
            bRet = copyAssetToAppFolder(context, strFileToCopy, "DeviceOpIntel");
        }

        //Release lock on config file
        ConfigurationFileCourier.ConfigurationFileUnlock();
        return bRet;
    }

    // endregion

    // region copy xml asset/app folder/ezconfig folder

    /**
     * Copy an Xml Assets file to an App Folder
     *
     * @param applicationContext  Context
     * @param pathToAsset         Path to asset
     * @param configurationSystem Configuration system name
     * @return true if success
     */
    public static boolean copyAssetToAppFolder(final Context applicationContext, final String pathToAsset, final String configurationSystem) {
        boolean bReturn = false;

        // Test the input stream for accurate asset file...
        String strReadInFile = FileHelpers.loadFileFromAssetsAsString(applicationContext, pathToAsset);

        // Empty or unreadable asset content, or content that does not validate, returns false. In
        // both cases the existing DeviceOpIntel.xml is left as it was.
        if (TextUtils.isEmpty(strReadInFile)) {
            bReturn = false;
        } else if (ConfigurationFileChecker.isValidConfigurationFile(strReadInFile, configurationSystem).equals(TriState.True)) {
            FileOutputStream outs = null;
            try {
                // The output is always DeviceOpIntel.xml, whatever configurationSystem is.
                File destinationFile = new File(applicationContext.getFilesDir(), "DeviceOpIntel.xml");
                outs = new FileOutputStream(destinationFile);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                outs.write(strReadInFile.getBytes());
                bReturn = true;
            } catch (IOException e) {
                Timber.e(e);
                bReturn = false;
            } finally {
                if (outs != null) {
                    try {
                        // Flush and close run in finally, so they also run after a failed write. A
                        // close failure is only logged and does not change the result.
                        outs.flush();
                        outs.close();
                    } catch (IOException e) {
                        Timber.e(e, "Error closing output streams");
                    }
                }
            }
        }

        return bReturn;
    }

    /**
     * Copy an Xml File from /persist to an App Folder
     *
     * @param applicationContext  Context
     * @param configurationSystem Configuration system name
     * @return true if success
     */
    public static boolean copyPersistToAppFolder(final Context applicationContext, final String configurationSystem) {
        // This start value is always replaced by the validity check before it is used.
        boolean bReturn = true;
        String strReadInFile;

        try {
            // Test the input stream for accurate persist file...
            File existingFile =
                    new File(EZCONFIG_PERSIST_FOLDER, "DeviceOpIntel.xml");
            strReadInFile = FileHelpers.loadFileAsString(new FileInputStream(existingFile));
            if (TextUtils.isEmpty(strReadInFile)) {
                Timber.e("existing file is empty");
                return false;
            }

            // validate the persist file before copying it to app's file directory...
            bReturn = ConfigurationFileChecker.isValidConfigurationFile(
                    strReadInFile, configurationSystem).equals(TriState.True);
        } catch (FileNotFoundException fe) {
            Timber.e("Config file doesn't exist");
            return false;
        }

        // A persist file that does not validate returns false and leaves the app copy untouched.
        if (!bReturn)
            return bReturn;

        FileOutputStream outs = null;
        try {
            File destinationFile =
                    new File(applicationContext.getFilesDir(), "DeviceOpIntel.xml");
            outs = new FileOutputStream(destinationFile);
            outs.write(strReadInFile.getBytes());
        } catch (IOException e) {
            Timber.e(e);
            bReturn = false;
        } finally {
            if (outs != null) {
                try {
                    outs.flush();
                    outs.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing output streams");
                }
            }
        }
        return bReturn;
    }

    /**
     * The check will go through the device file system checking for any configuration files.
     * Once it finds one that validates, then it returns true
     *
     * @param configurationSystemName String, the name of the configuration system to restrict the validation.
     * @return Boolean True if when searching through the Android Filesystem we find a configuration file.
     */
    public static boolean checkForExistingConfigFile(final String configurationSystemName) {

        // Only the one fixed persist path is checked. A missing, empty or invalid file gives
        // false.
        boolean bReturn = true;

        try {
            // Test the input stream for accurate persist file...
            File existingFile =
                    new File(EZCONFIG_PERSIST_FOLDER, "DeviceOpIntel.xml");
            String strReadInFile = FileHelpers.loadFileAsString(new FileInputStream(existingFile));
            if (TextUtils.isEmpty(strReadInFile)) {
                Timber.e("existing file is empty");
                return false;
            }

            // validate the persist file...
            bReturn = ConfigurationFileChecker.isValidConfigurationFile(
                    strReadInFile, configurationSystemName).equals(TriState.True);

        } catch (FileNotFoundException fe) {
            Timber.e("Config file doesn't exist");
            return false;
        }

        return bReturn;
    }

    /**
     * Copy an Xml file to download folder
     *
     * @param applicationContext  Context
     * @param bufferedFile        Buffered file
     * @param configurationSystem Configuration system name
     * @return true if success
     */
    public static boolean copyFileToDownloadFolder(final Context applicationContext, final File bufferedFile, final String configurationSystem) {
        boolean bRet = false;

        if (applicationContext != null && bufferedFile != null) {
            // The system name becomes the file name, e.g. "DeviceOpIntel" gives
            // Download/DeviceOpIntel.xml, so an empty name returns false.
            if (TextUtils.isEmpty(configurationSystem))
                return bRet;

            File destinationFile = new File(DOWNLOAD_FOLDER, configurationSystem + ".xml");

            // Most general method of error handling.
            try {
                FileHelpers.copyFileOrThrow(bufferedFile, destinationFile);
                bRet = true;
            } catch (IOException exc) {
                // Do nothing
                Timber.e(exc);
            }
        }

        return bRet;
    }

    /**
     * Copy an Xml file to the EZConfig app folder
     *
     * @param applicationContext Context
     * @param bufferedFile       Buffered file
     * @return the copied file, or null on failure
     */
    public static File copyFileToEZConfigPersistFolder(final Context applicationContext, final File bufferedFile) {
        File destinationFile = null;

        if (applicationContext != null && bufferedFile != null) {

            // Most general method of error handling.
            try {
                // createTempFile gives a unique "temp<digits>.xml" name in the persist folder, or
                // throws if the folder cannot be written, and then null is returned. The caller
                // owns the file; nothing here deletes it.
                File tempFile = File.createTempFile("temp", ".xml", EZCONFIG_PERSIST_FOLDER);
                FileHelpers.copyFileOrThrow(bufferedFile, tempFile);
                destinationFile = tempFile;
            } catch (IOException exc) {
                // Do nothing
                Timber.e(exc);
            }
        }

        return destinationFile;
    }

    /**
     * Copy an Xml file to the EZConfig app folder
     *
     * @param applicationContext  Context
     * @param bufferedFile        Buffered file
     * @param configurationSystem Configuration system name
     * @return the copied file, or null on failure
     */
    public static File copyFileToEZConfigPersistFolder(final Context applicationContext, final File bufferedFile, final String configurationSystem) {
        File destinationFile = null;

        if (applicationContext != null && bufferedFile != null) {
            // Most general method of error handling.
            try {
                // String concatenation turns a null system name into "null.xml". The content is
                // not validated before copying.
                File targetFile = new File(EZCONFIG_PERSIST_FOLDER, configurationSystem + ".xml");
                FileHelpers.copyFileOrThrow(bufferedFile, targetFile);
                destinationFile = targetFile;
            } catch (IOException exc) {
                // Do nothing
                Timber.e(exc);
            }
        }

        return destinationFile;
    }

    /**
     * Place an Xml asset file to the EZConfig App Folder
     *
     * @param applicationContext  Context
     * @param pathToAsset         Path to Asset
     * @param configurationSystem Configuration system name
     * @return true if successful
     */
    public static boolean copyAssetToEZConfigFolder(final Context applicationContext, final String pathToAsset, final String configurationSystem) {
        boolean bReturn = false;

        // Test the input stream for accurate asset file...
        String strReadInFile = FileHelpers.loadFileFromAssetsAsString(applicationContext, pathToAsset);
        if (TextUtils.isEmpty(strReadInFile)) {
            return false;
        } else if (!ConfigurationFileChecker.isValidConfigurationFile(
                strReadInFile, configurationSystem).equals(TriState.True)) {
            return false;
        }

        // set the setup mode
        SetupMode setupMode = new SetupMode();
        // The previous setup mode state is kept so that setup mode is disabled afterwards only if
        // this method enabled it. The early returns above leave setup mode untouched.
        boolean setupModeState = setupMode.getSetupMode();
        if (!setupModeState)
            setupMode.enable(applicationContext);


        // If a configuration file exists nuke it...
        File directory = new File(EZCONFIG_PERSIST_FOLDER.getPath());
        // Every file in the persist folder that validates for this system is deleted, whatever its
        // name, before DeviceOpIntel.xml is written. A missing folder gives an empty list, so
        // nothing is deleted. Delete results are ignored.
        for (String configurationFile : ConfigurationFileCourier.isConfigurationFileInFolder(
                directory, configurationSystem)) {
            File fileToDelete = new File(EZCONFIG_PERSIST_FOLDER, configurationFile);
            fileToDelete.delete();
        }

        // write the asset file into the persist folder...
        FileOutputStream outs = null;
        try {
            File destinationFile =
                    new File(EZCONFIG_PERSIST_FOLDER, "DeviceOpIntel.xml");
            outs = new FileOutputStream(destinationFile);
            outs.write(strReadInFile.getBytes());
            outs.flush();
            bReturn = true;
        } catch (IOException e) {
            Timber.e(e);
            bReturn = false;
        } finally {
            if (outs != null) {
                try {
                    outs.close();
                } catch (IOException e) {
                    Timber.e(e, "Error closing output streams");
                }
            }
        }

        // Runs after both success and a caught write failure, so setup mode is restored either
        // way.
        if (!setupModeState)
            setupMode.disable(applicationContext);

        return bReturn;
    }

    /**
     * Place the DeviceOpIntel.XML file from Honeywell Folder on SD card to App's folder
     *
     * @param applicationContext Context
     * @return true if success
     */
    public static boolean copyEZConfigFolderOpIntelXmlToAppFolder(final Context applicationContext) {
        boolean bReturn = false;

        File sourceFile =
                new File(EZCONFIG_PERSIST_FOLDER, "DeviceOpIntel.xml");
        File destinationFile =
                new File(applicationContext.getFilesDir(), "DeviceOpIntel.xml");

        // Most general method of error handling.
        try {
            // The persist file is copied as is, with no validation.
            FileHelpers.copyFileOrThrow(sourceFile, destinationFile);
            bReturn = true;
        } catch (IOException exc) {
            // Do nothing
            Timber.e(exc);
            bReturn = false;
        }

        return bReturn;
    }

    // endregion

    // region confirmation methods

    // region config file exits check

    /**
     * Verify configuration file exists in App folder
     *
     * @param appContext Application context
     * @return boolean
     */
    public static boolean isOpIntelConfigurationFileInAppFolder(
            final Context appContext) {
        // True if any file in the files directory validates as DeviceOpIntel, not only
        // DeviceOpIntel.xml. A valid DeviceOpIntelTemp.xml left there also counts.
        return !isConfigurationFileInFolder(appContext.getFilesDir(), "DeviceOpIntel").isEmpty();
    }

    /**
     * Verify configuration file exists in Honeywell folder
     *
     * @return boolean
     */
    public static boolean isOpIntelConfigurationFileInEZConfigFolder() {
        return !isConfigurationFileInFolder(EZCONFIG_PERSIST_FOLDER, "DeviceOpIntel").isEmpty();
    }

    /**
     * Verify configuration file exists in a folder
     *
     * @param configFolder        Config file Folder
     * @param configurationSystem Configuration system name
     * @return names of the valid configuration files in the folder
     */
    private static List<String> isConfigurationFileInFolder(final File configFolder, final String configurationSystem) {
        // Never returns null. A missing folder, an unreadable listing (listFiles() gives null) or
        // an empty folder all give an empty list.
        List<String> configurationFileList = new ArrayList<String>();
        if (!configFolder.isDirectory())
            return new ArrayList<String>();

        File[] listOfFiles = configFolder.listFiles();
        if (listOfFiles == null || listOfFiles.length == 0)
            return new ArrayList<String>();

        boolean bReturn = true;
        for (File file : listOfFiles) {
            // Only TriState.True counts. Every other state leaves the file out of the list.
            bReturn = ConfigurationFileChecker.isValidConfigurationFile(file, configurationSystem).equals(TriState.True);

            if (bReturn)
                configurationFileList.add(file.getName());
        }

        return configurationFileList;
    }

    // endregion license file copy

    /**
     * Copy an Xml file to a temp file in the license folder
     *
     * @param context           Context
     * @param destinationCopyFile File to copy
     * @return the copied file, or null on failure
     */
    public static File copyFileToLicenseFolder(final Context context, final File destinationCopyFile) {

        File pathFile = null;

        if (context != null && destinationCopyFile != null) {

            // Most general method of error handling.
            try {
                // The parameter is the source. A unique "tempLicense<digits>.xml" is created in
                // the license folder, and the caller owns it. On failure null is returned.
                File tempFile = File.createTempFile("tempLicense", ".xml", LICENSE_FOLDER);
                FileHelpers.copyFileOrThrow(destinationCopyFile, tempFile);
                pathFile = tempFile;
            } catch (IOException exc) {
                // Do nothing
                Timber.e(exc);
            }
        }

        return pathFile;
    }

    // endregion confirmation methods

    // endregion
}
