/*
 * Holds a daily time window parsed from "HH:mm" strings, together with an interval and a survey
 * id. Periods are ordered by interval alone. A time string that fails to parse leaves the earlier
 * value in place, which is null right after construction.
 */
package com.evbevia.reactor.locationservicelib;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class that encapsulates tracking period data. Holds a tracking period.
 */
public class TrackingPeriod implements Comparable<TrackingPeriod> {
	private static final String TAG = "TrackingPeriod";
	/**
	 * The pattern parses only hours and minutes, so each Date holds a time of day on the epoch
	 * date. For example, "08:30" becomes 08:30 local time on 1 January 1970.
	 */
	private static final SimpleDateFormat TIME_FILTER_FORMAT = new SimpleDateFormat("HH:mm");

	private Date start;
	private Date end;
	private long interval;
	private String surveyId;
	
	public TrackingPeriod(String startTime, String endTime, long interval, String surveyId){
		setStartFromString(startTime);
		setEndFromString(endTime);
		this.interval = interval;
		this.surveyId = surveyId;
	}
	
	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public Date getEnd() {
		return end;
	}

	public void setEnd(Date end) {
		this.end = end;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	/**
	 * The string must not be null, because trim() would throw. On a ParseException only a debug
	 * line is logged, and start keeps its previous value.
	 */
	public void setStartFromString(String startString){
		Date start = null;
		try {
			start = TIME_FILTER_FORMAT.parse(startString.trim());
		} catch (ParseException e) {
			Log.d(TAG, "Could not parse start time.");
		}
		if(start != null){
			this.start = start;
		}
	}
	
	/**
	 * This follows the same rules as setStartFromString: a null string throws, and an unparsable
	 * string leaves end unchanged.
	 */
	public void setEndFromString(String endString){
		Date end = null;
		try {
			end = TIME_FILTER_FORMAT.parse(endString.trim());
		} catch (ParseException e) {
			Log.d(TAG, "Could not parse end time.");
		}
		if(end != null){
			this.end = end;
		}
	}
	
	@Override
	public int compareTo(TrackingPeriod another) {
		if(interval < another.getInterval()) {
            return -1;
        }

        if(interval > another.getInterval()) {
            return 1;
        }
        return 0;
	}
}
