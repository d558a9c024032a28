/*
 * Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher, not served): a small working
 * replacement that hands the scheduling on to Android's JobScheduler.
 */
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules jobs with Android's JobScheduler. A job's tag gives its JobScheduler id, so
 * scheduling the same tag again finds the earlier job.
 */
public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws ScheduleFailedException when JobScheduler refuses the job.
     */
    public void mustSchedule(Job job) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = job.tag.hashCode();
        if (!job.replaceCurrent) {
            for (JobInfo pendingJob : jobScheduler.getAllPendingJobs()) {
                if (pendingJob.getId() == jobId) {
                    return;
                }
            }
        }

        JobInfo.Builder jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Lifetime.FOREVER);
        if (job.recurring) {
            jobInfo.setPeriodic(job.trigger.windowEnd * 1000L);
        } else {
            jobInfo.setMinimumLatency(job.trigger.windowStart * 1000L)
                    .setOverrideDeadline(job.trigger.windowEnd * 1000L);
        }
        if (jobScheduler.schedule(jobInfo.build()) != JobScheduler.RESULT_SUCCESS) {
            throw new ScheduleFailedException("JobScheduler refused job " + job.tag);
        }
    }

    public static final class ScheduleFailedException extends RuntimeException {

        ScheduleFailedException(String message) {
            super(message);
        }
    }
}
