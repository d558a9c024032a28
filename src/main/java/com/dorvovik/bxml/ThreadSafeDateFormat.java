package com.dorvovik.bxml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A date format that can be shared between threads: SimpleDateFormat keeps parse state in the
 * instance, so each thread gets its own copy with the shared pattern and time zone.
 */
public class ThreadSafeDateFormat {

	private final String pattern;

	private volatile TimeZone timeZone = TimeZone.getDefault();

	private final ThreadLocal<SimpleDateFormat> format = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat(pattern);
		}
	};

	public ThreadSafeDateFormat(String pattern) {
		this.pattern = pattern;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Date parse(String text) throws ParseException {
		SimpleDateFormat sdf = format.get();
		sdf.setTimeZone(timeZone);
		return sdf.parse(text);
	}
}
