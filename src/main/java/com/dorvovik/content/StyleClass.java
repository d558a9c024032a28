package com.dorvovik.content;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.ui.Insets;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * A named set of style values. A section holds style classes as objects (the class "#id" styles
 * the object "id"); a theme resource is a StyleClass too, whose own values are the theme's
 * defaults and which holds further classes by name.
 *
 * Record after the object id: the name of a theme the class falls back to ("" for none), then its
 * values in the property list layout.
 *
 * A theme resource has no id of its own (the resource id is used): its values in the property
 * list layout, then a short count and that many class records, each with its object id.
 */
public class StyleClass extends ContentObject {

	public String styleTheme = "";

	private HashMap<String, StyleClass> themeClasses;

	public StyleClass(DataInputWrapper dataIn) {
		super(dataIn);
		styleTheme = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	/**
	 * A style class to send; its values are set as its properties.
	 */
	public StyleClass(String objectId) {
		super(objectId);
	}

	/**
	 * Reads a theme resource.
	 */
	public StyleClass(String themeId, DataInputWrapper dataIn) {
		super(themeId);
		readProperties(dataIn);
		int classes = dataIn.readShort();
		themeClasses = new HashMap<String, StyleClass>();
		for (int i = 0; i < classes; i++) {
			StyleClass styleClass = new StyleClass(dataIn);
			themeClasses.put(styleClass.getObjectId(), styleClass);
		}
	}

	/**
	 * The value of a style property in this class, or null.
	 */
	public String getValue(String name) {
		return getProperty(name);
	}

	/**
	 * A class of this theme by name, or null; a plain class holds no others.
	 */
	public StyleClass getStyleClass(String className) {
		if (themeClasses == null) {
			return null;
		}
		return themeClasses.get(className);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(styleTheme);
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return 27;
	}

	/**
	 * Parses "#RRGGBB", "#AARRGGBB" or the same digits with a "0x" prefix or none; six digits or
	 * fewer are opaque. A missing or malformed value gives the default.
	 */
	public static Integer parseColor(String value, Integer defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String digits = value.trim();
		if (digits.startsWith("#")) {
			digits = digits.substring(1);
		} else if (digits.startsWith("0x") || digits.startsWith("0X")) {
			digits = digits.substring(2);
		}
		if (digits.length() == 0 || digits.length() > 8) {
			return defaultValue;
		}
		try {
			long color = Long.parseLong(digits, 16);
			if (digits.length() <= 6) {
				color |= 0xFF000000L;
			}
			return Integer.valueOf((int) color);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Parses a length such as "12", "12dp", "12sp" or "12px" into pixels; a number without a unit
	 * takes defaultUnit. dp and sp scale with the display density. A malformed value gives the
	 * default.
	 */
	public static int parsePixelValue(String value, int defaultValue, String defaultUnit) {
		String number = value.trim();
		String unit = defaultUnit;
		if (number.endsWith("dp") || number.endsWith("sp") || number.endsWith("px")) {
			unit = number.substring(number.length() - 2);
			number = number.substring(0, number.length() - 2).trim();
		}
		float amount;
		try {
			amount = Float.parseFloat(number);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		if (unit.equals("dp")) {
			amount *= metrics.density;
		} else if (unit.equals("sp")) {
			amount *= metrics.scaledDensity;
		}
		return Math.round(amount);
	}

	/**
	 * Parses one length for all four sides, or four lengths in the order top, left, bottom,
	 * right, separated by commas or spaces; each as parsePixelValue with dp as the unit. Any other
	 * count of values gives the default, and a malformed side keeps the default's side.
	 */
	public static Insets parseInsets(String value, Insets defaultValue) {
		String[] parts = value.trim().split("[,\\s]+");
		if (parts.length == 1) {
			parts = new String[] { parts[0], parts[0], parts[0], parts[0] };
		}
		if (parts.length != 4) {
			return defaultValue;
		}
		return new Insets(parsePixelValue(parts[0], defaultValue.top(), "dp"),
				parsePixelValue(parts[1], defaultValue.left(), "dp"),
				parsePixelValue(parts[2], defaultValue.bottom(), "dp"),
				parsePixelValue(parts[3], defaultValue.right(), "dp"));
	}
}
