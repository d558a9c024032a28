/*
 * Holds a raw XML document read from the stream and pulls display settings out of it. The
 * constructor reads an id and the XML text, then calls parseXML. parseXML sets the title, type and
 * style from the root element and adds a command for each "cmd" child. Parse failures are only
 * logged, so any field the parser had not reached stays unset. Writing emits the stored XML text
 * after the parent's data.
 */
package com.dorvovik.content;

import com.dorvovik.Console;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlObject extends DisplayableObject {

	public String xmlType;

	public String xmlString;

	public XmlObject(DataInputWrapper dataIn) {
		super(dataIn.readUTF());
		xmlString = dataIn.readUTF();
		try {
			parseXML();
		} catch (Exception e) {
			Console.println(
					"Could not parse XML Object", e);
		}
	}

	/**
	 * Depth 1 is the root element and depth 2 its direct children; deeper elements are skipped.
	 */
	public void parseXML() throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser pp = factory.newPullParser();
		pp.setInput(new StringReader(xmlString));
		int eventType = pp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				if (pp.getDepth() == 1) {
					setTitle(pp.getAttributeValue(null,
							"title"));
					xmlType = pp.getAttributeValue(null,
							"type");
					String style = pp.getAttributeValue(null,
							"style");
					// A missing style attribute becomes the empty string before it is passed on.
					if (style == null)
						style = "";
					super.setStyle(style);
				} else if (pp.getDepth() == 2 && pp.getName().equals("cmd")) {
					super.addCommand(pp
							.getAttributeValue(null, "id"), pp
							.getAttributeValue(null, "target"));
				}
			}

			eventType = pp.next();
		}
		Console
				.println("Parsed XML Object " + getObjectId()
						+ " with type " + xmlType);
	}
	
	public String getXmlType() {
		return xmlType;
	}

	public String getXmlString() {
		return xmlString;
	}

	/**
	 * Returns the type of this object, for type checking.
	 * 
	 * @return the type of this object.
	 */
	public int getObjectType() {
		return 38;
	}

	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(xmlString);
	}
}
