/*
 * Returns null for every tag, the collection job's tag included, so no job is created here. A null
 * tag throws NullPointerException.
 */
package com.honeywell.tools.ssclient.opintel.jobs;

import com.honeywell.tools.ssclient.opintel.job.Job;
import com.honeywell.tools.ssclient.opintel.job.JobCreator;

public class HDDBJobCreator implements JobCreator {

  @Override
  public Job create(String tag) {
    switch (tag) {
      case PeriodicCollectionJob.JOBTAG:
        return null;

      default:
        return null;
    }
  }
}
