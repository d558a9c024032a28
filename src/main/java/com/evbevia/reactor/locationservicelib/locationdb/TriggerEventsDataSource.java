package com.evbevia.reactor.locationservicelib.locationdb;

import android.content.Context;

/**
 * Trigger events are kept in their own table, so that removing a batch of one store never
 * deletes rows of the other, whose batch ids run on their own.
 */
public class TriggerEventsDataSource extends TrackedLocationsDataSource {

    public TriggerEventsDataSource(Context context) {
        super(context);
    }

    @Override
    protected void initProperties() {
        this.tableLocation = "trigger_events";

        this.columnBatchId = "batch_id";
        this.columnTrackedLocationId = "_id";
        this.columnTrackedLocationJson = "trigger_event_json";
    }
}
