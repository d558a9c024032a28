package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Displayable object showing a title and a block of text.
 * 
 */
public class TextBox extends DisplayableObject {
	/**
	 * The text that is shown in the box.
	 * 
	 */
	public String textBoxText;

	public TextBox(String id) {
		super(id);
		textBoxText = "";
	}

	/**
	 * Creates a new Textbox with data from the given wrapper.
	 * 
	 * @param dataIn
	 *            the wrapper to read the data from.
	 */
	public TextBox(DataInputWrapper dataIn) {
		super(dataIn);
		// Field order must match the stream. Here the commands come before the style, unlike
		// Table.
		objectTitle = dataIn.readUTF();
		textBoxText = dataIn.readUTF();
		readCommands(dataIn);
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	/**
	 * Returns the text that is shown in the box.
	 * 
	 * @return the text that is shown in the box.
	 */
	public String getText() {
		return textBoxText;
	}

	/**
	 * Sets the text that is shown in the box.
	 * 
	 * @param text
	 *            the new text to display.
	 */
	public void setText(String text) {
		textBoxText = text;
	}

	/**
	 * Returns the type of this object, for type checking.
	 * 
	 * @return the type of this object.
	 */
	public int getObjectType() {
		return 2;
	}

	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(objectTitle);
		out.writeUTF(textBoxText);
		writeCommands(out);
		out.writeUTF(getStyleName());
		out.writeUTF(defaultCommand);
		writeProperties(out);
	}
}
