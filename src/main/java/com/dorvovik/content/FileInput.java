package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * Asks for a file from the device to upload.
 *
 * Record after the object id: title, accepted content types (comma separated), commands, style,
 * default command, properties.
 */
public class FileInput extends DisplayableObject {

	public String contentTypes;

	public FileInput(DataInputWrapper dataIn) {
		super(dataIn);
		objectTitle = dataIn.readUTF();
		contentTypes = dataIn.readUTF();
		readCommands(dataIn);
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 32;
	}
}
