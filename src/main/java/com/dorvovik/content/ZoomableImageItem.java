/*
 * Describes a zoomable image whose settings come from an XmlObject's XML text. parseMapXML takes
 * the title from the root element and hands each "image" child of the root to parseImageXML, which
 * records the image id and the zoom mode and limits. With several image children the id comes from
 * the last one, while a zoom attribute that the last one lacks keeps the value set by an earlier
 * one.
 */
package com.dorvovik.content;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ZoomableImageItem extends DisplayableObject {
	private String image_id = null;
	private String title = null;
	private int min_zoom_mode = 0;
	private float min_zoom_level = 1.0f;
	private float max_zoom_level = 5.0f;

	public ZoomableImageItem(String aObjectIdIn) {
		super(aObjectIdIn);
	}

	public void parseMapXML(XmlObject mapXMLObject)
			throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser pp = factory.newPullParser();
		pp.setInput(new StringReader(mapXMLObject.getXmlString()));
		int eventType = pp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if (pp.getDepth() == 1) {
					title = pp.getAttributeValue(null, "title");
				} else if (pp.getDepth() == 2 && pp.getName().equals("image")) {
					parseImageXML(pp);
				}
			}
			eventType = pp.next();
		}
	}

	/**
	 * Each numeric attribute is applied only when present; a value that fails to parse resets that
	 * field to its initial default, so minzoomlevel="x" gives 1.0.
	 */
	private void parseImageXML(XmlPullParser pp) {
		// This is null when the element has no id attribute.
		image_id = pp.getAttributeValue(null, "id");

		try {
			String mzml = pp.getAttributeValue(null, "minzoommode");
			if (mzml != null) {
				min_zoom_mode = Integer.parseInt(mzml);
			}
		} catch (NumberFormatException nfe) {
			min_zoom_mode = 0;
		}

		try {
			String mzll = pp.getAttributeValue(null, "minzoomlevel");
			if (mzll != null) {
				min_zoom_level = Float.parseFloat(mzll);
			}
		} catch (NumberFormatException nfe) {
			min_zoom_level = 1.0f;
		}

		try {
			String mxzl = pp.getAttributeValue(null, "maxzoomlevel");

			if (mxzl != null) {
				max_zoom_level = Float.parseFloat(mxzl);
			}
		} catch (NumberFormatException nfe) {
			max_zoom_level = 5.0f;
		}
	}

	public String getImageId() {
		return image_id;
	}

	public int getMinZoomMode() {
		return min_zoom_mode;
	}

	public float getMinZoomLevel() {
		return min_zoom_level;
	}

	public float getMaxZoomLevel() {
		return max_zoom_level;
	}

	/**
	 * Returns the type of this object, for type checking.
	 * 
	 * @return the type of this object.
	 */
	public int getObjectType() {
		return 1;
	}

}
