/*
 * Applies one set of read, write and execute permission choices to the files and subdirectories
 * below a given directory, then reports the outcome to the owning ActionProcessor. performAction
 * picks the target from whichever constructor was used. start checks the target and lists its
 * entries, and dirTree walks them depth first, handing each entry to doFile, which calls the three
 * File permission setters. The top directory's own permissions are not changed.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.Action;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;

import java.io.File;

import timber.log.Timber;

public class SetPermissionsAction extends Action {
    private final String mOutputDirAsString;
    private final File mOutputDirAsFile;
    private final boolean mReadable;
    private final boolean mReadableOwnerOnly;
    private final boolean mWriteable;
    private final boolean mWriteableOwnerOnly;
    private final boolean mExecutable;
    private final boolean mExecutableOwnerOnly;


    /**
     * Each array holds two flags: index 0 says whether to grant the permission, and index 1 says
     * whether the change applies to the owner only. An array shorter than two throws
     * ArrayIndexOutOfBoundsException here.
     */
    public SetPermissionsAction(final boolean[] readable, final boolean[] writeable, final boolean[] executable, final String outputDirAsString) {
        mOutputDirAsString = outputDirAsString;
        mOutputDirAsFile = null;
        mReadable = readable[0];
        mReadableOwnerOnly = readable[1];
        mWriteable = writeable[0];
        mWriteableOwnerOnly = writeable[1];
        mExecutable = executable[0];
        mExecutableOwnerOnly = executable[1];

    }

    public SetPermissionsAction(final boolean[] readable, final boolean[] writeable, final boolean[] executable, final File outputDirAsFile) {
        mOutputDirAsString = null;
        mOutputDirAsFile = outputDirAsFile;
        mReadable = readable[0];
        mReadableOwnerOnly = readable[1];
        mWriteable = writeable[0];
        mWriteableOwnerOnly = writeable[1];
        mExecutable = executable[0];
        mExecutableOwnerOnly = executable[1];
    }

    @Override
    public void performAction() {
        // Stays kNPE when neither target was given, and that code is still passed to
        // actionComplete, which drops any actions still queued because it is not kSuccess.
        ErrorCode result = ErrorCode.kNPE;
        boolean successFlag;
        if (mOutputDirAsString != null) {
            successFlag = start(new File(mOutputDirAsString));
            result = successFlag ? ErrorCode.kSuccess : ErrorCode.kError;
        } else if(mOutputDirAsFile != null) {
            successFlag = start(mOutputDirAsFile);
            result = successFlag ? ErrorCode.kSuccess : ErrorCode.kError;
        }
        // Completion is reported before performAction returns, so the processor may start the next
        // queued action inside this call.
        mActionProcessor.actionComplete(this, result);
    }

    @Override
    public void terminateProcessing() {
        // No cleanup needed
    }

    @Override
    public void suspendAction() {
        // Not used
    }

    @Override
    public void resumeAction() {
        // Not used
    }

    private boolean start(File topdir) {
        if (!(topdir.exists() && topdir.isDirectory())) {
            return false;
        }

        File[] list = topdir.listFiles();
        // A null list means the directory could not be read and yields false; an empty directory
        // yields true with nothing changed.
        return list != null && dirTree(list, 0, 0);
    }

    /**
     * Walks the entries of one directory by index. It loops over the siblings, so call depth
     * grows only with nesting.
     */
    private boolean dirTree(File[] files, int x, int level) {
        for (; x < files.length; x++) {
            if (files[x].isFile()) {
                Timber.d("%s", files[x].getName());
                doFile(files[x]);
            } else if (files[x].isDirectory()) {
                Timber.d("[%s]", files[x].getName());
                File[] children = files[x].listFiles();
                if (children != null) {
                    // The subtree is finished before doFile runs on the directory itself, so a
                    // directory's permissions change only after the entries inside it have been
                    // handled. Example: for entries f and d, where d holds g, g is changed before
                    // d.
                    dirTree(children, 0, level + 1);
                }
                doFile(files[x]);
            }
        }
        return true;
    }

    private boolean doFile(File file) {
        Timber.d("path %s", file.getAbsolutePath());
        // Each setter is tried whatever the previous one returned.
        boolean writableFlag = file.setWritable(mWriteable, mWriteableOwnerOnly);
        Timber.d("setWriteable %b", writableFlag);
        boolean executableFlag = file.setExecutable(mExecutable, mExecutableOwnerOnly);
        Timber.d("setExecutable %b", executableFlag);
        boolean readableFlag = file.setReadable(mReadable, mReadableOwnerOnly);
        Timber.d("setReadable %b", readableFlag);
        return readableFlag | writableFlag | executableFlag;
    }


    @Override
    public void actionCompleted(ErrorCode result) {
    }

    @Override
    public String type() {
        return "SetPermissionsAction";
    }
}
