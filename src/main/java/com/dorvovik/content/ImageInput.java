package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for a photo taken with the camera (or picked from the gallery), sent as an image answer (type 31).
 *
 * Record after the object id: commands, title, style, default command, properties.
 */
public class ImageInput extends DisplayableObject {

	public ImageInput(String id) {
		super(id);
	}

	public ImageInput(DataInputWrapper dataIn) {
		super(dataIn);
		readCommands(dataIn);
		objectTitle = dataIn.readUTF();
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		writeCommands(out);
		out.writeUTF(objectTitle);
		out.writeUTF(getStyleName());
		out.writeUTF(defaultCommand);
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return 15;
	}
}
