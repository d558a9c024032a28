/*
 * Shows a time picker for a DateInput, snaps each picked minute to the style's "minute-interval"
 * step, checks the time against optional limits and sends it as a date answer. The starting time
 * comes from the object's initial string, either an "H:M:S" text or "__now". If
 * setInitialValueFromAnswerPacket ran before createContentView, an earlier answer read in GMT
 * replaces it. The picker's listener routes every user change through setClock, which depends on
 * forceMinute setting minuteWrapped just before setClock reads it. The "answer" macro validates
 * and, only on success, sends getAnswerPacket's GMT epoch-day time to the section's reactor
 * controller.
 */
package com.dorvovik.ui.controller;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvovik.Script;
import com.dorvovik.content.DateInput;
import com.dorvovik.net.AnswerPacket;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeInputViewController extends Re4ctorViewController implements InputViewController {

    /**
     * Built by createContentView; getHour and getMinute, and so validateAnswer and
     * getAnswerPacket, read it, so the view must exist first.
     */
    private TimePicker timePicker = null;
    
    /**
     * Property names of the inclusive lower and upper time limits that validateAnswer checks.
     */
    public static final String PROPERTY_TIMELIMIT_MIN = "timelimit_min";
    public static final String PROPERTY_TIMELIMIT_MAX = "timelimit_max";
    /**
     * Null until createContentView calls setTimeInitials; an earlier answer overwrites its hour
     * and minute.
     */
    private MyTime initTime = null;
    /**
     * Set by setInitialValueFromAnswerPacket; it only counts if that runs before
     * createContentView.
     */
    private Date initialValue = null;
    /**
     * Written by forceMinute and read right after by setClock to carry a minute rounded up to 60
     * into the next hour.
     */
    private boolean minuteWrapped = false;
    
    @Override
    public View createContentView() {        
        setTimeInitials(((DateInput)this.getObject()).initialDateString);
        // An earlier answer wins over the object's initial time.
        if (initialValue != null) {
            // Read in GMT, the zone getAnswerPacket writes in, so a 9:30 sent earlier shows as
            // 9:30 again.
            Calendar answered = DateInput.getGMTCalendarInstance();
            answered.setTime(initialValue);
            initTime.myHour = answered.get(Calendar.HOUR_OF_DAY);
            initTime.myMinute = answered.get(Calendar.MINUTE);
        }
        
        timePicker = createTimePicker();
        setClock(this.initTime.myHour, this.initTime.myMinute, this.timePicker);
        
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    
        if (hasInlineTitle() && currentScreenSupportsInlineTitle())
        {
            View view = createInlineTitleView();
            layout.addView(view, labelParams);
        }
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.addView(timePicker, layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
                        
        return layout;
    }
       
    /**
     * The listener snaps each user change to a minute-interval step at once.
     */
    public TimePicker createTimePicker(){
    	TimePicker myTimePicker = new TimePicker(getContext());
    	myTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
			
			@Override
			public void onTimeChanged(TimePicker picker, int hour, int minute) {
		        // Swap in a no-op listener while snapping the time,
		        // so setClock does not re-enter this listener.
				picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
					
					@Override
					public void onTimeChanged(TimePicker picker, int hour, int minute) {
						
					}
				});
				DateTimeInputViewController.this.setClock(hour, minute, picker);
				// Putting this listener back arms the snapping again for the next change.
				picker.setOnTimeChangedListener(this);			
			}
		});
    	return myTimePicker;
    }    	
			
	public int getHour(){
		return this.timePicker.getCurrentHour();		
    }
		
	public int getMinute(){
		return this.timePicker.getCurrentMinute();		
	}
    	    
	// Rounds the minute to the nearest "minute-interval" step.
	private int forceMinute(int minutes){
		// The style falls back to 1, which leaves the minute as it is.
		int minuteInterval = this.getSection().getStyleInteger("minute-interval", this.getStyleClass(), 1);
		if(minuteInterval>1){
			// Trace with interval 15: 37 gives step 30 and difference 8, and 8 >= 7, so 45; 44
			// gives difference 1, so 30; 30 gives difference 15, so it stays 30; 52 gives 60.
			int interval = (int)((double)minutes/(double)minuteInterval);
			interval*=minuteInterval;
			int difference = minuteInterval-(minutes-interval);
			if(difference>=minuteInterval/2){
				if(difference!=minuteInterval)
					minutes=interval+minuteInterval;
				else
					minutes=interval;					
			}	
			else
				minutes=interval;
		}
		// 60 wraps to 0; setClock then advances the hour.
		minuteWrapped = minutes==60;
		if(minutes==60)
			minutes=0;
		return minutes;
	}
	
	/**
	 * Strips leading zeros but keeps one character: "07" becomes "7" and "00" becomes "0".
	 */
	private String getPreZerosOff(String myTime){
		String time = myTime;
		while(time.indexOf("0")==0 && time.length()>1)
			time = time.substring(1,time.length());
		return time;
	}
	
	/**
	 * Hour and minute read from a limit or initial string and compared with the picker's time.
	 */
	private class MyTime{
		int myHour;
		int myMinute;
		
		MyTime(){
			myHour=0;
			myMinute=0;
		}
		
		/**
		 * An empty string leaves the fields as they were, 0:00 for a fresh instance.
		 */
		public void assingMyTime(String time){
			if(time.compareTo("")!=0)
				parseTime(time);
		}
		
		private void parseTime(String time){
			// "__now" takes the current local hour and minute instead of parsing.
			if(time.compareTo("__now")==0){
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getDefault());
				calendar.setTimeInMillis(System.currentTimeMillis());
				this.myHour = calendar.get(Calendar.HOUR_OF_DAY);
				this.myMinute = calendar.get(Calendar.MINUTE);				
				return;
			}
			// Needs at least two colons: "08:05:00" gives hour 8 and minute 5, and whatever
			// follows the second colon is ignored.
			int firstPuntos = time.indexOf(":");
			int secondPuntos = time.indexOf(":",firstPuntos+1);
			String myHour = time.substring(0, firstPuntos);
			myHour = DateTimeInputViewController.this.getPreZerosOff(myHour);
			String myMinute = time.substring(firstPuntos+1, secondPuntos);
			myMinute = DateTimeInputViewController.this.getPreZerosOff(myMinute);
			
			this.myHour = Integer.parseInt(myHour);
			this.myMinute = Integer.parseInt(myMinute);
		}
		
		/**
		 * Returns -1, 0 or 1 as this time is before, equal to or after hor:min, hours first.
		 */
		private int compareMyTime(int hor,int min){
			if(this.myHour<hor)
				return -1;
			if(this.myHour>hor)
				return 1;
				//Son iguales hor
			if(this.myMinute<min)
				return -1;
			if(this.myMinute>min)
				return 1;
			else
				return 0;
		}
	}
	
	private void setTimeInitials(String initialDate){
		if(initialDate!=null){
			this.initTime = new MyTime();
			this.initTime.assingMyTime(initialDate);
		}
	}
	
	/**
	 * forceMinute must run before the hour is adjusted because it sets minuteWrapped: with
	 * interval 15, 23:52 becomes 0:00.
	 */
	private void setClock(int hour, int minute, TimePicker picker){
	    int minuteFormatted = forceMinute(minute);
	    if (minuteWrapped)
	        hour = (hour + 1) % 24;
	    
	    picker.setCurrentHour(hour);
	    picker.setCurrentMinute(minuteFormatted);
	}
	
    @Override
    public boolean currentScreenSupportsInlineTitle()
    {
        return true;
    }

    @Override
    public void invokeTarget(String target) {
        // With tellReason true, a failing time shows a toast and nothing is sent.
        if (Script.isMacro(target, "answer")) {
            if (validateAnswer(true)) {
                getSection().getReactorController().sendPacket(getAnswerPacket());
            }
        } else {
            super.invokeTarget(target);
        }
    }

    /**
     * The picked time as a date answer holding hour and minute as GMT time of the epoch day, the
     * form DateInput.extractTimeValues gives time values.
     */
    @Override
    public AnswerPacket getAnswerPacket() {
        Calendar time = DateInput.getGMTCalendarInstance();
        // Zeroing to the epoch clears date, seconds and milliseconds, so 9:30 becomes 34,200,000
        // ms.
        time.setTimeInMillis(0);
        time.set(Calendar.HOUR_OF_DAY, getHour());
        time.set(Calendar.MINUTE, getMinute());
        return ((DateInput) getObject()).getAnswer(getSection().getId(), time.getTime());
    }

    @Override
    public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
        initialValue = packet.dateAnswer;
    }

    /**
     * The picked time must lie within "timelimit_min" and "timelimit_max" (both "HH:MM:SS",
     * inclusive) where they are given.
     */
    @Override
    public boolean validateAnswer(boolean tellReason) {
        String min = getObject().getProperty(PROPERTY_TIMELIMIT_MIN);
        String max = getObject().getProperty(PROPERTY_TIMELIMIT_MAX);
        MyTime limit = new MyTime();
        boolean valid = true;
        // A limit at or before the picked time passes: a min of "08:00:00" accepts 8:00 but not
        // 7:59.
        if (min != null) {
            limit.assingMyTime(min);
            valid = limit.compareMyTime(getHour(), getMinute()) <= 0;
        }
        // The max check runs only if the min check passed.
        if (valid && max != null) {
            limit.assingMyTime(max);
            valid = limit.compareMyTime(getHour(), getMinute()) >= 0;
        }
        if (!valid && tellReason) {
            String txt = getSection().getStyleString("numinput-invalidnum-txt", getStyleClass(), "Please enter a value between $min and $max");
            // A missing limit leaves an empty gap in the message; given limits appear as written,
            // seconds included.
            txt = txt.replace("$min", min == null ? "" : min).replace("$max", max == null ? "" : max);
            Toast toast = Toast.makeText(getContext(), txt, Toast.LENGTH_SHORT);
            toast.setGravity(getSection().getStyleGravity("toast-orientation", getStyleClass(), Gravity.BOTTOM), 0, 0);
            toast.show();
        }
        return valid;
    }
}
