/*
 * Carries out file-explorer commands parsed from data-channel JSON and reports results through the
 * callback inherited from DataChannelOperation. process dispatches on the command: downloads and
 * deletes are checked and handed to the callback, the toggle and provisioning commands report the
 * setup mode, and FILE_UPLOAD prepares an empty ".TEST.zip" in the target directory. Later DATA
 * commands append base64 chunks to that file through the shared mFile and mOutputStream. Once its
 * length reaches the declared size, it is unzipped, reported and deleted. An upload therefore
 * needs FILE_UPLOAD before its DATA chunks, and a new FILE_UPLOAD discards any unfinished one.
 */
package com.honeywell.tools.ssclient.remoteControl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.honeywell.tools.ssclient.SetupMode;
import com.honeywell.tools.ssclient.opintel.interfaces.IConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import timber.log.Timber;

/**
 * DataChannelFileOperation to perform datachannel file related operations
 */

class DataChannelFileOperation extends DataChannelOperation implements IWebRTCConstants, IConstants {
    private static final String TAG = "DataChannelFileOperation";

    private static final Logger logger = Logger.getLogger("SecurityException");
    /**
     * Append stream to the upload file. It is non-null only between a successful FILE_UPLOAD and
     * that upload's completion or failure.
     */
    OutputStream mOutputStream = null;
    Context mContext;
    private final boolean mDbg;
    /**
     * Temporary archive being received. FILE_UPLOAD sets it, and it is cleared on completion, on
     * low disk space or on a write failure.
     */
    private File mFile;

    /**
     * Constructor
     *
     * @param callback Returns status by executing callback methods
     */
    public DataChannelFileOperation(final DataChannelOperationCallBack callback, final Context context,
                                    final boolean dbg) {
        super(callback);
        mContext = context;
        mDbg = dbg;
    }

    @Override
    protected void process(final DataChannelCommandAsJson fileCommandAsJson) {
        String filePath = fileCommandAsJson.getFilePath();
        // The command constant's name, such as "FILE_DELETE", tags the status replies for this
        // request.
        String fileClientCallbackName =
                fileCommandAsJson.getFileCommands().getName();
        if (mDbg) {
            Timber.d("FileOperationType is %s", fileCommandAsJson.getFileCommands());
        }
        switch (fileCommandAsJson.getFileCommands()) {
            case FILE_UPLOAD: {
                try {
                    // The request is refused whenever FileExplorerHelpers.isValidPathToAccess
                    // returns true for the path against VISIBLE_PATHS. The download and delete
                    // branches make the same call.
                    if (FileExplorerHelpers.isValidPathToAccess(filePath, VISIBLE_PATHS, mContext)) {
                        Timber.d("Given path cannot be accessed");
                        mMessageCallback.sendStatus(fileClientCallbackName,
                                FileExplorerErrorCodeConstants.UPLOAD_PATH_CAN_NOT_BE_ACCESSED.getValue());
                        return;
                    }
                    File newDir = new File(filePath);
                    if (!newDir.exists()) {
                        Timber.i("Directory Doesn't exist ");
                        mMessageCallback.sendFileStructureDataUpdate(filePath, getProvisionStatus(fileCommandAsJson.getFileCommands()),
                                FileExplorerErrorCodeConstants.UPLOAD_DIRECTORY_FILE_DOES_NOT_EXISTS.getValue(), fileClientCallbackName);
                        return;
                    }
                    // Closing the previous stream and deleting the previous file drops any
                    // unfinished upload, so one upload is in progress at a time.
                    if (mOutputStream != null) {
                        try {
                            mOutputStream.close();
                        } catch (IOException exception) {
                            //Ignore
                        }
                        mOutputStream = null;
                    }
                    if (mFile != null) {
                        mFile.delete();
                    }
                    mFile = new File(newDir, ".TEST.zip");

                    // A leftover file is removed so that createNewFile succeeds and writing starts
                    // from length zero. processData relies on this, because it compares the file
                    // length with the declared size.
                    if (mFile.exists()) {
                        mFile.delete();
                    }
                    if (!mFile.createNewFile()) {
                        Timber.i("Failed to create file");
                        mMessageCallback.sendStatus(fileClientCallbackName, FileExplorerErrorCodeConstants.FAILED_TO_CREATE_FILE.getValue());
                        return;
                    }
                    // Append mode writes the chunks in the order they arrive.
                    mOutputStream = new FileOutputStream(mFile, true);
                } catch (IOException | NullPointerException | SecurityException e) {
                    logger.log(Level.WARNING, "DataChannelFileOperation - SSClient Exception : " + e.getMessage());
                    mMessageCallback.sendStatus(fileClientCallbackName, FileExplorerErrorCodeConstants.FAILED_TO_CREATE_FILE.getValue());
                    // After the failure is reported, it is rethrown so the caller also sees it.
                    throw new IllegalStateException("Failed to create" + mFile + ": " + e);
                }
                return;
            }
            case FILE_DOWNLOAD: {
                String fileNames = fileCommandAsJson.getFileNames();
                if (TextUtils.isEmpty(fileNames) || TextUtils.isEmpty(filePath)) {
                    mMessageCallback.sendStatus(fileClientCallbackName, FileExplorerErrorCodeConstants.DOWNLOAD_OPERATION_FAILED.getValue());
                    return;
                }
                if (FileExplorerHelpers.isValidPathToAccess(filePath, VISIBLE_PATHS, mContext)) {
                    Timber.d("Given path cannot be accessed");
                    mMessageCallback.sendStatus(fileClientCallbackName,
                            FileExplorerErrorCodeConstants.DOWNLOAD_PATH_CAN_NOT_BE_ACCESSED.getValue());
                    return;
                }
                boolean isDirPresent = new File(filePath).exists();
                boolean isProvisioningDeviceMode = getProvisionStatus(fileCommandAsJson.getFileCommands());
                if (!isDirPresent) {
                    Timber.i("Directory Doesn't exist ");
                    mMessageCallback.sendFileStructureDataUpdate(filePath, isProvisioningDeviceMode,
                            FileExplorerErrorCodeConstants.DOWNLOAD_DIRECTORY_FILE_DOES_NOT_EXISTS.getValue(), fileClientCallbackName);
                    return;
                }
                // Names are split on commas and not trimmed, so "a.txt, b.txt" yields " b.txt".
                // Input made only of commas, such as ",,", splits into zero names and is rejected
                // below.
                String files[] = fileNames.split(",");
                if (files.length == 0) {
                    mMessageCallback.sendStatus(fileClientCallbackName, FileExplorerErrorCodeConstants.DOWNLOAD_OPERATION_FAILED.getValue());
                    return;
                }
                List<String> fileList = Arrays.asList(files);
                // Every name must resolve inside filePath, so a name like "../other" makes the
                // whole request fail.
                if (!areFilesInsideDirectory(filePath, fileList)) {
                    Timber.d("Given path cannot be accessed");
                    mMessageCallback.sendStatus(fileClientCallbackName,
                            FileExplorerErrorCodeConstants.DOWNLOAD_PATH_CAN_NOT_BE_ACCESSED.getValue());
                    return;
                }
                mMessageCallback.sendRawFileData(filePath, fileList, isProvisioningDeviceMode);
                return;
            }
            case FILE_EXPLORER_TOGGLE:
            case PROVISIONING_MODE_ENABLED:
            case PROVISIONING_MODE_DISABLED: {
                // For the enable and disable commands this may switch the device's setup mode. All
                // three commands then report the resulting mode with an empty path and name.
                boolean isProvisioningDeviceMode = getProvisionStatus(fileCommandAsJson.getFileCommands());
                mMessageCallback.sendFileStructureDataUpdate("", isProvisioningDeviceMode,
                        FileExplorerErrorCodeConstants.SUCCESS.getValue(), "");
                return;
            }
            case FILE_DELETE: {
                String fileNames = fileCommandAsJson.getFileNames();
                if (TextUtils.isEmpty(fileNames) || TextUtils.isEmpty(filePath)) {
                    mMessageCallback.sendStatus(fileClientCallbackName, FileExplorerErrorCodeConstants.DELETE_OPERATION_FAILED.getValue());
                    return;
                }
                if (FileExplorerHelpers.isValidPathToAccess(filePath, VISIBLE_PATHS, mContext)) {
                    Timber.d("Given path cannot be accessed");
                    mMessageCallback.sendStatus(fileClientCallbackName,
                            FileExplorerErrorCodeConstants.DELETE_PATH_CAN_NOT_BE_ACCESSED.getValue());
                    return;
                }

                boolean isDirPresent = new File(filePath).exists();
                boolean isProvisioningDeviceMode = getProvisionStatus(fileCommandAsJson.getFileCommands());
                if (!isDirPresent) {
                    Timber.i("Directory Doesn't exist ");
                    mMessageCallback.sendFileStructureDataUpdate(filePath, isProvisioningDeviceMode,
                            FileExplorerErrorCodeConstants.DELETE_DIRECTORY_FILE_DOES_NOT_EXISTS.getValue(), fileClientCallbackName);
                    return;
                }
                String files[] = fileNames.split(",");
                if (files.length == 0) {
                    mMessageCallback.sendStatus(fileClientCallbackName,
                            FileExplorerErrorCodeConstants.DELETE_OPERATION_FAILED.getValue());
                    return;
                }
                List<String> fileList = Arrays.asList(files);
                // This applies the same containment rule as downloads, so nothing outside filePath
                // can be passed to deleteFile.
                if (!areFilesInsideDirectory(filePath, fileList)) {
                    Timber.d("Given path cannot be accessed");
                    mMessageCallback.sendStatus(fileClientCallbackName,
                            FileExplorerErrorCodeConstants.DELETE_PATH_CAN_NOT_BE_ACCESSED.getValue());
                    return;
                }
                mMessageCallback.deleteFile(filePath, fileList, isProvisioningDeviceMode);
                return;
            }
            case DATA: {
                processData(fileCommandAsJson);
                return;
            }
            default: {
                // NoOp ends here and gets no reply.
                Timber.d("Unidentified command passed");
                break;
            }
        }
    }

    /**
     * Checks that every file name resolves to a location inside the given directory
     *
     * @param dirPath   directory path
     * @param fileNames file names relative to the directory
     * @return true if all names stay inside the directory
     */
    private static boolean areFilesInsideDirectory(String dirPath, List<String> fileNames) {
        // Canonical paths resolve "." and ".." segments. For example, with dir "/sdcard/Docs", the
        // name "../Other/a" becomes "/sdcard/Other/a", which lacks the prefix "/sdcard/Docs/" and
        // fails. An I/O or security error also returns false.
        try {
            String base = new File(dirPath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/sdcard/Docs2" from matching
            // "/sdcard/Docs". It also means a name of "" or ".", which resolves to the directory
            // itself, fails.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            for (String name : fileNames) {
                String target = new File(base, name).getCanonicalPath();
                if (!target.startsWith(prefix)) {
                    return false;
                }
            }
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        }
    }

    /**
     * Get provision status, switching the setup mode when the command asks for it
     *
     * @param command operation
     * @return status
     */
    private boolean getProvisionStatus(DataChannelCommands command) {
        // Reads the current setup mode and switches it only for the two provisioning commands, and
        // only when the mode would actually change. Any other command just returns the current
        // mode.
        boolean enable;
        SetupMode setupMode = new SetupMode();
        boolean isProvisioningDeviceMode = setupMode.getSetupMode();
        if (command.equals(DataChannelCommands.PROVISIONING_MODE_ENABLED)) {
            //enable
            if (!isProvisioningDeviceMode)
                setupMode.enable(mContext);
            enable = true;
        } else if (command.equals(DataChannelCommands.PROVISIONING_MODE_DISABLED)) {
            //disable
            if (isProvisioningDeviceMode)
                setupMode.disable(mContext);
            enable = false;
        } else {
            enable = isProvisioningDeviceMode;
        }
        return enable;
    }

    protected void processData(DataChannelCommandAsJson fileCommandAsJson) {
        try {
            // A DATA chunk that arrives before FILE_UPLOAD, or after the upload finished or
            // failed, is ignored without a reply.
            if (mFile == null || !mFile.exists() || mOutputStream == null) {
                Timber.d("File doesn't exist");
                return;
            }
            // Malformed base64 throws IllegalArgumentException, which the catch below turns into
            // an aborted upload.
            byte[] raw = Base64.decode(fileCommandAsJson.getFileData().getBytes(), Base64.NO_WRAP);
            if (raw.length == 0) {
                // Nothing to write
                return;
            }
            // Each chunk carries the total size of the whole file, and free space is checked
            // against the part of that total not yet written.
            long lengthOfFile = Long.parseLong(fileCommandAsJson.getFileSize());
            // For example, with a declared size of 10,000 and 4,000 bytes already written, 6,000
            // bytes of free space are required. A non-numeric size throws NumberFormatException,
            // which is an IllegalArgumentException and is caught below.
            if (!FileExplorerHelpers.checkForAvailableSpace(lengthOfFile - mFile.length())) {
                mMessageCallback.sendStatus("FILE_UPLOAD",
                        FileExplorerErrorCodeConstants.INSUFFICIENT_DISK_SPACE.getValue());
                Timber.d("Insufficient disk space");
                // Clearing both fields makes every later chunk of this upload hit the early return
                // above.
                mOutputStream.close();
                mOutputStream = null;
                mFile.delete();
                mFile = null;
            } else {
                mOutputStream.write(raw);
                if (mDbg) {
                    Timber.d("After Writing file length %d", mFile.length());
                }
                // FileOutputStream is unbuffered, so the length already includes this chunk. With
                // a size of 10,000 and chunks of 6,000 and 4,000, the second write reaches 10,000
                // and triggers extraction.
                if (mFile.length() >= lengthOfFile) {
                    int errorCode;
                    try {
                        FileExplorerHelpers.unzipFile(mFile);
                        errorCode = FileExplorerErrorCodeConstants.SUCCESS.getValue();
                    } catch (IllegalArgumentException e) {
                        Timber.e(e);
                        // A failed extraction is still reported through the structure update
                        // below, only with a failure code instead of SUCCESS.
                        errorCode = FileExplorerErrorCodeConstants.UPLOAD_OPERATION_FAILED.getValue();
                    }
                    // The parent of the archive is the upload directory. Because the command here
                    // is DATA, getProvisionStatus only reads the mode.
                    mMessageCallback.sendFileStructureDataUpdate(mFile.getParent(),
                            getProvisionStatus(fileCommandAsJson.getFileCommands()), errorCode, "FILE_UPLOAD");
                    mFile.delete();
                    mFile = null;
                    mOutputStream.close();
                    mOutputStream = null;
                }
            }
        } catch (IOException | NullPointerException | IllegalArgumentException e) {
            // Any failure discards the partial file and the stream, so the next FILE_UPLOAD starts
            // fresh, and then reports that the upload failed.
            mFile.delete();
            mFile = null;
            try {
                mOutputStream.close();
            } catch (IOException exception) {
                //Ignore
            }
            mOutputStream = null;
            Timber.e("WebRtc: processData exception %s", e);
            mMessageCallback.sendStatus("FILE_UPLOAD", FileExplorerErrorCodeConstants.UPLOAD_OPERATION_FAILED.getValue());
        }
    }
}
