package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * A line of text that scrolls along a screen.
 *
 * Record after the object id: text, properties.
 */
public class Ticker extends ContentObject {

	public String tickerText;

	public Ticker(DataInputWrapper dataIn) {
		super(dataIn);
		tickerText = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 23;
	}
}
