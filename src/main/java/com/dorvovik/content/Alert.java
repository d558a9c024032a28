package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * A message shown over the current screen for a while or until a command is chosen.
 *
 * Record after the object id: title, text, image id, int timeout in milliseconds (-1 waits for a
 * command), commands, style, default command, properties.
 */
public class Alert extends DisplayableObject {

	public String alertText;

	public String alertImage;

	public int alertTimeout;

	public Alert(DataInputWrapper dataIn) {
		super(dataIn);
		objectTitle = dataIn.readUTF();
		alertText = dataIn.readUTF();
		alertImage = dataIn.readUTF();
		alertTimeout = dataIn.readInt();
		readCommands(dataIn);
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 22;
	}
}
