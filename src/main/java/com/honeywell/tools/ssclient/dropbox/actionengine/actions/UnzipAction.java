/*
 * Extracts a zip archive into an output directory by handing both locations to
 * Zipper.unzipArchive, then reports kSuccess or kError to the owning ActionProcessor from the
 * boolean it returns. String paths and File objects are kept in separate field pairs, and
 * performAction uses whichever pair the chosen constructor filled.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.actions;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.Action;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.dropbox.helpers.Zipper;

import java.io.File;

public class UnzipAction extends Action {
    private final String mArchiveAsString;
    private final String mOutputDirAsString;
    private final File mArchiveAsFile;
    private final File mOutputDirAsFile;

    public UnzipAction( final String archivePath, final String outputDir) {
        mArchiveAsString = archivePath;
        mOutputDirAsString = outputDir;
        mArchiveAsFile = null;
        mOutputDirAsFile = null;
    }

    public UnzipAction( final File archivePath, final File outputDir) {
        mArchiveAsString = null;
        mOutputDirAsString = null;
        mArchiveAsFile = archivePath;
        mOutputDirAsFile = outputDir;
    }

    @Override
    public void performAction() {
        // Remains kNPE when neither pair is complete, for example a null archive path with a valid
        // output directory; the processor then drops any actions still queued.
        ErrorCode result = ErrorCode.kNPE;
        boolean successFlag;
        if (mArchiveAsString != null && mOutputDirAsString != null) {
            successFlag = Zipper.unzipArchive(mArchiveAsString,mOutputDirAsString);
            result = successFlag ? ErrorCode.kSuccess : ErrorCode.kError;
        } else if(mArchiveAsFile != null && mOutputDirAsFile != null) {
            successFlag = Zipper.unzipArchive(mArchiveAsFile, mOutputDirAsFile);
            result = successFlag ? ErrorCode.kSuccess : ErrorCode.kError;
        }
        // Reported before performAction returns, so the processor continues with the next action
        // from inside this call.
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

    @Override
    public void actionCompleted(ErrorCode result) {
    }

    @Override
    public String type() {
        return "UnzipAction";
    }
}
