package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * A number item of a form that steps between a minimum and a maximum.
 *
 * Record after the object id: label, int minimum, maximum, step and initial value, style,
 * properties.
 */
public class SpinButtonItem extends ContentObject {

	public String itemLabel;

	public int minValue;

	public int maxValue;

	public int stepValue;

	public int initialValue;

	public String itemStyle;

	public SpinButtonItem(DataInputWrapper dataIn) {
		super(dataIn);
		itemLabel = dataIn.readUTF();
		minValue = dataIn.readInt();
		maxValue = dataIn.readInt();
		stepValue = dataIn.readInt();
		initialValue = dataIn.readInt();
		itemStyle = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 36;
	}
}
