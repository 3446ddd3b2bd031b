package com.honeywell.tools.ssclient.opintel.exceptionhandling;

/**
 * Interface for exception parsing.
 * Class implementing this will be allowed to define any parsing logic for
 * generating description that will be then used for informing about fault.
 */
interface ExceptionParser {
    /**
     * Parses the exception information and generates description that will be
     * used for crash reports.
     *
     * @param threadName      the name of the thread where exception was thrown.
     * @param throwable       the throwable that was the cause for this exception.
     * @return description     the non-localized single-line description of the
     *                                    crash.
     */
    String getDescription(String threadName, Throwable throwable);
}
