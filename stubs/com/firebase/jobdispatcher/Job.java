/*
 * Stand-in for Firebase JobDispatcher's Job (com.firebase.jobdispatcher, not served).
 */
package com.firebase.jobdispatcher;

/**
 * A job to schedule: the JobService that runs it, the tag that identifies it, and when it runs.
 */
public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final Trigger trigger;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime;
        private Trigger trigger;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** Whether a job already scheduled under the same tag is replaced or kept. */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
