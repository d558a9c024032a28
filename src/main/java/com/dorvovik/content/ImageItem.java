package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An image item of a form; itemImage is the id of the image resource object.
 *
 * Record after the object id: label, image id, alternative text, style, properties.
 */
public class ImageItem extends ContentObject {

	public String itemLabel;

	public String itemImage;

	public String itemAltText;

	public String itemStyle;

	public ImageItem(DataInputWrapper dataIn) {
		super(dataIn);
		itemLabel = dataIn.readUTF();
		itemImage = dataIn.readUTF();
		itemAltText = dataIn.readUTF();
		itemStyle = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(itemLabel);
		out.writeUTF(itemImage);
		out.writeUTF(itemAltText);
		out.writeUTF(itemStyle);
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return 26;
	}
}
