/*
 * Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher, not served).
 */
package com.firebase.jobdispatcher;

/**
 * The running job as JobService sees it.
 */
public class JobParameters {
}
