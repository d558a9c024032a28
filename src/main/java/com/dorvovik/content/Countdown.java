package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * Counts down to a moment and then runs its end target.
 *
 * Record after the object id: title, long end time in milliseconds since the epoch, end target,
 * commands, style, default command, properties.
 */
public class Countdown extends DisplayableObject {

	public long endTime;

	public String endTarget;

	public Countdown(DataInputWrapper dataIn) {
		super(dataIn);
		objectTitle = dataIn.readUTF();
		endTime = dataIn.readLong();
		endTarget = dataIn.readUTF();
		readCommands(dataIn);
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 31;
	}
}
