package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * Invoking an SMS object sends a text message; SMSHandler runs the success or fail target with
 * the result.
 *
 * Record after the object id: number, text, success target, fail target, properties.
 */
public class SMS extends ContentObject {

	public String smsNumber;

	public String smsText;

	public String successTarget;

	public String failTarget;

	public SMS(DataInputWrapper dataIn) {
		super(dataIn);
		smsNumber = dataIn.readUTF();
		smsText = dataIn.readUTF();
		successTarget = dataIn.readUTF();
		failTarget = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	public SMS(SMS source) {
		super(source);
		smsNumber = source.smsNumber;
		smsText = source.smsText;
		successTarget = source.successTarget;
		failTarget = source.failTarget;
	}

	@Override
	public int getObjectType() {
		return 13;
	}
}
