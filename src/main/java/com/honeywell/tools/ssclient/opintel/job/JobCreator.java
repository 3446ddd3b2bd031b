package com.honeywell.tools.ssclient.opintel.job;

/**
 * Makes the job for a tag, or returns null when the tag is not its own.
 */
public interface JobCreator {
    Job create(String tag);
}
