package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A text item of a form; a Form's FormItem points at it by id.
 *
 * Record after the object id: label, text, style, properties.
 */
public class StringItem extends ContentObject {

	public String itemLabel = "";

	public String itemText = "";

	public String itemStyle = "";

	public StringItem(String id) {
		super(id);
	}

	public StringItem(DataInputWrapper dataIn) {
		super(dataIn);
		itemLabel = dataIn.readUTF();
		itemText = dataIn.readUTF();
		itemStyle = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(itemLabel);
		out.writeUTF(itemText);
		out.writeUTF(itemStyle);
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return 25;
	}
}
