/*
 * Holds an XML-like element tree in which element and attribute names are stored as short indexes
 * into a string table, while attribute values and text content are kept as plain strings. Trees
 * are read from a binary stream by the reading constructor, built from JSON by parseXmlJSON, or
 * assembled in code with addAttribute and setSubElements. writeElement serialises a tree as a
 * header, then the element records depth first, then the string table last. Name lookups resolve
 * indexes through the table on every call, so all elements of one tree must point at the same list
 * for their indexes to match.
 */
package com.dorvovik.bxml;

import com.dorvovik.ReactorController;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryXmlElement  implements Cloneable {

	/**
	 * Shared zero-length array handed out for every empty element list, so leaves allocate no new
	 * array.
	 */
	public static final BinaryXmlElement EMPTY_BINARY_XML_ELEMENT_ARRAY[] = new BinaryXmlElement[0];
	
	/**
	 * The formatters are static, so every element and every caller of the getSdf accessors works
	 * with the same three instances.
	 */
	@SuppressWarnings("deprecation")
	private static ThreadSafeDateFormat sdfDateTime = new ThreadSafeDateFormat("dd.MM.yyyy HH:mm");
	@SuppressWarnings("deprecation")
	private static ThreadSafeDateFormat sdfDate = new ThreadSafeDateFormat("dd.MM.yyyy");
	@SuppressWarnings("deprecation")
	private static ThreadSafeDateFormat sdfTime = new ThreadSafeDateFormat("HH:mm");

	static {
		// Pins all three formatters to the JVM default time zone once, at class load.
		sdfDate.setTimeZone(TimeZone.getDefault());
		sdfTime.setTimeZone(TimeZone.getDefault());
		sdfDateTime.setTimeZone(TimeZone.getDefault());
	}
	
	
	
	/**
	 * Shortcut for creating <code>BinaryXmlElement</code> Array. If length is 0,
	 * a suitable empty array is returned, otherwise a new array is created
	 * @param length the count of elements in the Array
	 * @return an empty array of <tt>length</tt> length of <tt>BinaryXmlElement = new BinaryXmlElement[length];</tt>
	 */
	public static BinaryXmlElement[] createBinaryXmlElementArray( final int length ) {
		if ( length == 0 ) return EMPTY_BINARY_XML_ELEMENT_ARRAY;
		return new BinaryXmlElement[length];
	}
	
	public static void writeElement( final BinaryXmlElement element, final DataOutputStream output ) throws IOException {
		// Header: a fixed magic number followed by format version 1.
		output.writeInt( 1380079724 ); //file magic
		output.writeShort( 1 ); //format version
		// The tree is written first and the string table after it; the table written is the root's
		// list, which sub-elements share when built through the shown constructors.
		element.writeToStream( output );
		element.writeStringTableToStream( output );
	}
	
	/**
	 * String table containing all Strings of the binary XML element
	 */
	private List<String> stringTable;
	
	/**
	 * Index in string table for binary xml element name
	 */
	private short nameStringIndex;
	
	/**
	 * Array of string indexes for all binary xml element attribute names
	 */
	private short[] attributeName;
	/**
	 * Array containing all binary xml element attribute values
	 */
	private String[] attributeValue;
	
	/**
	 * Array containing all sub elements of the binary xml element
	 */
	private BinaryXmlElement[] subElements;

	/**
	 * content of the binary xml element.
	 */
	private String elementContent;


	/**
	 * Parses a object from an {@code DataInputWrapper}.
	 * This is the counterpart to {@code writeToStream}
	 * @param stringTable The string table shared with the sub elements
	 * @param wrapper The {@code DataInputWrapper} containing the data of this binary xml element
	 * @throws IOException If read of {@code DataInputWrapper} buffer fails
	 */
	public BinaryXmlElement( final List<String> stringTable, final DataInputWrapper wrapper) throws IOException {
		// The same list is handed to every sub-element below, so all indexes read in this subtree
		// refer to one table.
		this.stringTable = stringTable;
		
		this.nameStringIndex = wrapper.readShort();
		
		//read attributes
		this.attributeName = ReactorController.createShortArray( wrapper.readByte() );
		this.attributeValue = ReactorController.createStringArray( this.attributeName.length );
		// Each attribute is a short name index followed by a UTF value; the count before them is a
		// single byte.
		for ( int i = 0; i < this.attributeName.length; i++ ) {
			this.attributeName[i] = wrapper.readShort();
			this.attributeValue[i] = wrapper.readUTF();
		}
		
		// -1 marks that the element content precedes the sub element count
		short subCount = wrapper.readShort();
		// Example: a stream of -1, "hi", 2 gives content "hi" and two sub-elements, while a stream
		// starting with 0 gives no content and no children; this mirrors writeToStream, which
		// writes -1 only when content is non-null.
		if (subCount == -1) {
			this.elementContent = wrapper.readUTF();
			subCount = wrapper.readShort();
		}
		
		// A count of zero yields the shared empty array.
		this.subElements = createBinaryXmlElementArray(subCount);
		
		for (int i = 0; i < subElements.length; i++) {
			// Children are read recursively, depth first, in the order writeToStream wrote them.
			subElements[i] = new BinaryXmlElement(stringTable, wrapper);
		}
	}
	
	public BinaryXmlElement( final JSONObject json ) {
		// A JSON-built element starts its own table, which parseXmlJSON passes down to every
		// sub-element; an IOException is printed and leaves the element partly filled.
		this.stringTable = new ArrayList<String>();
		try {
			parseXmlJSON(json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public BinaryXmlElement( final List<String> stringTable ) {
		// The attribute and child arrays stay null here, so parseXmlJSON must fill them before the
		// element is read or written.
		this.stringTable = stringTable;
	}
	
	/**
	 * Initializes this as empty binary xml element
	 */
	public BinaryXmlElement(  ) {
		this.stringTable = new ArrayList<String>();
		
		this.attributeName = ReactorController.EMPTY_SHORT_ARRAY;
		this.attributeValue = ReactorController.EMPTY_STRING_ARRAY;
		
		this.subElements = EMPTY_BINARY_XML_ELEMENT_ARRAY;
	}
	
	public BinaryXmlElement( final String name ) {
		this();
		// The name is interned into the new element's own table.
		this.nameStringIndex = stringTableValue( name );
	}
	
	@Override
	public Object clone() {
		BinaryXmlElement element = null;
		try {
			// super.clone copies fields shallowly, so the table, the child array and the attribute
			// arrays are replaced below with copies.
			element = (BinaryXmlElement) super.clone();
			element.stringTable = new ArrayList<String>();
			element.stringTable.addAll( this.stringTable );
			element.subElements = new BinaryXmlElement[this.subElements.length];
			for ( int i = 0; i < this.subElements.length; i++ ) {
				// Each cloned child first gets its own table copy, then shareStringTable points
				// its whole subtree at the clone's copy; indexes stay valid when the source
				// children used this element's table, since the copy keeps its order.
				element.subElements[i] = (BinaryXmlElement) this.subElements[i].clone();
				element.subElements[i].shareStringTable( element.stringTable );
			}
			element.attributeName = new short[this.attributeName.length];
			System.arraycopy( this.attributeName, 0, element.attributeName, 0, this.attributeName.length );
			element.attributeValue = new String[this.attributeValue.length];
			System.arraycopy( this.attributeValue, 0, element.attributeValue, 0, this.attributeValue.length );
		} catch (CloneNotSupportedException e) {}
		return element;
	}
	
	/**
	 * Points this element and all its descendants at one list; the list must hold every index the
	 * subtree uses.
	 */
	private void shareStringTable( final List<String> table ) {
		this.stringTable = table;
		for ( int i = 0; i < this.subElements.length; i++ ) {
			this.subElements[i].shareStringTable( table );
		}
	}
	
	public BinaryXmlElement[] getSubElements() {
		return this.subElements;
	}
	
	public String getName() {
		return this.stringTable.get( nameStringIndex );
	}
	
	public String getContent() {
		return elementContent;
	}
	
	public int getAttributeCount() {
		return this.attributeName.length;
	}
	
	public String getAttributeName( final int index ) {
		return this.stringTable.get( this.attributeName[index] );
	}
	
	public String getAttributeValue( final int index ) {
		return this.attributeValue[index];
	}
	
	public String getAttribute( final String attributeName ) {
		return getAttribute(attributeName, null);
	}
	
	public String getAttribute( final String attributeName, final String defaultValue ) {
		// Linear scan comparing resolved names: the first match wins, and defaultValue is returned
		// when nothing matches.
		for ( int i = 0; i < this.attributeName.length; i++ ) {
			if (this.stringTable.get( this.attributeName[i] ).equals( attributeName )) {
				return this.attributeValue[i];
			}
		}
		return defaultValue;
	}
	
	public void setAttribute( final String attributeName, final String value ) {
		// Only replaces the values of attributes already present, for every matching entry; an
		// unknown name is ignored, whereas addAttribute appends it.
		for ( int i = 0; i < this.attributeName.length; i++ ) {
			if (this.stringTable.get( this.attributeName[i] ).equals( attributeName )) {
				this.attributeValue[i] = value;
			}
		}
	}
	
	public void setSubElements(BinaryXmlElement[] elements) {
		subElements = elements;
	}
	
	public void addAttribute( final String attributeName, final String value ) {
		// An existing name has its value replaced in place, and no new entry is added.
		for ( int i = 0; i < this.attributeName.length; i++ ) {
			if (this.stringTable.get( this.attributeName[i] ).equals( attributeName )) {
				this.attributeValue[i] = value;
				return;
			}
		}
		
		// The arrays grow by one: with two attributes the new arrays have length 3, the old pairs
		// are copied to slots 0 and 1, and the new pair lands in slot 2. The name is interned,
		// which may append it to the shared table.
		short[] newAttributeName = new short[this.attributeName.length + 1];
		String[] newAttributeValue = new String[this.attributeName.length + 1];
		int newValueCounter = 0;
		for ( int i = 0; i < this.attributeName.length; i++ ) {
			newAttributeName[i] = this.attributeName[i];
			newAttributeValue[i] = this.attributeValue[i];
			newValueCounter++;
		}
		newAttributeName[newValueCounter] = stringTableValue( attributeName );
		newAttributeValue[newValueCounter] = value;
		
		this.attributeName = newAttributeName;
		this.attributeValue = newAttributeValue;
	}
	
	public int getIntAttribute( final String attributeName, final int defaultValue ) {
		try {
			// A missing attribute passes null to parseInt, which throws, so missing and
			// non-numeric values both yield defaultValue.
			return Integer.parseInt( this.getAttribute(attributeName, null) );
		} catch ( final Exception e ) {
			return defaultValue;
		}
	}
	public long getLongAttribute( final String attributeName, final int defaultValue ) {
		try {
			return Long.parseLong( this.getAttribute(attributeName, null) );
		} catch ( final Exception e ) {
			return defaultValue;
		}
	}
	
	public boolean getBooleanAttribute( final String attributeName ) {
		return getBooleanAttribute(attributeName, false);
	}
	
	public boolean getBooleanAttribute( final String attributeName, final boolean defaultValue ) {
		String valueString = getAttribute( attributeName );
		if ( valueString != null ) {
			// Words compare case-insensitively and digits exactly: "Yes" gives true, "0" gives
			// false, and "2" or an empty string falls back to defaultValue.
			if ( "1".equals( valueString ) ) return true;
			else if ( "true".equalsIgnoreCase( valueString ) ) return true;
			else if ( "yes".equalsIgnoreCase( valueString ) ) return true;
			else if ( "0".equals( valueString ) ) return false;
			else if ( "false".equalsIgnoreCase( valueString ) ) return false;
			else if ( "no".equalsIgnoreCase( valueString ) ) return false;
		}
		return defaultValue;
	}
	
	@SuppressWarnings("deprecation")
	public Date getDateAttribute( final String attributeName ) {
		final String dateStr = this.getAttribute( attributeName );
		// Missing or empty attributes give null without parsing; the text is read with the
		// dd.MM.yyyy pattern, and a parse failure is printed and also yields null.
		if ( dateStr == null || dateStr.equals("") ) return null;
		try { 
			final Date returnDate = sdfDate.parse(dateStr);
			if ( returnDate != null ) return returnDate;
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	public Date getTimeAttribute( final String attributeName ) {
		final String dateStr = this.getAttribute( attributeName );
		// Same flow as getDateAttribute, but with the HH:mm pattern, so only a time of day is
		// parsed.
		if ( dateStr == null || dateStr.equals("") ) return null;
		try { 
			final Date returnDate = sdfTime.parse(dateStr);
			if ( returnDate != null ) return returnDate;
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Exposes the shared static formatter, so a change made through it affects every element.
	 */
	public ThreadSafeDateFormat getSdfDate() {
		return sdfDate;
	}
	
	public ThreadSafeDateFormat getSdfTime() {
		return sdfTime;
	}
	
	public ThreadSafeDateFormat getSdfDateTime() {
		return sdfDateTime;
	}
	
	
	public int getSubElementCount() {
		return this.subElements.length;
	}
	
	public BinaryXmlElement getSubElement( final int index ) {
		return this.subElements[index];
	}

	public BinaryXmlElement[] getSubElements(String name) {
		// Two passes: the first counts matches so the result is sized exactly, and the second
		// fills it; no match returns the shared empty array.
		int count = 0;
		for ( int i = 0; i < this.subElements.length; i++ ) {
			if ( this.subElements[i].getName().equals(name) ) count++;
		}
		
		BinaryXmlElement[] result = createBinaryXmlElementArray(count);
		
		int pos = 0;
		for ( int i = 0; i < this.subElements.length; i++ ) {
			if ( this.subElements[i].getName().equals(name) ) {
				result[pos] = this.subElements[i];
				pos++;
			}
		}
		return result;
	}
	
	public BinaryXmlElement getSubElement(String name) {
		for ( int i = 0; i < this.subElements.length; i++ ) {
			// Returns the first match in child order, or null.
			if ( this.subElements[i].getName().equals(name) ) return this.subElements[i];
		}
		return null;
	}
	
	public String getPropertyValue( String name ) {
		// Searches "property" children for a name attribute equal to name, ignoring case, and
		// returns that child's value attribute, or null when none matches.
		BinaryXmlElement[] properties = getSubElements( "property" );
		if ( properties == null ) return null;
		for ( BinaryXmlElement property : properties ) {
			String propertyName = property.getAttribute( "name" );
			if ( propertyName != null ) {
				if ( propertyName.equalsIgnoreCase( name ) ) {
					return property.getAttribute( "value" );
				}
			}
		}
		return null;
	}
	
	public int getPropertyInt( String name, int defaultValue ) {
		BinaryXmlElement[] properties = getSubElements( "property" );
		if ( properties == null ) return defaultValue;
		for ( BinaryXmlElement property : properties ) {
			String propertyName = property.getAttribute( "name" );
			if ( propertyName != null ) {
				if ( propertyName.equalsIgnoreCase( name ) ) {
					try {
						// A missing or non-numeric value makes parseInt throw
						// NumberFormatException, which gives defaultValue; only the first matching
						// property is considered.
						return Integer.parseInt( property.getAttribute( "value" ) );
					} catch (NumberFormatException e) {
						return defaultValue;
					}
				}
			}
		}
		return defaultValue;
	}
	
	@Override
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		// Renders the tree as indented text, starting at nesting level 0.
		this.toString( buffer, 0 );
		return buffer.toString();
	}
	
	private void toString( final StringBuffer buffer, final int nestingLevel ) {
		addIndent( buffer, nestingLevel );
		buffer.append( '<' ).append( getName() );
		for ( int i = 0; i < this.getAttributeCount(); i++ ) {
			buffer.append( ' ' )
				.append( this.getAttributeName(i) ).append( "=\"" )
				.append( this.getAttributeValue(i) ).append( '"' );
		}
		
		// Example: no children and no content gives <a x="1"/>, while content "hi" without
		// children gives <a x="1">hi</a> on one line. With children, each child goes on its own
		// line one tab deeper, and only then is the closing tag indented.
		if ( this.getSubElementCount() == 0 && this.getContent() == null) {
			buffer.append( "/>\n" );
		} else {
			buffer.append( ">" );
			if (getContent() != null) {
				buffer.append( getContent() );
			}
			if ( this.getSubElementCount() > 0 ) {
				buffer.append( '\n' );
				
				for ( int i = 0; i < getSubElementCount(); i++ ) {
					getSubElement(i).toString( buffer, nestingLevel + 1 );
				}
				addIndent( buffer, nestingLevel );
			}
			buffer.append("</").append( getName() ).append( ">\n" );
		}
	}
	
	private void addIndent( final StringBuffer buffer, final int nestingLevel ) {
		// One tab per nesting level.
		for ( int i = 0; i < nestingLevel; i++ ) buffer.append('\t');
		
	}
	
	public JSONObject toJSON() {
		try {
			// Builds the shape parseXmlJSON reads back: "name", "attributes", "subelements", and
			// "content" only when set. A JSONException is printed and null is returned.
			JSONObject json = new JSONObject();
			json.put( "name", this.getName() );
			JSONObject attributes = new JSONObject();
			for ( int i = 0; i < this.getAttributeCount(); i++ ) {
				attributes.put(
						this.getAttributeName(i),
						this.getAttributeValue(i));
			}
			json.put( "attributes", attributes );
			JSONArray subElements = new JSONArray();
			for ( int i = 0; i < this.getSubElementCount(); i++ ) {
				subElements.put(i, this.getSubElement(i).toJSON());
			}
			json.put("subelements", subElements);
			if (getContent() != null) {
				json.put("content", getContent());
			}
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public void parseXmlJSON( final JSONObject json ) throws IOException {
		try {
			// "name" and "attributes" are required; a JSONException is printed and stops parsing,
			// keeping the fields set so far.
			this.nameStringIndex = stringTableValue( json.getString("name") );
			JSONObject attributes = json.getJSONObject("attributes");
			this.attributeName = ReactorController.createShortArray( attributes.length() );
			this.attributeValue = ReactorController.createStringArray( this.attributeName.length );
			
			Iterator<String> keyIter = attributes.keys();
			int n = 0;
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				this.attributeName[n] = stringTableValue( key );
				// String.valueOf turns numeric or boolean JSON values into their text, so every
				// attribute value is stored as a string.
				this.attributeValue[n] =  String.valueOf( attributes.get(key) );
				n++;
			}
			if ( json.has("content") ) {
				Object content = json.get("content");
				if ( content == null ) {
				} else {
					String strContent = content.toString();
					// Empty content is dropped, leaving elementContent null, so writeToStream and
					// toString treat the element as having no content.
					if ( !(strContent == null || strContent.equals("")) ) {	
						this.elementContent = content.toString();
					}
				}
			}
			if ( json.has( "subelements") ) {
				JSONArray subElements = json.getJSONArray( "subelements" );
				this.subElements = createBinaryXmlElementArray(subElements.length());

				for (int i = 0; i < subElements.length(); i++ ) {
					// Each child shares this element's table, so names across the whole tree
					// intern into one list.
					BinaryXmlElement sub = new BinaryXmlElement(stringTable);
					sub.parseXmlJSON( (JSONObject)subElements.get(i) );
					this.subElements[i] = sub;
				}
			} else {
				// Without "subelements" the element becomes a leaf.
				this.subElements = EMPTY_BINARY_XML_ELEMENT_ARRAY;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private short stringTableValue( final String value ) {
		// Interns the string: an existing entry returns its index, otherwise the string is
		// appended. Example: with table [a, b], "b" gives 1, while "c" is added and gives 2.
		final int index = stringTable.indexOf(value);
		if ( index != -1 ) {
			return (short)index;
		} else {
			stringTable.add(value);
			return (short)(stringTable.size() - 1);
		}
	}
	
	private void writeToStream( final DataOutputStream stream ) throws IOException {
		// Record layout read by the stream constructor: name index, byte attribute count,
		// index/value pairs, optional -1 and content, child count, then each child.
		stream.writeShort( this.nameStringIndex );
		stream.writeByte( this.attributeName.length );
		for ( int i = 0; i < this.attributeName.length; i++ ) {
			stream.writeShort( this.attributeName[i] );
			stream.writeUTF( this.attributeValue[i] );
		}
		if (elementContent != null) {
			stream.writeShort(-1);
			stream.writeUTF( elementContent );
		}
		stream.writeShort( this.subElements.length );
		for ( int i = 0; i < this.subElements.length; i++ ) {
			this.subElements[i].writeToStream(stream);
		}
	}
	
	private void writeStringTableToStream( final DataOutputStream stream ) throws IOException {
		// Writes the count as a short, then each string in list order, since element records refer
		// to entries by position.
		stream.writeShort(this.stringTable.size());
		for ( int i = 0; i < this.stringTable.size(); i++ ) {
			stream.writeUTF(this.stringTable.get(i));
		}
	}
}
