package com.dorvovik.content;

/**
 * Pairs a menu item id with its target. The MenuItem itself is attached later through setMenuItem.
 */
public class TargetedMenuItem {

	private MenuItem itemObject = null;

	public String itemId = null;

	public String itemTarget = null;

	public TargetedMenuItem() {
		itemId = null;
		itemTarget = null;
	}

	public TargetedMenuItem(String anItemId, String anItemTarget) {
		itemId = anItemId;
		itemTarget = anItemTarget;
	}

	/**
	 * Sets the item object, the item is containing. This method has to be
	 * called as soon as the item is retrieved.
	 * 
	 * @param itemObject
	 */
	public void setMenuItem(MenuItem itemObject) {
		this.itemObject = itemObject;
	}

	public int getOrder() {
		// Before setMenuItem is called, the order is 0, which is the same as an item without an
		// "order" property.
		if (itemObject == null)
			return 0;
		return itemObject.getPropertyInt("order", 0);
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemTarget() {
		return itemTarget;
	}

	public void setItemTarget(String itemTarget) {
		this.itemTarget = itemTarget;
	}

}
