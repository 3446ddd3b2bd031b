package com.honeywell.tools.ssclient.dropbox.actionengine.common;

/**
 * Result codes of the actions and of the update engine, with the update engine's numbers. The
 * four flags are high bits that the update engine may add to a code.
 */
public enum ErrorCode {
    kSuccess(0),
    kError(1),
    kOmahaRequestError(2),
    kOmahaResponseHandlerError(3),
    kFilesystemCopierError(4),
    kPostinstallRunnerError(5),
    kPayloadMismatchedType(6),
    kInstallDeviceOpenError(7),
    kKernelDeviceOpenError(8),
    kDownloadTransferError(9),
    kPayloadHashMismatchError(10),
    kPayloadSizeMismatchError(11),
    kDownloadPayloadVerificationError(12),
    kDownloadNewPartitionInfoError(13),
    kDownloadWriteError(14),
    kNewRootfsVerificationError(15),
    kNewKernelVerificationError(16),
    kSignedDeltaPayloadExpectedError(17),
    kDownloadPayloadPubKeyVerificationError(18),
    kPostinstallBootedFromFirmwareB(19),
    kDownloadStateInitializationError(20),
    kDownloadInvalidMetadataMagicString(21),
    kDownloadSignatureMissingInManifest(22),
    kDownloadManifestParseError(23),
    kDownloadMetadataSignatureError(24),
    kDownloadMetadataSignatureVerificationError(25),
    kDownloadMetadataSignatureMismatch(26),
    kDownloadOperationHashVerificationError(27),
    kDownloadOperationExecutionError(28),
    kDownloadOperationHashMismatch(29),
    kOmahaRequestEmptyResponseError(30),
    kOmahaRequestXMLParseError(31),
    kDownloadInvalidMetadataSize(32),
    kDownloadInvalidMetadataSignature(33),
    kOmahaResponseInvalid(34),
    kOmahaUpdateIgnoredPerPolicy(35),
    kOmahaUpdateDeferredPerPolicy(36),
    kOmahaErrorInHTTPResponse(37),
    kDownloadOperationHashMissingError(38),
    kDownloadMetadataSignatureMissingError(39),
    kOmahaUpdateDeferredForBackoff(40),
    kPostinstallPowerwashError(41),
    kUpdateCanceledByChannelChange(42),
    kPostinstallFirmwareRONotUpdatable(43),
    kUnsupportedMajorPayloadVersion(44),
    kUnsupportedMinorPayloadVersion(45),
    kOmahaRequestXMLHasEntityDecl(46),
    kFilesystemVerifierError(47),
    kUserCancelled(48),
    kUmaReportedMax(49),
    // The agent's own codes.
    kNPE(50),
    kVersionNotFound(51),
    kVersionMatched(52),
    kInvalidParameter(53),
    kOmahaRequestHTTPResponseBase(2000),
    kTestOmahaUrlFlag(1 << 28),
    kTestImageFlag(1 << 29),
    kResumedFlag(1 << 30),
    kDevModeFlag(1 << 31),
    kSpecialFlags((1 << 31) | (1 << 30) | (1 << 29) | (1 << 28));

    private final int mValue;

    ErrorCode(final int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * The code with the given number; an unknown number throws IllegalArgumentException.
     */
    public static ErrorCode valueOf(final int value) {
        for (ErrorCode code : values()) {
            if (code.mValue == value) {
                return code;
            }
        }
        throw new IllegalArgumentException("Unknown ErrorCode " + value);
    }
}
