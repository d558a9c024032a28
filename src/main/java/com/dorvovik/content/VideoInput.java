package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for a video recorded with the camera, sent as a video answer (type 35).
 *
 * Record after the object id: commands, title, style, default command, properties.
 */
public class VideoInput extends DisplayableObject {

	public VideoInput(String id) {
		super(id);
	}

	public VideoInput(DataInputWrapper dataIn) {
		super(dataIn);
		readCommands(dataIn);
		objectTitle = dataIn.readUTF();
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	/**
	 * The "front-camera" property asks for the front facing camera; the back camera is the
	 * default.
	 */
	public boolean useFrontFacingCamera() {
		return getBooleanProperty("front-camera", false);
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
		return 16;
	}
}
