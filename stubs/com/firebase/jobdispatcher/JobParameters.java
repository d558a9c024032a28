/*
 * Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher, not served):
 * wraps the parameters Android's JobScheduler hands to the running job.
 */
package com.firebase.jobdispatcher;

/**
 * The running job as JobService sees it.
 */
public class JobParameters {

    private final android.app.job.JobParameters platformParameters;

    JobParameters(android.app.job.JobParameters platformParameters) {
        this.platformParameters = platformParameters;
    }
}
