package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * Invoking a platform request hands a URL to the device (browser, dialer, store), through
 * ReactorController.platformRequest.
 *
 * Record after the object id: the URL, properties.
 */
public class PlatformRequest extends ContentObject {

	public String requestUrl;

	public PlatformRequest(DataInputWrapper dataIn) {
		super(dataIn);
		requestUrl = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 12;
	}
}
