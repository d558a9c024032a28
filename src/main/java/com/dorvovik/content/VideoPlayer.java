package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Displayable that plays the video named in playerVideo.
 */
public class VideoPlayer extends DisplayableObject {

	/**
	 * Macro targets. Since they are defined as macros in the model, they can be
	 * changed by the model. So we might not use them, or we might use them with
	 * a different meening.
	 * 
	 */
	public static final String TARGET_MACRO_START = "__start";

	/**
	 * STOP macro.
	 * 
	 */
	public static final String TARGET_MACRO_STOP = "__stop";

	/**
	 * PAUSE macro.
	 * 
	 */
	public static final String TARGET_MACRO_PAUSE = "__pause";

	/**
	 * The title of the player.
	 * 
	 */
	public String playerTitle;

	public String playerVideo;

	public static final String PROPERTY_FULLSCREEN = "fullscreen";

	public static final String PROPERTY_AUTOSTART = "autostart";

	public static final String PROPERTY_MEDIACONTROLS = "mediacontrols";

	public static final String PROPERTY_ON_FINISHED_EVENT_TARGET = "on-finished";

	public static final String PROPERTY_SHOW_AFTER_FINISH = "show-after-finish";

	public VideoPlayer(String id) {
		super(id);
	}

	/**
	 * Creates a new video player with data from the given wrapper.
	 * 
	 * @param dataIn
	 *            the data input wrapper to read the player object from.
	 */
	public VideoPlayer(DataInputWrapper dataIn) {
		super(dataIn);
		// Unlike TextBox, the commands come first in this stream layout. The order must match what
		// was written.
		readCommands(dataIn);
		playerTitle = dataIn.readUTF();
		playerVideo = dataIn.readUTF();
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	/**
	 * Set the value in the object field.
	 * 
	 * @param field
	 *            control field
	 * @param value
	 *            value to be set
	 */
	public void setField(String field, String value) {
		super.setField(field, value);
		if (field.equals("video")) {
			// A null value is stored as an empty string, so callers never get null for the video
			// or title set through this path.
			if (value == null) {
				playerVideo = "";
			} else {
				playerVideo = value;
			}
		}
		if (field.equals("title")) {
			if (value == null) {
				playerTitle = "";
			} else {
				playerTitle = value;
			}
		}
	}

	public boolean isFullscreenEnabled() {
		return getBooleanProperty(PROPERTY_FULLSCREEN, false);
	}

	public boolean isAutostartEnabled() {
		// Autostart and media controls default to on and fullscreen defaults to off when the
		// property is absent.
		return getBooleanProperty(PROPERTY_AUTOSTART, true);
	}

	/**
	 * Returns the target used when the video has been finished.
	 * 
	 * @return the on-finished target, or null if not set.
	 */
	public String getOnFinsihedTarget() {
		return getProperty(PROPERTY_ON_FINISHED_EVENT_TARGET);
	}

	/**
	 * Returns the list of commands, that will be shown after finish.
	 * 
	 * @return the command ids.
	 */
	public String[] getShowAfterFinishCommandIds() {
		return getPropertyArray(PROPERTY_SHOW_AFTER_FINISH);
	}

	public boolean isMediaControlsEnabled() {
		// Controls enabled by default
		return getBooleanProperty(PROPERTY_MEDIACONTROLS, true);
	}

	/**
	 * Returns the type of this object, for type checking.
	 * 
	 * @return the type of this object.
	 */
	public int getObjectType() {
		return 18;
	}

	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		writeCommands(out);
		out.writeUTF(playerTitle);
		out.writeUTF(playerVideo);
		out.writeUTF(getStyleName());
		out.writeUTF(defaultCommand);
		writeProperties(out);
	}
}
