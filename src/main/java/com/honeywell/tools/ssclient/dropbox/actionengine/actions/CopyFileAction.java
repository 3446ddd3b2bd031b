package com.honeywell.tools.ssclient.dropbox.actionengine.actions;

import com.honeywell.tools.ssclient.dropbox.actionengine.common.Action;
import com.honeywell.tools.ssclient.dropbox.actionengine.common.ErrorCode;
import com.honeywell.tools.ssclient.opintel.helpers.FileHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Action which copies an individual file.
 */
public class CopyFileAction extends Action {

	// The source of the file
	private final File mSource;

	// The destination of the file
	private final File mDest;

	/**
	 * Default ctor.
	 * @param sourceAsString
	 * Source file location.
	 * @param destAsString
	 * Destination file location.
	 */
	public CopyFileAction(String sourceAsString, String destAsString) {
		// The paths are only wrapped here; neither file is touched until performAction opens them.
		this.mSource = new File(sourceAsString);
		this.mDest = new File(destAsString);
	}

	/**
	 * Ctor which take File objects for their attributes.
	 * @param sourceAsFile
	 * The source file object.
	 * @param destAsFile
	 * The destination file object.
	 */
	public CopyFileAction(File sourceAsFile, File destAsFile) {
		this.mSource = sourceAsFile;
		this.mDest = destAsFile;
	}

	@Override
	public void performAction() {
		// Variables
		ErrorCode errorCode = ErrorCode.kSuccess;

		// Both streams close automatically in reverse order, and an IOException from opening,
		// copying or closing lands in the catch below.
		try (
				FileInputStream src = new FileInputStream(mSource);
				FileOutputStream dest = new FileOutputStream(mDest)
		) {
			// use our helper method to transfer the bytes
			FileHelpers.copyFile(src, dest);
		} catch (IOException e) {
			// Every failure maps to this single code; actionComplete runs exactly once either way.
			errorCode = ErrorCode.kFilesystemCopierError;
		}

		// Inform our action processor that we're completed
		// with our action.
		mActionProcessor.actionComplete(this, errorCode);
	}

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
		return "CopyFileAction";
	}
}
