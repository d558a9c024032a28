package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

import java.io.DataOutputStream;
import java.io.IOException;

public class TextInput extends DisplayableObject {

	/**
	 * Initial text of the input.
	 * 
	 */
	public String initialText;

	private int inputType;

	private int inputConstraints;

	/*
	 * Maximum text size, or maximum value for number constraints
	 */public int inputMaxSize;

	private String initialInputMode;

	public int inputMin;

	/**
	 * Macro target for text input answer.
	 * 
	 */
	public static final String TARGET_MACRO_ANSWER = "__answer";

	/**
	 * Macro target for revert.
	 * 
	 */
	public static final String TARGET_MACRO_REVERT = "__revert";

	public TextInput(String id) {
		super(id);
	}

	/**
	 * A new text (5) or number (7) input, for the sending side.
	 */
	public TextInput(String id, int inputType, int inputConstraints) {
		super(id);
		this.inputType = inputType;
		this.inputConstraints = inputConstraints;
		initialText = "";
		initialInputMode = "";
	}

	public TextInput(TextInput aCopy) {
		super(aCopy);
		this.inputType = aCopy.inputType;
		this.objectTitle = aCopy.objectTitle;
		this.initialText = aCopy.initialText;
		this.inputMaxSize = aCopy.inputMaxSize;
		this.inputConstraints = aCopy.inputConstraints;
		this.initialInputMode = aCopy.initialInputMode;
		this.inputMin = aCopy.inputMin;
	}

	/**
	 * Constructor for a text or number input read from the wrapper.
	 * 
	 * @param dataIn
	 *            the data input wrapper to read the input object from.
	 * @param inputType
	 *            the object type of the input.
	 */
	public TextInput(DataInputWrapper dataIn, int inputType) {
		// Type 5 is a text field and type 7 is a number input. Their stream layouts differ in both
		// field order and width.
		super(dataIn);
		this.inputType = inputType;
		if (inputType == 5) {
			objectTitle = dataIn.readUTF();
			initialText = dataIn.readUTF();
			inputMaxSize = dataIn.readShort();
			readCommands(dataIn);
			inputConstraints = dataIn.readInt();
			initialInputMode = dataIn.readUTF();
			setStyle(dataIn.readUTF());
			defaultCommand = dataIn.readUTF();
			readPropertiesSafe(dataIn);
			// Compares the whole constraint word, so a numeric field that also has flag bits such
			// as password set skips this step. For numeric fields, the min and max properties
			// override inputMaxSize, so it becomes a value limit instead of a length limit. When
			// no property is given, the limits are unbounded.
			if (inputConstraints == MIDP_TEXTFIELD_DECIMAL|| inputConstraints == MIDP_TEXTFIELD_NUMERIC) {
				inputMin = getPropertyInt("min", Integer.MIN_VALUE);
				inputMaxSize = getPropertyInt("max", Integer.MAX_VALUE);
			}
		} else if (inputType == 7) {
			readCommands(dataIn);
			objectTitle = dataIn.readUTF();
			inputMin = dataIn.readInt();
			inputMaxSize = dataIn.readInt();
			// The stream's integer initial value is stored as text and may be replaced by a
			// non-empty "initial_value" property below.
			initialText = String.valueOf(dataIn.readInt());
			initialInputMode = "";
			setStyle(dataIn.readUTF());
			defaultCommand = dataIn.readUTF();
			readPropertiesSafe(dataIn);
			// if we have an initial value use this here.
			String iv= getProperty("initial_value");
			if (iv != null && iv.length() != 0) {
				initialText = iv;
			}
			
		}
	}

	public int getObjectType() {
		return inputType;
	}

	/**
	 * Returns the answer carrying the text of the input field.
	 * 
	 * @param targetCommandId
	 *            the command id of the answer.
	 * @param value
	 *            the entered text.
	 * @return the answer packet.
	 */
	public AnswerPacket getTextAnswer(String targetCommandId, String value) {
		// A text answer only needs the target command, this object's id and the value.
		return new AnswerPacket(targetCommandId, getObjectId(), value);
	}

	/**
	 * Returns the answer carrying an integer value.
	 * 
	 * @param targetCommandId
	 *            the command id of the answer.
	 * @param choiceIndex
	 *            the value to answer.
	 * @return the answer packet.
	 */
	public AnswerPacket getAnswer(String targetCommandId, int choiceIndex) {
		// Integer answers use packet type 11.
		return new AnswerPacket(11, targetCommandId,
				getObjectId(), choiceIndex);
	}

	/**
	 * Set the value in the Text input field.
	 * 
	 * @param field
	 *            control field
	 * @param value
	 *            value to be set
	 */
	public void setField(String field, String value) {
		super.setField(field, value);
		if (field.equals("initialvalue")) {
			// A null value is stored as an empty string, so initialText never becomes null through
			// this path.
			if (value == null) {
				initialText = "";
			} else {
				initialText = value;
			}
		}
	}

	public static final int MIDP_TEXTFIELD_ANY = 0;
	public static final int MIDP_TEXTFIELD_EMAILADDR = 1;
	public static final int MIDP_TEXTFIELD_NUMERIC = 2;
	public static final int MIDP_TEXTFIELD_PHONENUMBER = 3;
	public static final int MIDP_TEXTFIELD_URL = 4;
	public static final int MIDP_TEXTFIELD_DECIMAL = 5;
	public static final int MIDP_TEXTFIELD_CONSTRAINT_MASK = 65535;
	public static final int MIDP_TEXTFIELD_PASSWORD = 65536;
	public static final int MIDP_TEXTFIELD_UNEDITABLE = 131072;
	public static final int MIDP_TEXTFIELD_SENSITIVE = 262144;
	public static final int MIDP_TEXTFIELD_NON_PREDICTIVE = 524288;
	public static final int MIDP_TEXTFIELD_INITIAL_CAPS_WORD = 1048576;
	public static final int MIDP_TEXTFIELD_INITIAL_CAPS_SENTENCE = 2097152;

	public static final int CONSTRAINT_MASK = 65535;

	public int getInputType() {
		// The low 16 bits carry the field kind and the higher bits carry flags. For example, 65538
		// is NUMERIC (2) plus PASSWORD.
		return inputConstraints & CONSTRAINT_MASK;
	}

	/**
	 * Returns true if this field accepts numbers only.
	 * 
	 * @return true for number inputs and numeric text fields.
	 */
	public boolean acceptNumbersOnly() {
		// Number inputs (type 7) accept numbers only whatever their constraints are. Decimal
		// fields do not count as numbers-only here.
		if (getObjectType() == 7)
			return true;
		return getInputType() == MIDP_TEXTFIELD_NUMERIC;
	}

	/**
	 * Returns true if this is a password field, otherwise false.
	 * 
	 * @return true if the input field is a password field, otherwise false.
	 */
	public boolean isPasswordField() {
		return (inputConstraints & MIDP_TEXTFIELD_PASSWORD) != 0;
	}

	/**
	 * This method determines, if the text field is a phone number text field.
	 * 
	 * @return true if the text field is a phone number field, otherwise false.
	 */
	public boolean isPhoneNumber() {
		return getInputType() == MIDP_TEXTFIELD_PHONENUMBER;
	}

	/**
	 * This method determines, if the text field is a decimal text field.
	 * 
	 * @return true if the text field is a decimal field, otherwise false.
	 */
	public boolean isDecimalField() {
		return getInputType() == MIDP_TEXTFIELD_DECIMAL;
	}

	/**
	 * This method determines, if the text field is a numeric text field.
	 * 
	 * @return true if the text field is a numeric field, otherwise false.
	 */
	public boolean isNumericField() {
		return getInputType() == MIDP_TEXTFIELD_NUMERIC;
	}

	public boolean isEmailField() {
		return getInputType() == MIDP_TEXTFIELD_EMAILADDR;
	}

	public int getDecimalPlacesAllowed() {
		// Missing or unparsable values both give -1.
		String strDecimalPlaces = getPropertyString(
				"decimal-places-allowed", "-1");
		try {
			return Integer.parseInt(strDecimalPlaces);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Writes the record in the layout of its type; a number input (7) whose initial text is not
	 * a number sends 0 and keeps the text in its "initial_value" property.
	 */
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		if (inputType == 5) {
			out.writeUTF(objectTitle);
			out.writeUTF(initialText);
			out.writeShort(inputMaxSize);
			writeCommands(out);
			out.writeInt(inputConstraints);
			out.writeUTF(initialInputMode);
			out.writeUTF(getStyleName());
			out.writeUTF(defaultCommand);
			writeProperties(out);
		} else if (inputType == 7) {
			writeCommands(out);
			out.writeUTF(objectTitle);
			out.writeInt(inputMin);
			out.writeInt(inputMaxSize);
			int initialValue = 0;
			try {
				initialValue = Integer.parseInt(initialText);
			} catch (NumberFormatException e) {
			}
			out.writeInt(initialValue);
			out.writeUTF(getStyleName());
			out.writeUTF(defaultCommand);
			writeProperties(out);
		}
	}
}
