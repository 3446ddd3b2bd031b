/*
 * An abstract Job base whose only addition is a debug log line when a job is cancelled.
 */
package com.honeywell.tools.ssclient.opintel.jobs;

import com.honeywell.tools.ssclient.opintel.job.Job;

import timber.log.Timber;

public abstract class UnInjectedJob extends Job {
  @Override
  protected void onCancel() {
    Timber.d("onCancel");
  }
}
