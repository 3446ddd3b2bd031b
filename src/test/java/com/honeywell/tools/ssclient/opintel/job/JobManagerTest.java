package com.honeywell.tools.ssclient.opintel.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.honeywell.tools.ssclient.opintel.job.di.JobDependencyInjector;
import com.honeywell.tools.ssclient.opintel.job.v21.PlatformJobService;
import com.honeywell.tools.ssclient.opintel.jobjar.CollectionJobJar;
import com.honeywell.tools.ssclient.opintel.jobjar.DistributionJobJar;
import com.honeywell.tools.ssclient.opintel.jobs.HDDBInjectedJobCreator;
import com.honeywell.tools.ssclient.opintel.jobs.HDDBJobCreator;
import com.honeywell.tools.ssclient.opintel.jobs.PeriodicUnmeteredDistributionJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JobManagerTest {

    private static final int OFFSET = 1073741823;

    /** Records what the distribution job asks of its jar. */
    private static class RecordingDistributionJobJar extends DistributionJobJar {
        final List<Boolean> mScheduled = new ArrayList<>();
        int mRuns;

        RecordingDistributionJobJar(Context context) {
            super(context);
        }

        @Override
        public int schedulePeriodicJobs(boolean scheduleJobForce) {
            mScheduled.add(scheduleJobForce);
            return 1;
        }

        @Override
        public int runPeriodicJobs() {
            mRuns++;
            return 1;
        }
    }

    private Context mContext;
    private JobScheduler mJobScheduler;
    private RecordingDistributionJobJar mDistributionJobJar;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Each test has a new application: drop the singletons made for the one before.
        ReflectionHelpers.setStaticField(JobManager.class, "sInstance", null);
        for (JobApi api : JobApi.values()) {
            api.invalidateCachedProxy();
        }
        mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        mDistributionJobJar = new RecordingDistributionJobJar(mContext);
        final CollectionJobJar collectionJobJar = new CollectionJobJar(mContext);
        // As SSClientApp.onCreate sets it up; the injector sets the fields the component would.
        JobConfig.setJobIdOffset(OFFSET);
        JobManager.create(mContext)
                .addJobDependencyInjector(new JobDependencyInjector() {
                    @Override
                    public void inject(InjectedJob job) {
                        InjectedJob_MembersInjector.injectMCollectionJobJar(job, collectionJobJar);
                        InjectedJob_MembersInjector.injectMDistributionJobJar(job, mDistributionJobJar);
                    }
                })
                .addJobCreator(new HDDBJobCreator())
                .addJobCreator(new HDDBInjectedJobCreator());
        JobManager.instance().cancelAll();
    }

    private JobInfo pendingJob(int jobId) {
        return mJobScheduler.getPendingJob(jobId);
    }

    private static JobParameters parametersFor(JobInfo jobInfo) {
        return new JobParameters(null, null, jobInfo.getId(), jobInfo.getExtras(), null, null, 0,
                false, false, false, null, null, null);
    }

    @Test
    public void distributionJob_isScheduledOnPlatform_andRunByPlatformJobService() throws Exception {
        PeriodicUnmeteredDistributionJob.scheduleJob(true);

        final int jobId = PeriodicUnmeteredDistributionJob.mJobInfo.getJobId();
        assertEquals(OFFSET + 1, jobId);
        final JobInfo jobInfo = pendingJob(jobId);
        assertNotNull(jobInfo);
        assertEquals(new ComponentName(mContext, PlatformJobService.class), jobInfo.getService());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, jobInfo.getNetworkType());
        assertEquals(1000, jobInfo.getMinLatencyMillis());
        assertEquals(2000, jobInfo.getMaxExecutionDelayMillis());

        final PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        assertTrue(service.onStartJob(parametersFor(jobInfo)));
        final ShadowJobService shadow = shadowOf(service);
        for (int i = 0; i < 500 && !shadow.getIsJobFinished(); i++) {
            Thread.sleep(10);
        }

        assertTrue(shadow.getIsJobFinished());
        assertFalse(shadow.getIsRescheduleNeeded());
        // onRunJob read the "force" extra and used the injected jar.
        assertEquals(List.of(true), mDistributionJobJar.mScheduled);
        assertEquals(1, mDistributionJobJar.mRuns);
    }

    @Test
    public void periodic_clampsIntervalAndFlex() {
        final JobRequest request = new JobRequest.Builder("t")
                .setPeriodic(JobRequest.MIN_INTERVAL / 3, JobRequest.MIN_INTERVAL * 2)
                .build();

        assertEquals(JobRequest.MIN_INTERVAL, request.getIntervalMs());
        assertEquals(JobRequest.MIN_INTERVAL, request.getFlexMs());
        assertEquals(JobRequest.MIN_FLEX,
                new JobRequest.Builder("t").setPeriodic(JobRequest.MIN_INTERVAL, 0).build().getFlexMs());
    }

    @Test
    public void updateCurrent_reusesTheIdOfTheJobWithItsTag() {
        final JobRequest.Builder builder = new JobRequest.Builder("tag")
                .setPeriodic(JobRequest.MIN_INTERVAL, JobRequest.MIN_FLEX);
        final int first = builder.setUpdateCurrent(true).build().schedule();
        final int replaced = builder.setUpdateCurrent(true).build().schedule();
        // A tag equal in value to the stored one but another object, as one read from a job's extras.
        final int replacedByValue = new JobRequest.Builder(new String("tag"))
                .setPeriodic(JobRequest.MIN_INTERVAL, JobRequest.MIN_FLEX).setUpdateCurrent(true).build().schedule();
        final int added = builder.setUpdateCurrent(false).build().schedule();

        assertEquals(first, replaced);
        assertEquals(first, replacedByValue);
        assertNotEquals(first, added);
        assertEquals(2, mJobScheduler.getAllPendingJobs().size());
    }

    @Test
    public void cancel_leavesJobsOfOtherServices() {
        final int jobId = new JobRequest.Builder("tag")
                .setPeriodic(JobRequest.MIN_INTERVAL, JobRequest.MIN_FLEX)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .build().schedule();
        new JobRequest.Builder("tag2").setExecutionWindow(1000, 2000).build().schedule();
        // A job of another scheduler of the app (as WorkManager's) with an id in the same range.
        mJobScheduler.schedule(new JobInfo.Builder(OFFSET + 100,
                new ComponentName(mContext, "androidx.work.impl.background.systemjob.SystemJobService"))
                .setMinimumLatency(1000).build());

        final JobInfo periodic = pendingJob(jobId);
        assertTrue(periodic.isPeriodic());
        assertEquals(JobRequest.MIN_INTERVAL, periodic.getIntervalMillis());
        assertEquals(JobRequest.MIN_FLEX, periodic.getFlexMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, periodic.getNetworkType());
        assertTrue(JobManager.instance().cancel(jobId));
        assertFalse(JobManager.instance().cancel(jobId));
        assertEquals(1, JobManager.instance().cancelAll());
        assertEquals(1, mJobScheduler.getAllPendingJobs().size());
        assertNotNull(pendingJob(OFFSET + 100));
    }
}
