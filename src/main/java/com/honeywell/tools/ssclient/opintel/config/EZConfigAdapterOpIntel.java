/*
 * Handles provisioning broadcasts that export or import the DeviceOpIntel XML settings file kept
 * in the app's files directory. handleOnReceive branches on the action. Export returns the file's
 * text in a reply broadcast, or copies the file into a given folder through saveToFile and copy.
 * Import validates the incoming file or string, drops imports that arrive too close together, and
 * then either queues a command worker or stores the XML through loadFromFile or loadFromXmlData
 * before notifying the startup state machine. Both paths share the stored file, and imports also
 * share the static time of the last import.
 */
package com.honeywell.tools.ssclient.opintel.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.Data;

import com.honeywell.tools.ssclient.SSClientApp;
import com.honeywell.tools.ssclient.opintel.helpers.ConfigurationFileChecker;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;
import com.honeywell.tools.ssclient.opintel.helpers.TriState;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;
import com.honeywell.tools.ssclient.opintel.startup.StartupStateMachine;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerFactory;
import com.honeywell.tools.ssclient.opintel.workers.OpIntelWorkerTypes;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * EZConfigAdapter Interface for EZProvisioner
 */

public class EZConfigAdapterOpIntel implements IConstants {

    /**
     * Base name of the stored file. It is also sent as the File extra on export and passed to the
     * configuration checks.
     */
    public static final String SUBSYSTEM = "DeviceOpIntel";
    private final Context mContext;
    /**
     * Imports closer together than this (15000 ms) are ignored. The timestamp is static, so every
     * adapter instance in the process shares it.
     */
    private static final long mSafetyTime = TimeUnit.SECONDS.toMillis(15);
    private static long mLastCallTimeStamp = 0;

    public EZConfigAdapterOpIntel(final Context context) {
        mContext = context;
    }

    /**
     * Synchronized on this adapter, so broadcasts handled by the same instance run one at a time.
     */
    public synchronized void handleOnReceive(Intent intent) {

        final OpIntelAppSettings opIntelAppSettings = ((SSClientApp)mContext.getApplicationContext())
                .getApplicationComponent().provideOpIntelAppSettings();

        boolean bDeviceAllowed = true;
        // The two listed device types fall through to default with the flag already cleared, so
        // those devices ignore every action.
        switch (opIntelAppSettings.getDeviceType()){
            case DEVICE_TYPE_CX75:
            case DEVICE_TYPE_CN51:
                bDeviceAllowed = false;
            default:
                break;
        }
        if (!bDeviceAllowed) {
            return;
        }

        if ("com.honeywell.ezconfig.intent.action.EXPORT_XML".equals(intent.getAction()) ||
                "com.honeywell.ezconfig.intent.action.EXPORT_INT_XML".equals(intent.getAction())) {
            // With a Cookie extra, the file text goes back in the EXM extra of a broadcast limited
            // to the provider package, and the cookie is echoed. Without one, the file is copied
            // into the folder named by the path extra.
            if (intent.hasExtra("Cookie")) {
                Intent dataIntent = new Intent("com.honeywell.ezconfig.intent.action.EXPORT_APP_CONFIG");
                dataIntent.putExtra("Packagename", "com.honeywell.tools.ssclient");
                dataIntent.putExtra("EXM", saveToFile(null));
                dataIntent.putExtra("Cookie",
                        intent.getStringExtra("Cookie"));
                dataIntent.putExtra("File", SUBSYSTEM);
                dataIntent.setPackage("com.honeywell.tools.ezprovider");
                mContext.sendBroadcast(dataIntent);
            } else {
                String path = intent.getStringExtra("path");
                saveToFile(new File(path, String.format("%s.xml", SUBSYSTEM)));
            }
        }
        else if ("com.honeywell.ezconfig.intent.action.IMPORT_XML".equals(intent.getAction()) ||
                "com.honeywell.ezconfig.intent.action.IMPORT_INT_XML".equals(intent.getAction())) {
            String stringData = intent.getStringExtra("data");
            String filePath = intent.getStringExtra("path");

            // need to handle either a String type or File type
            if (filePath == null && stringData == null) {
                return;
            }
            File sourceFile = null;

            Timber.d("EZConfigAdapterOpIntel - IMPORT_XML %s", filePath );
            // When both extras are present, the path wins and the data string is used only if a
            // command file is read into it below.
            if (filePath != null) {
                sourceFile = new File(filePath);

                if (!ConfigurationFileChecker.isValidConfigurationFile(sourceFile, SUBSYSTEM).equals(TriState.True)){
                    Timber.d("isValidConfigurationFile File failed" );
                    return;
                }
            }
            else {
                if (!ConfigurationFileChecker.isValidConfigurationFile(stringData, SUBSYSTEM).equals(TriState.True)) {
                    Timber.d("isValidConfigurationFile String failed");
                    return;
                }
            }


            // The stamp is updated before the check, so every validated import restarts the
            // window, even one that is then dropped. For imports at T, T+10 s and T+20 s, the
            // second is dropped (10 s ≤ 15 s), and so is the third (10 s after the second).
            final long lastCallTime = mLastCallTimeStamp;
            mLastCallTimeStamp = System.currentTimeMillis();
            if( lastCallTime != 0 &&  System.currentTimeMillis() - lastCallTime <= mSafetyTime)
            {
                Timber.d("Received two EZConfig broadcasts within %d seconds", TimeUnit.MILLISECONDS.toSeconds(mSafetyTime));
                return;
            }


            TriState hasCommand;
            if (filePath != null) {
                hasCommand = ConfigurationFileChecker.hasCommand(sourceFile);
            }
            else {
                hasCommand = ConfigurationFileChecker.hasCommand(stringData);
            }


            // A Default result ends the import with no change. Any result other than True is
            // handled as having no command.
            if (hasCommand.equals(TriState.Default)) {
                Timber.d("hasCommand failed" );
                return;
            }


            // a command in the first broadcast goes straight to the state machine
            if (!hasCommand.equals(TriState.True) || lastCallTime != 0)
            {
                // A command reaches this branch only on an import after the first (lastCallTime
                // not 0). It is queued as a one-time worker job and never reaches the state
                // machine. An empty or unreadable file queues nothing.
                if (hasCommand.equals(TriState.True)) {
                    if (filePath != null) {
                        try {
                            // On a read error the text becomes empty, so the check below queues no
                            // work.
                            stringData = FileHelpers.loadFileAsString(new FileInputStream(sourceFile));
                        } catch (IOException e) {
                            Timber.e(e);
                            stringData = "";
                        }
                    }

                    if (!TextUtils.isEmpty(stringData)) {

                        OpIntelWorkerFactory opIntelWorkerFactory = new OpIntelWorkerFactory();
                        // hand the command data to a one-time worker
                        Data data = opIntelWorkerFactory.makeOneTimeWorkRequestData(mContext, OpIntelWorkerTypes.OPINTEL_COMMAND, stringData);
                        opIntelWorkerFactory.makeOneTimeWorkRequestWithAppend(mContext, OpIntelWorkerTypes.OPINTEL_COMMAND, data);
                    }
                    return;
                }



                // -1 means the version could not be read, and versions above 5 are rejected. For
                // example, 5 goes on to be stored, while 6 returns.
                int iXMLVersion = -1;
                if (filePath != null) {
                    iXMLVersion = ConfigurationFileChecker.getDeviceOpIntelXMLVersion(sourceFile);
                }
                else {
                    iXMLVersion = ConfigurationFileChecker.getDeviceOpIntelXMLVersion(stringData);
                }

                if (iXMLVersion == -1) {
                    Timber.d("getDeviceOpIntelXMLVersion failed" );
                    return;
                }

                if (iXMLVersion > 5) {
                    Timber.d("XML v6 or greater" );
                    return;
                }


                // Writes the XML to the stored file. The state machine is told only when this
                // returns true.
                boolean bLoadConfig = false;

                if (filePath != null) {
                    bLoadConfig = loadFromFile(sourceFile);
                }
                else {
                    bLoadConfig = loadFromXmlData(stringData);
                }

                if (!bLoadConfig) {
                    Timber.d("configXMLExists failed" );
                    return;
                }
            }


            ((SSClientApp)mContext.getApplicationContext()).getApplicationComponent()
                    .provideStartupStateMachineFacade().sendCmdToStateMachine(StartupStateMachine.CMD_EZCONFIG_ADAPTER_OPINTEL);

        }
    }

    /**
     * Copy the content of a file to another file and return that content
     *
     * @param src  The path to the file to be copied
     * @param dest The path where the file will be copied to, or null to only read src
     */
    private String copy(final File src, final File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;

        final StringBuilder contents = new StringBuilder();

        try {
            Timber.d("copy - src = %s", src.toString());

            in = new FileInputStream(src);
            if (dest != null) {
                out = new FileOutputStream(dest);
            }

            // Reads in 1024-byte chunks until read returns 0 or -1. Each chunk is written to dest
            // when one is given, and its UTF-8 text is appended to the result.
            byte[] data = new byte[1024];
            int size = 0;
            while ((size = in.read(data)) > 0) {
                if (out != null) {
                    out.write(data, 0, size);
                }
                contents.append(new String(data, 0, size, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            Timber.e(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Timber.e(ex, "Error closing streams");
            }
        }
        return contents.toString();
    }

    /**
     * A null target means export by broadcast, so the stored file is only read. Otherwise the file
     * is copied to the target when it exists and the copied text is returned; a missing file gives
     * an empty string.
     */
    private String saveToFile(final File fileToCopyTo) {
        Timber.d("saveToFile");

        String contents = "";
        final File appPropertiesFile = new File(mContext.getFilesDir(), String.format("%s.xml", SUBSYSTEM));
        if (fileToCopyTo == null) {
            contents = FileHelpers.loadFileAsString(appPropertiesFile.getAbsolutePath());
        } else {
            try {
                final File deviceOpIntelXML = new File(mContext.getFilesDir(), String.format("%s.xml", SUBSYSTEM));
                if (deviceOpIntelXML.exists()) {
                    contents = copy(deviceOpIntelXML, fileToCopyTo);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        return contents;
    }

    /**
     * Returns true once the stream has been copied into the stored file. An open or copy error is
     * logged and gives false.
     */
    public boolean loadFromFile(final File fullPath) {
        Timber.d("loadFromFile - %s", fullPath.toString());

        try (InputStream inputStream = new FileInputStream(fullPath)) {
            loadToData(inputStream);
            return true;
        } catch (IOException e) {
            Timber.e(e);
            return false;
        }
    }

    private boolean loadFromXmlData(final String xmlData) {
        Timber.d("loadFromXmlData");
        // The string is encoded as UTF-8 bytes, the same charset copy uses when it reads the file
        // back.
        try (InputStream inputStream = new ByteArrayInputStream(xmlData.getBytes(StandardCharsets.UTF_8.name()))) {
            loadToData(inputStream);
            return true;
        } catch (IOException e) {
            Timber.e(e);
        }

        return false;
    }

    /**
     * Copies the stream into DeviceOpIntel.xml in the files directory, the same file saveToFile
     * exports. Any IOException thrown by copyToFileOrThrow reaches the caller.
     */
    private void loadToData(final InputStream inputStream) throws IOException {
        final File appPropertiesFile = new File(mContext.getFilesDir(), String.format("%s.xml", SUBSYSTEM));
        FileHelpers.copyToFileOrThrow(inputStream, appPropertiesFile);
    }

}
