package com.dorvovik.content;

import com.dorvovik.Console;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

/**
 * Content object class for barcode input elements.
 * A barcode input object has a label, a media locator, a barcode type, encodings, alternative locators and types,
 * and an optional list of barcode input items.
 */

public class BarcodeInput extends DisplayableObject {

    public String inputLabel;
    public String mediaLocator;
    private String barcodeType;
    public String[] altLocators;
    public String[] altTypes;
    public String[] encodings;

    public BarcodeInputItem[] barcodeInputItems;
    public int inputItemsLength;

    public static final String TARGET_MACRO_SCAN   = "__scan";
    public static final String TARGET_MACRO_NEW    = "__new";
    public static final String TARGET_MACRO_UPLOAD = "__upload";

    /**
     * Constructor. Reads representation of a barcode input object from the DataInput object.
     * @param di   The data input.
     */
    public BarcodeInput(DataInputWrapper di) {
        // Fields are read in a fixed wire order, so reading must stay in the same order as the
        // server writes them.
        super(di);
        Console.println("***BarcodeInput constructor");

        // read and set commands
        super.readCommands(di);

        // read field content
        inputLabel    = di.readUTF();
        mediaLocator  = di.readUTF();
        barcodeType   = di.readUTF();

        // Each array is preceded by a short count. A negative count makes the array allocation
        // throw NegativeArraySizeException.
        encodings = new String[di.readShort()];
        for ( int i=0; i < encodings.length; i++ )
        {
            encodings[i] = di.readUTF();
        }

        altLocators = new String[di.readShort()];
        for ( int i=0; i < altLocators.length; i++ )
        {
            altLocators[i] = di.readUTF();
        }

        altTypes = new String[di.readShort()];
        for ( int i=0; i < altTypes.length; i++ )
        {
            altTypes[i] = di.readUTF();
        }
        setStyle(di.readUTF());
        defaultCommand = di.readUTF();
        readPropertiesSafe(di);

        // The item list comes at the end of the record. If reading it fails, the object is still
        // usable with only the earlier fields, and barcodeInputItems stays null.
        try {
            // read items
            inputItemsLength = di.readShort();

            // With zero or fewer items, barcodeInputItems stays null while inputItemsLength keeps
            // the value that was read.
            if ( inputItemsLength > 0 ) {
                barcodeInputItems = new BarcodeInputItem[inputItemsLength];

                for ( int i=0; i < barcodeInputItems.length; i++ ) {
                    // This uses the String constructor, so the ID becomes the object ID and itemID
                    // stays null. getID(item) therefore returns null for these items.
                    barcodeInputItems[i] = new BarcodeInputItem(di.readUTF());
                    barcodeInputItems[i].itemStatus = di.readUTF();
                    barcodeInputItems[i].itemLabel = di.readUTF();
                    barcodeInputItems[i].itemText = di.readUTF();
                }
            }
        } catch (Exception e) {
            Console.println("Warning: running towards old server, not parsing object " + getObjectType() + " Items");
        }
    }

    public String getBarcodeType()
    {
        // The wire format sends an empty string for "no type", which is mapped to null here.
        if(barcodeType.length() == 0)
            return null;
        return barcodeType;
    }

    public BarcodeInputItem[] getItems() {
        return barcodeInputItems;
    }

    public String getID(BarcodeInputItem item) {
        return item.itemID;
    }

    public String getStatus(BarcodeInputItem item) {
        return item.itemStatus;
    }

    /**
     * This treats a missing item list like a missing ID. A missing ID returns "", unlike
     * getLabel and getText, which return null.
     */
    public String getStatus(String objectId) {
        for ( int i=0; barcodeInputItems != null && i < barcodeInputItems.length; i++ ) {
            if ( barcodeInputItems[i].getObjectId().equals(objectId)) {
                return barcodeInputItems[i].itemStatus;
            }
        }

        return "";
    }

    public String getLabel(BarcodeInputItem item) {
        return item.itemLabel;
    }

    public String getLabel(String objectId) {
        for ( int i=0; barcodeInputItems != null && i < barcodeInputItems.length; i++ ) {
            if ( barcodeInputItems[i].getObjectId().equals(objectId)) {
                return barcodeInputItems[i].itemLabel;
            }
        }

        return null;
    }

    public String getText(BarcodeInputItem item) {
        return item.itemText;
    }

    public String getText(String objectId) {
        for ( int i=0; barcodeInputItems != null && i < barcodeInputItems.length; i++ ) {
            if ( barcodeInputItems[i].getObjectId().equals(objectId)) {
                return barcodeInputItems[i].itemText;
            }
        }

        return null;
    }


    /**
     * Builds an answer packet for this barcode input.
     * @param command   The command identifier.
     * @return      Answer packet object.
     */
    public AnswerPacket getAnswer(String command, String description, String imageField)
    {
        return new AnswerPacket(command, getObjectId(), description, imageField);
    }


    public AnswerPacket getAnswer(String command, AnswerPacket[] sequence) {
        return new AnswerPacket(command, getObjectId(), sequence);
    }

    @Override
    public int getObjectType() {
        return 39;
    }
}
