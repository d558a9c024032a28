package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * Asks for a sound recording, sent as an audio answer (type 36).
 *
 * Record after the object id: commands, title, style, default command, properties.
 */
public class AudioInput extends DisplayableObject {

	public AudioInput(DataInputWrapper dataIn) {
		super(dataIn);
		readCommands(dataIn);
		objectTitle = dataIn.readUTF();
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 19;
	}
}
