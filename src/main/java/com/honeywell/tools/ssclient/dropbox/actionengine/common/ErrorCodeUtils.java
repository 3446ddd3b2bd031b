/*
 * Turns an ErrorCode into a readable label for logs and messages. errorCodeToString first strips
 * the special flag bits from a code that also carries ordinary bits. It then maps the result
 * through one switch. Ordinary codes come back as "ErrorCode." plus the constant name, and the
 * four flag constants come back as short words. Anything without a case falls to a generic
 * "Unknown error" text. The method is static and keeps no state between calls.
 */
package com.honeywell.tools.ssclient.dropbox.actionengine.common;

public class ErrorCodeUtils {
    public static String errorCodeToString(ErrorCode in_code) {
        // Both tests must hold before masking: the value needs at least one bit inside
        // kSpecialFlags and at least one bit outside it. A value made only of flag bits, such as
        // kSpecialFlags itself, is left untouched so it can reach its own case below. A null
        // in_code throws NullPointerException here on getValue().
        if ((in_code.getValue() & ErrorCode.kSpecialFlags.getValue()) != 0
                && (in_code.getValue() & ~ErrorCode.kSpecialFlags.getValue()) != 0) {
            // Clearing the mask bits leaves the base code. For example, a value formed as a base
            // code OR one flag bit, where the base has no bits inside the mask, is looked up again
            // as that base, so the flag drops out of the label.
            in_code = ErrorCode.valueOf(in_code.getValue() & ~ErrorCode.kSpecialFlags.getValue());
        }

        // The switch runs on the possibly rewritten code, so a flagged failure reaches the same
        // case as the plain failure.
        switch (in_code) {
            case kSuccess: return "ErrorCode.kSuccess";
            case kError: return "ErrorCode.kError";
            case kOmahaRequestError: return "ErrorCode.kOmahaRequestError";
            case kOmahaResponseHandlerError: return "ErrorCode.kOmahaResponseHandlerError";
            case kFilesystemCopierError: return "ErrorCode.kFilesystemCopierError";
            case kPostinstallRunnerError: return "ErrorCode.kPostinstallRunnerError";
            case kPayloadMismatchedType: return "ErrorCode.kPayloadMismatchedType";
            case kInstallDeviceOpenError: return "ErrorCode.kInstallDeviceOpenError";
            case kKernelDeviceOpenError: return "ErrorCode.kKernelDeviceOpenError";
            case kDownloadTransferError: return "ErrorCode.kDownloadTransferError";
            case kPayloadHashMismatchError: return "ErrorCode.kPayloadHashMismatchError";
            case kPayloadSizeMismatchError: return "ErrorCode.kPayloadSizeMismatchError";
            case kDownloadPayloadVerificationError: return "ErrorCode.kDownloadPayloadVerificationError";
            case kDownloadNewPartitionInfoError: return "ErrorCode.kDownloadNewPartitionInfoError";
            case kDownloadWriteError: return "ErrorCode.kDownloadWriteError";
            case kNewRootfsVerificationError: return "ErrorCode.kNewRootfsVerificationError";
            case kNewKernelVerificationError: return "ErrorCode.kNewKernelVerificationError";
            case kSignedDeltaPayloadExpectedError: return "ErrorCode.kSignedDeltaPayloadExpectedError";
            case kDownloadPayloadPubKeyVerificationError: return "ErrorCode.kDownloadPayloadPubKeyVerificationError";
            case kPostinstallBootedFromFirmwareB: return "ErrorCode.kPostinstallBootedFromFirmwareB";
            case kDownloadStateInitializationError: return "ErrorCode.kDownloadStateInitializationError";
            case kDownloadInvalidMetadataMagicString: return "ErrorCode.kDownloadInvalidMetadataMagicString";
            case kDownloadSignatureMissingInManifest: return "ErrorCode.kDownloadSignatureMissingInManifest";
            case kDownloadManifestParseError: return "ErrorCode.kDownloadManifestParseError";
            case kDownloadMetadataSignatureError: return "ErrorCode.kDownloadMetadataSignatureError";
            case kDownloadMetadataSignatureVerificationError: return "ErrorCode.kDownloadMetadataSignatureVerificationError";
            case kDownloadMetadataSignatureMismatch: return "ErrorCode.kDownloadMetadataSignatureMismatch";
            case kDownloadOperationHashVerificationError: return "ErrorCode.kDownloadOperationHashVerificationError";
            case kDownloadOperationExecutionError: return "ErrorCode.kDownloadOperationExecutionError";
            case kDownloadOperationHashMismatch: return "ErrorCode.kDownloadOperationHashMismatch";
            case kOmahaRequestEmptyResponseError: return "ErrorCode.kOmahaRequestEmptyResponseError";
            case kOmahaRequestXMLParseError: return "ErrorCode.kOmahaRequestXMLParseError";
            case kDownloadInvalidMetadataSize: return "ErrorCode.kDownloadInvalidMetadataSize";
            case kDownloadInvalidMetadataSignature: return "ErrorCode.kDownloadInvalidMetadataSignature";
            case kOmahaResponseInvalid: return "ErrorCode.kOmahaResponseInvalid";
            case kOmahaUpdateIgnoredPerPolicy: return "ErrorCode.kOmahaUpdateIgnoredPerPolicy";
            case kOmahaUpdateDeferredPerPolicy: return "ErrorCode.kOmahaUpdateDeferredPerPolicy";
            case kOmahaErrorInHTTPResponse: return "ErrorCode.kOmahaErrorInHTTPResponse";
            case kDownloadOperationHashMissingError: return "ErrorCode.kDownloadOperationHashMissingError";
            case kDownloadMetadataSignatureMissingError: return "ErrorCode.kDownloadMetadataSignatureMissingError";
            case kOmahaUpdateDeferredForBackoff: return "ErrorCode.kOmahaUpdateDeferredForBackoff";
            case kPostinstallPowerwashError: return "ErrorCode.kPostinstallPowerwashError";
            case kUpdateCanceledByChannelChange: return "ErrorCode.kUpdateCanceledByChannelChange";
            case kUmaReportedMax: return "ErrorCode.kUmaReportedMax";
            case kOmahaRequestHTTPResponseBase: return "ErrorCode.kOmahaRequestHTTPResponseBase";
            // The four flag cases return bare words, unlike every other named case, which prefixes
            // the constant name with "ErrorCode.".
            case kResumedFlag: return "Resumed";
            case kDevModeFlag: return "DevMode";
            case kTestImageFlag: return "TestImage";
            case kTestOmahaUrlFlag: return "TestOmahaUrl";
            case kSpecialFlags: return "ErrorCode.kSpecialFlags";
            case kPostinstallFirmwareRONotUpdatable: return "ErrorCode.kPostinstallFirmwareRONotUpdatable";
            case kUnsupportedMajorPayloadVersion: return "ErrorCode.kUnsupportedMajorPayloadVersion";
            case kUnsupportedMinorPayloadVersion: return "ErrorCode.kUnsupportedMinorPayloadVersion";
            case kOmahaRequestXMLHasEntityDecl: return "ErrorCode.kOmahaRequestXMLHasEntityDecl";
            case kFilesystemVerifierError: return "ErrorCode.kFilesystemVerifierError";
            case kUserCancelled: return "ErrorCode.kUserCanceled";
            case kNPE: return "ErrorCode.kNPE";
            case kVersionNotFound: return "ErrorCode.kVersionNotFound";
            case kVersionMatched: return "ErrorCode.kVersionMatched";
            case kInvalidParameter: return "ErrorCode.kInvalidParameter";

            // Reached for any constant without a case of its own; string concatenation appends the
            // value's toString() text after the generic prefix.
            default:
                return "Unknown error: " + in_code;
        }
    }
}
