/*
 * Holds the source, message and optional data of an event. Each constructor sets all three fields,
 * and the shorter forms default the data to null.
 */
package com.dorvovik;

/**
 * ReactorEventObject carries an event source, a message and an optional data object.
 */
public class ReactorEventObject {

    Object eventSource = null;
    String eventMessage = null;
    Object eventData = null;

    /**
     * The message defaults to an empty string rather than null.
     */
    public ReactorEventObject(Object src) {
        this.eventSource      = src;
        this.eventMessage     = "";
        this.eventData        = null;
    }

    public ReactorEventObject(Object src, String msg) {
        this.eventSource      = src;
        this.eventMessage     = msg;
        this.eventData        = null;
    }

    public ReactorEventObject(Object src, String msg, Object data) {
        this.eventSource      = src;
        this.eventMessage     = msg;
        this.eventData        = data;
    }

	public String getMessage () {
		return this.eventMessage;
	}

	public Object getSource () {
		return this.eventSource;
	}

	public Object getDataObject () {
		return this.eventData;
	}

	@Override
	public String toString() {
		return "Event msg= " + eventMessage + " class="	+ ReactorEventObject.class.getName()
				+ " data=" + eventData + " source=" + eventSource;
	}
}
