package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * Content object class for a single item of a barcode input element.
 * An item has an ID, a status, a label and a text.
 */

public class BarcodeInputItem extends ContentObject {

    public String itemStatus;
    public String itemLabel;
    public String itemText;
    public String itemID;

    /**
     * Constructor. Reads representation of a barcode input item from the DataInput object.
     * @param di   The data input.
     */
    public BarcodeInputItem (DataInputWrapper di) {
        // Stream layout is the base object followed by ID, status, label and text. BarcodeInput
        // does not use this path; it reads items field by field instead.
        super(di);

        itemID = di.readUTF();
        itemStatus  = di.readUTF();
        itemLabel   = di.readUTF();
        itemText    = di.readUTF();
    }

    /**
     * Constructor
     *
     */
    public BarcodeInputItem() {
        this("");
    }

    /**
     * Numeric IDs become their decimal string, for example 7 becomes "7". An int first goes
     * through a short cast, so 70000 becomes "4464".
     */
    public BarcodeInputItem(short id) {
        this (String.valueOf(id) );
    }

    public BarcodeInputItem(int i) {
        this ((short)i);
    }

    /**
     * Constructor
     * @param id   The item ID.
     */
    public BarcodeInputItem(String id) {
        super(id);

        itemStatus  = "";
        itemLabel   = "";
        itemText    = "";
    }

    /**
     * itemID is not copied, so a copy keeps only the base object's copy of the ID.
     */
    public BarcodeInputItem(BarcodeInputItem source) {
        super (source);

        itemStatus = source.itemStatus;
        itemLabel = source.itemLabel;
        itemText = source.itemText;
    }

    public String getId() {
        return getObjectId();
    }

    public String getLabel() {
        return itemLabel;
    }

    public void setLabel(String label) {
        itemLabel = label;
    }


    public String getText() {
        return itemText;
    }

    public void setText(String label) {
        itemText = label;
    }

    public String getStatus() {
        return itemStatus;
    }

    public void setStatus(String status) {
        itemStatus = status;
    }

    /**
     * Only a case-insensitive "true" enables the item. An empty status is false, and a null status
     * throws.
     */
    public boolean isEnabled() {
        if ( !itemStatus.trim().equals("") ) {
            return Boolean.parseBoolean(itemStatus);
        }
        else {
            return false;
        }
    }


    @Override
    public int getObjectType() {
        return 43;
    }
}
