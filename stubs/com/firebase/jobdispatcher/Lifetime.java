/*
 * Stand-in for Firebase JobDispatcher's Lifetime (com.firebase.jobdispatcher, not served).
 */
package com.firebase.jobdispatcher;

/**
 * How long a scheduled job lasts; a job with no lifetime set is dropped at the next reboot.
 */
public final class Lifetime {

    /** The job survives reboots (a persisted JobInfo, which needs RECEIVE_BOOT_COMPLETED). */
    public static final int FOREVER = 2;

    private Lifetime() {
    }
}
