/*
 * Stand-in for Firebase JobDispatcher's JobService (com.firebase.jobdispatcher, not served): a
 * small working replacement on top of Android's own JobScheduler, which runs the job.
 */
package com.firebase.jobdispatcher;

/**
 * A service that runs jobs scheduled through FirebaseJobDispatcher. Android's JobScheduler binds to
 * it (so the manifest declares it with android.permission.BIND_JOB_SERVICE) and each call is
 * handed on.
 */
public abstract class JobService extends android.app.job.JobService {

    /**
     * Runs on the main thread. Returns false when the work is done on return.
     */
    public abstract boolean onStartJob(JobParameters job);

    /**
     * Called when the system stops the job before it finished; true asks for a retry.
     */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters());
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters());
    }
}
