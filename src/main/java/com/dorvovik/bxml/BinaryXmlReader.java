package com.dorvovik.bxml;

import com.dorvovik.io.DataInputWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the binary XML that BinaryXmlElement.writeElement writes: the int magic "RBXl", the short
 * format version 1, the element tree, then the string table (a short count and that many UTF
 * strings) that the element and attribute names index into.
 */
public class BinaryXmlReader {

	private static final int FILE_MAGIC = 1380079724;

	private static final int FORMAT_VERSION = 1;

	/**
	 * The tree comes before the table, so the elements are built on an empty list that is filled
	 * once the tree has been read.
	 */
	public BinaryXmlElement readXml(DataInputWrapper in) throws IOException {
		int magic = in.readInt();
		if (magic != FILE_MAGIC) {
			throw new IOException("Not binary XML, magic " + Integer.toHexString(magic));
		}
		int version = in.readShort();
		if (version != FORMAT_VERSION) {
			throw new IOException("Unsupported binary XML version " + version);
		}
		List<String> stringTable = new ArrayList<String>();
		BinaryXmlElement root = new BinaryXmlElement(stringTable, in);
		int strings = in.readShort();
		for (int i = 0; i < strings; i++) {
			stringTable.add(in.readUTF());
		}
		return root;
	}
}
