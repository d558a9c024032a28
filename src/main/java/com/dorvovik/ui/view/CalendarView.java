/*
 * Draws a month grid: a header row of weekday initials above six rows of day numbers, and lets
 * touch pick a day. setCalendars must be called first; until then onDraw paints only the
 * background. showingCalendar holds the month shown and the day being touched: selectDayAt writes
 * the touched day into it and redraws, and on finger up its time is copied into selectedCalendar.
 * onDraw recomputes the cell size from the view size, and selectDayAt reuses those values, so hit
 * testing follows the last drawn layout.
 */
package com.dorvovik.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.dorvovik.Console;
import com.dorvovik.ui.TextProperties;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CalendarView extends View {
	/**
	 * ARGB colour values; onDraw reads backgroundColor itself instead of relying on the View
	 * background.
	 */
	int textColor = Color.BLACK, backgroundColor = 0xffeeddff, selectorColor = 0xffaa99ff;
	
	Calendar selectedCalendar;
	Calendar showingCalendar;
	DateFormatSymbols dateFormatSymbols;
	
	Paint textPaint = new Paint(),
		   boldTextPaint = new Paint(), 
		   linePaint = new Paint(), 
		   selectorPaint = new Paint();
	
	int rowCount = 7;
	int columnCount = 7;
	
	/**
	 * Placeholder sizes; onDraw overwrites both before anything is drawn, and selectDayAt uses
	 * these only if a touch arrives before the first draw.
	 */
	int cellWidth = 34;
	int cellHeight = 22;
	
	public CalendarView(Context context){
		super(context);
		
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		
		boldTextPaint.setColor(textColor);
		boldTextPaint.setAntiAlias(true);
		boldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		boldTextPaint.setTextAlign(Paint.Align.RIGHT);
		
		setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				// Down and move only update the day shown; other actions such as cancel are not
				// handled here.
				if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP){
					selectDayAt(event.getX(), event.getY());
					
					if(action == MotionEvent.ACTION_UP){
						// The choice is committed only on release, so dragging across days changes
						// selectedCalendar just once.
						selectedCalendar.setTime(showingCalendar.getTime());								
					}
					return true;
				}
				
				return false;
			}
		});
	}
	
	@Override
	public void setBackgroundColor(int color){
		backgroundColor = color;
	}
	
	public void setTextColor(int textColor){
		this.textColor = textColor;
		
		textPaint.setColor(textColor);
		boldTextPaint.setColor(textColor);
	}
			
	public void setSelectorColor(int selectorColor){
		this.selectorColor = selectorColor;
	}
	
	public void setCalendars(Calendar selectedCalendar, Calendar showingCalendar){
		this.selectedCalendar = selectedCalendar;
		this.showingCalendar = showingCalendar;
		dateFormatSymbols = new DateFormatSymbols();
	}
	
	public Calendar getSelectedCalendar(){
		return selectedCalendar;
	}
	
	public Calendar getShowingCalendar(){
		return showingCalendar;
	}
	
	public void setFont(TextProperties regularFont, TextProperties boldFont){
		
		textPaint.setTypeface(regularFont.getFontFace());
		textPaint.setTextSize(regularFont.getPointSize());
		setTextColor(regularFont.getTextColor());
		
		boldTextPaint.setTypeface(boldFont.getFontFace());
		boldTextPaint.setTextSize(regularFont.getPointSize());
	}
	
    @Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        int width = measureWidth(widthMeasureSpec); 
        int height = measureHeight(heightMeasureSpec); 
         
        setMeasuredDimension(width, height); 
    }
    
    /** 
     * Determines the width of this view 
     * @param measureSpec A measureSpec packed into an int 
     * @return The width of the view, honoring constraints from measureSpec 
     */ 
    private int measureWidth(int measureSpec) { 
      
        int preferred = 240;
         
        return getMeasurement(measureSpec, preferred); 
    }
    
    /** 
     * Determines the height of this view 
     * @param measureSpec A measureSpec packed into an int 
     * @return The height of the view, honoring constraints from measureSpec 
     */ 
    private int measureHeight(int measureSpec) { 
      
        // Each of the 7 rows gets 1.5 times the text height; for example, ascent -12 and descent 3
        // give 15, then 22 per row and 154 plus padding.
        int preferred = (int)(1.5*(textPaint.descent() - textPaint.ascent())) * rowCount + getPaddingTop() + getPaddingBottom(); 
         
        return getMeasurement(measureSpec, preferred); 
    }
    private int getMeasurement(int measureSpec, int preferred){ 
        // Default size if no limits are specified. 
        int result = preferred; 
        int size = MeasureSpec.getSize(measureSpec); 
        int mode = MeasureSpec.getMode(measureSpec); 

        // AT_MOST takes the smaller of preferred and the limit; EXACTLY ignores preferred.
        switch(mode){ 
        case MeasureSpec.UNSPECIFIED : 
            // No limits, use default 
            result = preferred; 
            break; 
        case MeasureSpec.AT_MOST : 
            // Limit to given size 
            result = Math.min(preferred, size); 
            break; 
        case MeasureSpec.EXACTLY : 
            // Must be this size 
            result = size; 
            break; 
        } 
        Console.println("getting measuerement: " + result + " (preferred=" + preferred + ")"); 
        return result;
    }
	
	/**
	 * Returns the day number of the first cell after the header, where values of 0 or below are
	 * blank cells. For example, with weeks starting Sunday (1) and a month starting on Wednesday
	 * (4), i = -3 and the result is -2, so three blanks come before day 1. With weeks starting
	 * Monday (2) and a month starting on Sunday (1), i = 1, which becomes -6, and the result is
	 * -5, putting day 1 in the last column.
	 */
	public int getDayOfMonthStartIndex(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(showingCalendar.getTime());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		
		// Get weekday of first day of the month
		int i = -(calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek());
		// When the first day of the month falls before the first day of week in numbering, i is
		// positive, so it is moved back a week to leave leading blank cells instead of skipping days.
		if(i > 0){
			i-=7;
		}
		return i + 1;	
	}

	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawColor(backgroundColor);
		
		if(selectedCalendar == null || dateFormatSymbols == null || showingCalendar == null){
			return;
		}
		
		linePaint.setColor(textColor);
		linePaint.setStyle(Paint.Style.STROKE);
		
		// Integer division; leftover pixels stay unused at the right and bottom edges.
		cellWidth = (getWidth() - this.getPaddingLeft() - this.getPaddingRight()) / columnCount;
		cellHeight = (getHeight() - this.getPaddingTop() - this.getPaddingBottom()) / rowCount;
		
		String[] weekdays = dateFormatSymbols.getWeekdays();
		
		// Init indexes for the header row
		int m = showingCalendar.getFirstDayOfWeek();
		
		// Init day indexes
		int j = getDayOfMonthStartIndex();
		
		int i = showingCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// k is the selected day and l is today, each set only when it falls in the month shown; -1
		// means none.
		int k = -1, l = -1;
		
		// Get values for selection
		if(selectedCalendar.get(Calendar.YEAR) == showingCalendar.get(Calendar.YEAR) && selectedCalendar.get(Calendar.MONTH) == showingCalendar.get(Calendar.MONTH)){
			k = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		}
		
		// Get values for today
		Calendar calTest = Calendar.getInstance();
		if(calTest.get(Calendar.YEAR) == showingCalendar.get(Calendar.YEAR) && calTest.get(Calendar.MONTH) == showingCalendar.get(Calendar.MONTH)){
			l = calTest.get(Calendar.DAY_OF_MONTH);
		}
		
		int y1, y2, x1, x2;
		for(int rowIndex = 0; rowIndex < rowCount; rowIndex++){
			y1 = getPaddingTop() + rowIndex * cellHeight;
			y2 = y1 + cellHeight;
			
			for(int colIndex = 0; colIndex < columnCount; colIndex++){
				x1 = getPaddingLeft() + colIndex * cellWidth;
				x2 = x1 + cellWidth;

				canvas.drawRect(x1, y1, x2, y2, linePaint);
				
				String text;
				Paint paint;
				if(rowIndex == 0){
					paint = boldTextPaint;
					// getWeekdays returns entries 1 to 7 with an unused slot 0, so the index wraps
					// from 7 back to 1, for example from Saturday (7) to Sunday (1).
					int tmp = m + 1;
					text = Character.toString(weekdays[m].charAt(0));
					m = tmp >= weekdays.length ? 1 : tmp;
				}
				else{
					paint = textPaint;
					// j advances through every grid cell, including blank ones, but only values
					// from 1 to the month length are drawn.
					if(j > 0 && j<=i){
						if(k != -1 && k == j){
							selectorPaint.setColor(selectorColor);
							canvas.drawRoundRect(new RectF(x1+2, y1+2, x2-1, y2-1), 4, 4, selectorPaint);
						}
						if(l != -1 && l == j){
							paint = boldTextPaint;
						}
						text = Integer.toString(j);
					}
					else{
						text = "";
					}
					j++;
				}

				// Text is right-aligned 5 px in from the cell's right edge, with its baseline
				// lifted above the bottom by the descent plus 2.
				canvas.drawText(text, x2-5, y2-paint.descent()-2, paint);
			}
		}
	}
	
	public void selectDayAt(float x, float y){
		Console.println("selecting day at " + x + "," + y);
		// Init day indexes
		int j2 = getDayOfMonthStartIndex();
		
		int y1, y2, x1;
		int i = showingCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Starts at row 1 to skip the header and advances j2 in the same cell order as onDraw, so
		// each hit cell matches the number drawn in it.
		for(int rowIndex = 1; rowIndex < rowCount; rowIndex++){
			y1 = getPaddingTop() + rowIndex * cellHeight;
			y2 = y1 + cellHeight;		

			for(int colIndex = 0; colIndex < columnCount; colIndex++, j2++){
				x1 = getPaddingLeft() + colIndex * cellWidth;
				
				if(x >= x1 && x < x1 + cellWidth && y >= y1 && y < y2 && j2 > 0 && j2 <= i){
					Console.println("SELECTED row:" + rowIndex + " col:" + colIndex + " day:" + j2);
					showingCalendar.set(Calendar.DATE, j2);
					invalidate();
					return;
				}
			}
		}
	}
}
