package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Invoking a section link opens another section at an entry point.
 *
 * Record after the object id: linked section id, entry point target, boolean persistent flag,
 * properties.
 */
public class SectionLink extends ContentObject {

	public String linkedSection;

	public String entryPoint;

	public boolean persistentSection;

	public SectionLink(String id) {
		super(id);
	}

	public SectionLink(DataInputWrapper dataIn) {
		super(dataIn);
		linkedSection = dataIn.readUTF();
		entryPoint = dataIn.readUTF();
		persistentSection = dataIn.readBoolean();
		readPropertiesSafe(dataIn);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(linkedSection);
		out.writeUTF(entryPoint);
		out.writeBoolean(persistentSection);
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return 8;
	}
}
