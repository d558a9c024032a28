package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Content object class for choice input elements.
 * A choice input object has a title, a select command and several items, each with a label, image, style and text.
 */
public class ChoiceInput extends DisplayableObject implements ChoiceIncludible {

    public static final String TARGET_MACRO_ANSWER = "__answer";
    public static final String TARGET_MACRO_REVERT = "__revert";
    public static final String TARGET_MACRO_SELECT = "__select";

    public MenuItem[] choiceItems;

    /** Numeric ID of the initially selected item */
    public int initialSelection;

    /** The item IDs in their original order */
    public String[] originalItemOrder;

    //If the items need to be sorted or shuffled (random order).
    public boolean itemsRandomized = false;
    public boolean itemsSorted = false;

    public String selectCommand;

    /** Answer packet to keep reference to the last answer this choice input provided. */
    public AnswerPacket lastAnswer;

    /**
     * Constructor. Reads representation of a choice input object from the DataInput object.
     * @param di   The data input.
     */
    public ChoiceInput(DataInputWrapper di) {
        super(di);

        // read and set commands
        super.readCommands(di);

        // read menu content
        setTitle(di.readUTF());
        selectCommand = di.readUTF();

        choiceItems = new MenuItem[di.readShort()];
        for ( int i=0; i < choiceItems.length; i++ ) {
            // read item id
            short nid = di.readShort();
            choiceItems[i] = new MenuItem(nid);
            choiceItems[i].itemLabel = di.readUTF();
        }

        initialSelection = di.readShort();
        setStyle(di.readUTF());

        for ( int i=0; i < choiceItems.length; i++ ) {
            choiceItems[i].itemImage = di.readUTF();
            choiceItems[i].itemStyle = di.readUTF();
            choiceItems[i].itemText = di.readUTF();
        }

        defaultCommand = di.readUTF();

        // Older streams end after the default command. Whatever was read before the failure is
        // kept, and the rest is skipped.
        try {
            super.readProperties(di);

            for ( int i=0; i < choiceItems.length; i++ ) {
                choiceItems[i].readCommands(di);
            }

            for ( int i=0; i < choiceItems.length; i++ ) {
                choiceItems[i].readPropertiesSafe(di);
            }
        }
        catch ( Exception e ) {
            // properties and item commands are optional
        }
    }

    /**
     * Constructor
     */
    public ChoiceInput(String s) {
        super(s);
    }

    @Override
    public MenuItem[] getItems() {
        return choiceItems;
    }

    @Override
    public void setItems(MenuItem[] items) {
        this.choiceItems = items;
    }

    /**
     * Answer type 10 carries only the numeric ID; type 9 also carries the object ID.
     */
    public AnswerPacket getAnswer(String command, int numericItemID) {
        lastAnswer = new AnswerPacket(10, command, getObjectId(), numericItemID);
        return lastAnswer;
    }

    public AnswerPacket getAnswer(String command, int numericItemID, String objectID) {
        // When neither a numeric nor an object ID is given, "" is used so a type 9 answer is still
        // produced.
        if ( numericItemID == -1 && objectID == null ) {
            objectID = "";
        }

        if ( objectID == null ) {
            return getAnswer(command, numericItemID);
        }
        else {
            lastAnswer = new AnswerPacket(9, command, getObjectId(), numericItemID, objectID);
            return lastAnswer;
        }
    }

    /**
     * Only the first matching item is removed. An unknown ID leaves the array unchanged.
     */
    public void deleteItem(String itemToDeleteId) {
        int i;

        for ( i = 0; i < choiceItems.length; i++ ) {
            if(choiceItems[i].getObjectId().equals(itemToDeleteId)) {

                MenuItem[] newChoiceItems = new MenuItem[choiceItems.length - 1];

                System.arraycopy(choiceItems, 0, newChoiceItems, 0, i);

                // This copies the tail after i. For example, with length 5 and i=1, it copies 3
                // items from index 2 into index 1.
                System.arraycopy(choiceItems, i + 1, newChoiceItems, i, newChoiceItems.length - i);

                choiceItems = newChoiceItems;

                break;
            }
        }
    }

    @Override
    public void setField(String fieldName, String value) {
        super.setField(fieldName, value);

        // Integer.parseInt throws NumberFormatException on text that is not a number.
        if (fieldName.equals("initialvalue")) {
            if (value == null)
                this.initialSelection = 0;
            else
                this.initialSelection = Integer.parseInt(value);
        } else if (fieldName.startsWith("__delitem")) {
            deleteItem(value);
        }
    }

    /**
     * Returns the label of the item with the given numeric item id, or the item's text if the label is empty.
     *
     * @param itemID
     * @return the label or text of the item, or null in case the item cannot be found
     */
    public String getItemLabel(int itemID) {

        for ( int i = 0; i < choiceItems.length; i++ ) {

            if ( choiceItems[i].getNumericId() == itemID ) {
                String label = choiceItems[i].itemLabel;
                if ( label.length() == 0 ) {
                    label = choiceItems[i].itemText;
                }

                return label;
            }
        }

        return null;
    }

    public String getItemLabel(String objectID) {

        for ( int i = 0; i < choiceItems.length; i++ ) {

            if ( choiceItems[i].getObjectId().equals(objectID) ) {
                String label = choiceItems[i].itemLabel;
                if ( label.length() == 0 ) {
                    label = choiceItems[i].itemText;
                }

                return label;
            }
        }

        return null;

    }

    /**
     * Returns the index of the item that is selected initially.
     * If there is no initial selection, this function returns -1.
     */
    public int getInitiallySelectedIndex() {
        // currInd always equals i, so this returns the array position of the first item whose
        // numeric ID matches.
        int currInd = 0;

        for ( int i = 0; i < choiceItems.length; i++ ) {

            int itemID = choiceItems[i].getNumericId();

            if ( itemID == initialSelection ) {
                return currInd;
            }

            currInd++;
        }

        return -1;
    }

    public int indexOfItemWithId(int itemId) {
        for (int i = 0; i < choiceItems.length; i++) {
            if (choiceItems[i].getNumericId() == itemId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getObjectType() {
        return 6;
    }

    @Override
    public void writeObjectToStream(DataOutputStream out) throws IOException {
        super.writeObjectToStream(out);
        writeCommands(out);
        out.writeUTF(objectTitle);
        out.writeUTF(selectCommand);
        out.writeShort(choiceItems.length);
        for (int i = 0; i < choiceItems.length; i++) {
            out.writeShort(choiceItems[i].getNumericId());
            out.writeUTF(choiceItems[i].itemLabel);
        }
        out.writeShort(initialSelection);
        out.writeUTF(getStyleName());
        for (int i = 0; i < choiceItems.length; i++) {
            out.writeUTF(choiceItems[i].itemImage);
            out.writeUTF(choiceItems[i].itemStyle);
            out.writeUTF(choiceItems[i].itemText);
        }
        out.writeUTF(defaultCommand);
        writeProperties(out);
        for (int i = 0; i < choiceItems.length; i++) {
            choiceItems[i].writeCommands(out);
        }
        for (int i = 0; i < choiceItems.length; i++) {
            choiceItems[i].writeProperties(out);
        }
    }
}
