package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * The results of a poll as a bar graph, one bar per option.
 *
 * Record after the object id: title, commands, a short bar count and per bar its UTF label and
 * int value, then style, default command, properties.
 */
public class PollGraph extends DisplayableObject {

	public String[] barLabels;

	public int[] barValues;

	public PollGraph(DataInputWrapper dataIn) {
		super(dataIn);
		objectTitle = dataIn.readUTF();
		readCommands(dataIn);
		int bars = dataIn.readShort();
		barLabels = new String[bars];
		barValues = new int[bars];
		for (int i = 0; i < bars; i++) {
			barLabels[i] = dataIn.readUTF();
			barValues[i] = dataIn.readInt();
		}
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 28;
	}
}
