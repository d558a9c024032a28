/*
 * Wraps a BinaryXmlElement tree as a DisplayableObject record. The stream constructor reads a UTF
 * string for the superclass, then the commands, title, style, the XML tree via BinaryXmlReader,
 * and the properties, in the order writeObjectToStream writes them. The root checks look only at
 * the root element and treat a missing tree as no match.
 */
package com.dorvovik.bxml;

import com.dorvovik.content.DisplayableObject;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

public class BinaryXmlObject extends DisplayableObject {
	
	public BinaryXmlElement xmlElement;

	
	public BinaryXmlObject(String name) {
		super(name);
		xmlElement = new BinaryXmlElement();
	}
	
	public BinaryXmlObject(DataInputWrapper wrapper) {
		super( wrapper.readUTF() );
		super.readCommands( wrapper );
		super.setTitle(wrapper.readUTF());
		setStyle(wrapper.readUTF());
	
		BinaryXmlReader reader = new BinaryXmlReader();
		try {
			// A read failure is printed and leaves xmlElement null, which the root checks guard
			// against; the properties are still read afterwards.
			xmlElement = reader.readXml( wrapper );
		} catch (IOException e) {
			e.printStackTrace();
		}

		readPropertiesSafe( wrapper );
	}

	public boolean isRootElement( String name ) {
		if (xmlElement == null) return false;
		String rootName = xmlElement.getName();
		if (rootName == null) return false;
		// The root name must equal name exactly.
		return name.equals(rootName);
	}
	
	
	public boolean hasRootAttribute( String name ) {
		if (xmlElement == null) return false;
		String rootName = xmlElement.getAttribute(name);
		return (rootName != null);
	}
	
	public boolean isRootAttribute( String rootAttr, String value ) {
		if (xmlElement == null) return false;
		String rootName = xmlElement.getAttribute(rootAttr);
		if (rootName == null) return false;
		return rootName.equals(value);
	}
	
	
	@Override
	public int getObjectType() {
		return 42;
	}

	/**
	 * Writes the record in the layout of the reading constructor: id, commands, title, style, the
	 * binary XML, properties.
	 */
	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		writeCommands(out);
		out.writeUTF(getTitle());
		out.writeUTF(getStyleName());
		BinaryXmlElement.writeElement(xmlElement, out);
		writeProperties(out);
	}
}
