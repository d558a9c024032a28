package com.dorvovik.content;

import com.dorvovik.bxml.BinaryXmlElement;

/**
 * A row or column of a grid question, read from a "choice" element: its "id", its "alias" (the
 * name conditions may use for the row) and whether it is "anchored", i.e. keeps its position
 * when the rows are randomized.
 */
public class GridChoiceItem {

	private String itemId;

	private String itemAlias;

	private boolean anchored;

	public GridChoiceItem(BinaryXmlElement element) {
		itemId = element.getAttribute("id");
		itemAlias = element.getAttribute("alias");
		anchored = element.getBooleanAttribute("anchored", false);
	}

	public String getId() {
		return itemId;
	}

	public String getAlias() {
		return itemAlias;
	}

	public boolean isAnchored() {
		return anchored;
	}
}
