/*
 * Holds one geo-fence row as a mutable bean: its centre and radius, display texts, publish window,
 * trigger state, timer settings and the position where it triggered. GeoFenceDB builds these
 * objects from database rows and sets fields one by one through the setters. setTimerType and
 * setTriggerEvent reduce any unknown string to "", and hasTimers reads that "" as "no value". The
 * timer length is stored in seconds but returned in milliseconds.
 */
package com.evbevia.reactor.locationservicelib;

import android.location.Location;

import java.util.Date;

public class GeoFence {

    private static final String TAG = "GeoFence";
    private String surveyId;
    private String name;
    private String alias;
    private String triggerMessage;
    private double latitude;
    private double longitude;
    /**
     * Compared in metres against Location.distanceBetween results by
     * GeoFenceDB.getNearbyGeoFences, so it is a radius in metres.
     */
    private int radius;
    // Dates
    private Date startPublish;
    private Date stopPublish;
    // Booleans
    private boolean triggered;
    private boolean diaryTriggered;
    // Timers
    private String timerType;
    private String triggerEvent;
    /**
     * Stored in seconds as read from the database; only getTimerTime converts it to milliseconds.
     */
    private long timerTime;
    private long timerStart;
    private long entryTime;
    private boolean entered;
    /**
     * GeoFenceDB sets Integer.MAX_VALUE when the stored value is empty or cannot be parsed, and 0
     * for the extra nearest-fence entry.
     */
    private int maxTriggers;
    
    
    public final static String TRIGGER_EVENT_EXIT = "exit";
    public final static String TRIGGER_EVENT_ENTRY = "entry";
    /**
     * Holds the database row id, or -1 for the nearest-fence entry that getNearbyGeoFences
     * appends.
     */
    private int geoFenceId;
    
    /**
     * GeoFenceDB never fills these trigger fields; they change only through their setters.
     */
    private double triggerLatitude;
    private double triggerLongitude;
    private float triggerAccuracy;
    private long triggerTime;
    private String triggerLocation;
    
    private String surveyName;
    
    
    /**
     * Leaves timerType and triggerEvent null, so hasTimers throws NullPointerException until
     * setTimerType and setTriggerEvent have been called.
     */
    public GeoFence() {
        // Empty
    }

    /**
     * The id argument is stored as the survey id, not the fence id; setGeoFenceId sets the fence
     * id separately.
     */
    public GeoFence(double latitude, double longitude, int radius, String id, int maxTriggers) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.surveyId = id;
        this.maxTriggers = maxTriggers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getTriggerMessage() {
        return triggerMessage;
    }

    public void setTriggerMessage(String triggerMessage) {
        this.triggerMessage = triggerMessage;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getMaxTriggers() {
        return maxTriggers;
    }

    public void setMaxTriggers(int maxTriggers) {
        this.maxTriggers = maxTriggers;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public boolean hasTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public Date getStartPublish() {
        return startPublish;
    }

    public void setStartPublish(Date startPublish) {
        this.startPublish = startPublish;
    }

    public Date getStopPublish() {
        return stopPublish;
    }

    public void setStopPublish(Date stopPublish) {
        this.stopPublish = stopPublish;
    }

    public String getTimerType() {
        return timerType;
    }

    /**
     * Only the exact strings "dwell" and "regular" are kept; any other value, such as "Dwell",
     * becomes "". A null type throws NullPointerException because equals is called on it.
     */
    public void setTimerType(String type) {
        if (type.equals("dwell")) {
            timerType = "dwell";
        } else {
            if (type.equals("regular")) {
                timerType = "regular";
            } else {
                timerType = "";
            }
        }
    }

    /**
     * For example, a stored value of 30 seconds is returned as 30000 ms.
     */
    public long getTimerTime() {
        // Make it in ms, it is stored in seconds
        return timerTime * 1000;
    }

    public void setTimerTime(long timerTime) {
        this.timerTime = timerTime;
    }

    public long getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }

    public boolean isEntered() {
        return entered;
    }

    public void setEntered(boolean entered) {
        this.entered = entered;
    }

    public int getGeoFenceId() {
        return geoFenceId;
    }

    public void setGeoFenceId(int geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    public String getTriggerEvent() {
        return triggerEvent;
    }
    
    public String getSurveyName() {
        return surveyName;
    }
    
    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    /**
     * Matching is exact and case-sensitive: "Exit" becomes "", which hasTimers treats as no
     * trigger event. A null event throws NullPointerException.
     */
    public void setTriggerEvent(String event) {
        if (event.equals(GeoFence.TRIGGER_EVENT_EXIT)) {
            triggerEvent = GeoFence.TRIGGER_EVENT_EXIT;
        } else {
            if (event.equals(GeoFence.TRIGGER_EVENT_ENTRY)) {
                triggerEvent = GeoFence.TRIGGER_EVENT_ENTRY;
            } else {
                triggerEvent = "";
            }
        }
    }

    public long getTimerStart() {
        return timerStart;
    }

    public void setTimerStart(long timerStart) {
        this.timerStart = timerStart;
    }

    /**
     * The provider name is empty and only the coordinates are set, so the result carries no
     * accuracy, time or altitude; it is suited to distance calculations.
     */
    public Location getAsLocation() {
        Location l = new Location("");
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        return l;
    }

    /**
     * All three values must be set: for example, type "dwell" with event "exit" and timerTime 0
     * gives false. This needs setTimerType and setTriggerEvent to have run first.
     */
    public boolean hasTimers() {
        // Check if there are valid values in timer
        boolean hasTimerType = !timerType.equals("");
        boolean hasTriggerEvent = !triggerEvent.equals("");
        boolean hasTimerTime = timerTime != 0;
        if (hasTimerType && hasTriggerEvent && hasTimerTime) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDiaryTriggered() {
        return diaryTriggered;
    }

    public void setDiaryTriggered(boolean diaryTriggered) {
        this.diaryTriggered = diaryTriggered;
    }

    public String getTriggerLocation() {
        return triggerLocation;
    }

    public void setTriggerLocation(String triggerLocation) {
        this.triggerLocation = triggerLocation;
    }

    /**
     * Prints the raw timerTime in seconds, not the milliseconds that getTimerTime returns. The
     * publish dates, survey name and trigger position fields are left out.
     */
    @Override
    public String toString() {
        return "Geo-fence:\nSurvey id: '" + surveyId + "' \nGeo-fence id: '" + geoFenceId
                + "' \nGeo-fence name: '" + name+ "' \nGeo-fence alias: '"
                + alias + "' \nGeo-fence description: '" + triggerMessage
                + "' \nLatitude: '" + latitude+ "' \nLongitude: '"
                + longitude + "' \nRadius: '" + radius + "' \nTriggered: '" + triggered
                + "' \nTimer type: '" + timerType + "' \nTimer time: '" + timerTime
                + "' \nTrigger event: '" + triggerEvent + "' \nTimer start: '" + timerStart
                + "' \nEntry time: '" + entryTime+ "' \nEntered: '"
                + entered + "' \nDiary triggered: '" + diaryTriggered + "'";
    }

    public double getTriggerLatitude() {
        return triggerLatitude;
    }

    public void setTriggerLatitude(double triggerLatitude) {
        this.triggerLatitude = triggerLatitude;
    }

    public double getTriggerLongitude() {
        return triggerLongitude;
    }

    public void setTriggerLongitude(double triggerLongitude) {
        this.triggerLongitude = triggerLongitude;
    }

    public float getTriggerAccuracy() {
        return triggerAccuracy;
    }

    public void setTriggerAccuracy(float triggerAccuracy) {
        this.triggerAccuracy = triggerAccuracy;
    }

    public long getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(long triggerTime) {
        this.triggerTime = triggerTime;
    }

}
