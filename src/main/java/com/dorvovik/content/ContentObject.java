package com.dorvovik.content;

import com.dorvovik.ReactorController;
import com.dorvovik.Script;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Root of every object a section holds. On the wire (ContentObjectPacket, after the short type
 * code) each record starts with the UTF object id; the rest is the subclass's own fields, usually
 * ending with the property list that readProperties reads: a short count, then that many pairs of
 * UTF name and UTF value. writeObjectToStream writes a record back in the layout its reading
 * constructor takes.
 */
public abstract class ContentObject implements Cloneable {

	public String objectId;

	/**
	 * The properties of the object by name, in the order they arrived or were set. Copies made by
	 * the copy constructor and clone() get their own map; GridQuestion shares its source's map.
	 */
	protected LinkedHashMap<String, String> propertyPacket = new LinkedHashMap<String, String>();

	public ContentObject(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Reads the object id, the first field of every record.
	 */
	public ContentObject(DataInputWrapper dataIn) {
		objectId = dataIn.readUTF();
	}

	public ContentObject(ContentObject source) {
		objectId = source.objectId;
		propertyPacket = new LinkedHashMap<String, String>(source.propertyPacket);
	}

	public abstract int getObjectType();

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/**
	 * Sets a named field from the __objset macro. The base object has no fields of its own; each
	 * subclass handles its names after calling this.
	 */
	public void setField(String fieldName, String fieldValue) {
	}

	/**
	 * Reads the property list; a stream that ends before it throws.
	 */
	public void readProperties(DataInputWrapper dataIn) {
		int count = dataIn.readShort();
		for (int i = 0; i < count; i++) {
			String name = dataIn.readUTF();
			propertyPacket.put(name, dataIn.readUTF());
		}
	}

	/**
	 * Reads the property list where older servers may end the record before it: whatever was
	 * read before the stream ended is kept.
	 */
	public void readPropertiesSafe(DataInputWrapper dataIn) {
		try {
			readProperties(dataIn);
		} catch (RuntimeException e) {
			// no properties sent
		}
	}

	public void writeProperties(DataOutputStream out) throws IOException {
		out.writeShort(propertyPacket.size());
		for (Map.Entry<String, String> property : propertyPacket.entrySet()) {
			out.writeUTF(property.getKey());
			out.writeUTF(property.getValue());
		}
	}

	/**
	 * Writes the record without the type code. The base writes the object id; subclasses follow
	 * with their fields in the order their reading constructor takes them.
	 */
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		out.writeUTF(objectId);
	}

	public String getProperty(String name) {
		return propertyPacket.get(name);
	}

	public String getPropertyString(String name, String defaultValue) {
		String value = propertyPacket.get(name);
		return value == null ? defaultValue : value;
	}

	/**
	 * A missing or non-numeric value gives the default.
	 */
	public int getPropertyInt(String name, int defaultValue) {
		String value = propertyPacket.get(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * "true" in any case and "1" are true (Script.parseBoolean); a missing value gives the
	 * default.
	 */
	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = propertyPacket.get(name);
		if (value == null) {
			return defaultValue;
		}
		return Script.parseBoolean(value.trim());
	}

	/**
	 * A comma-separated property as an array; a missing property gives an empty array.
	 */
	public String[] getPropertyArray(String name) {
		String value = propertyPacket.get(name);
		if (value == null || value.length() == 0) {
			return ReactorController.EMPTY_STRING_ARRAY;
		}
		return ReactorController.splitString(value, ",");
	}

	/**
	 * A property that holds a JSON object; a missing or malformed value gives the default.
	 */
	public JSONObject getPropertyJSON(String name, JSONObject defaultValue) {
		String value = propertyPacket.get(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public String[] getPropertyNames() {
		return propertyPacket.keySet().toArray(new String[propertyPacket.size()]);
	}

	public boolean hasProperty(String name) {
		return propertyPacket.containsKey(name);
	}

	public void setProperty(String name, String value) {
		propertyPacket.put(name, value);
	}

	public void setProperty(String name, boolean value) {
		propertyPacket.put(name, String.valueOf(value));
	}

	/**
	 * A shallow copy with its own property map; arrays and nested objects are shared.
	 */
	@Override
	public Object clone() {
		try {
			ContentObject copy = (ContentObject) super.clone();
			copy.propertyPacket = new LinkedHashMap<String, String>(propertyPacket);
			return copy;
		} catch (CloneNotSupportedException e) {
			// cannot happen, the class is Cloneable
			throw new IllegalStateException(e);
		}
	}

	public ContentObject cloneObject() {
		return (ContentObject) clone();
	}
}
