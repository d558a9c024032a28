/*
 * Models a multiple-choice input whose options are MenuItem objects with numeric ids, and turns
 * the user's selection flags into an AnswerPacket. The data-input constructor reads a fixed core
 * and then optional per-item images, styles, texts, properties and commands. writeObjectToStream
 * writes the same sections in the same order. The answer methods pair each item id with the toggle
 * at the same index, so toggle arrays follow the current choiceItems order.
 */
package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

import java.io.DataOutputStream;
import java.io.IOException;

public class MultiChoiceInput extends DisplayableObject
        implements ChoiceIncludible
{
    public MenuItem[] choiceItems;
    public MenuItem[] originalChoiceItems;
    public AnswerPacket lastAnswer;
    public String selectCommand;
    public String[] originalItemOrder;
    public boolean itemsRandomized;
    public boolean itemsSorted;

    public static final String TARGET_MACRO_REVERT = "__revert";

    public static final String TARGET_MACRO_SUBMIT = "__save";
    public static final String TARGET_MACRO_SELECT = "__select";

    public MultiChoiceInput(String id)
    {
        super(id);
    }

    public MultiChoiceInput(DataInputWrapper dataInput)
    {
        super(dataInput);
        itemsRandomized = false;
        itemsSorted = false;
        super.readCommands(dataInput);
        setTitle(dataInput.readUTF());
        selectCommand = dataInput.readUTF();
        choiceItems = new MenuItem[dataInput.readShort()];
        // originalChoiceItems refers to the same array, so the per-item reads below show through
        // both. setItems replaces only choiceItems and leaves this field on the array read from
        // the stream.
        originalChoiceItems = choiceItems;
        for (int i = 0; i < choiceItems.length; ++i) {
            // Ids are read as shorts, so every item read here gets a numeric string id that
            // getNumericId can parse.
            choiceItems[i] = new MenuItem(dataInput.readShort());
            choiceItems[i].itemLabel = dataInput.readUTF();
            choiceItems[i].isSelected = dataInput.readBoolean();
        }
        setStyle(dataInput.readUTF());
        defaultCommand = dataInput.readUTF();

        // Everything from here on is optional. If the stream ends or fails partway, the exception
        // is swallowed and the items keep what was already read. Any field not yet read keeps the
        // empty string set by MenuItem(String).
        try {
            for (int i = 0; i < choiceItems.length; ++i) {
                choiceItems[i].itemImage = dataInput.readUTF();
                choiceItems[i].itemStyle = dataInput.readUTF();
                choiceItems[i].itemText = dataInput.readUTF();
            }
            super.readProperties(dataInput);
            for (int i = 0; i < choiceItems.length; ++i) {
                choiceItems[i].readCommands(dataInput);
            }
            for (int i = 0; i < choiceItems.length; ++i) {
                choiceItems[i].readPropertiesSafe(dataInput);
            }
        } catch (Exception e) {
            // NOP - is voluntary info!
        }
    }

    public int getObjectType()
    {
        return 24;
    }

    /**
     * Matching here is on the parsed numeric id. The String overload of getLabelForItemWithId
     * compares the raw id text instead.
     */
    public MenuItem getMenuItemWithId(int id)
    {
        for (int i = 0; i < choiceItems.length; ++i) {
            if (choiceItems[i].getNumericId() == id) {
                return choiceItems[i];
            }
        }
        return null;
    }

    public int[] getItemIds()
    {
        int arrayLength = choiceItems.length;
        int[] rv = new int[arrayLength];
        for (int i = 0; i < arrayLength; ++i) {
            rv[i] = choiceItems[i].getNumericId();
        }
        return rv;
    }

    public boolean[] getChoiceSelects()
    {
        int arrayLength = choiceItems.length;
        boolean[] rv = new boolean[arrayLength];
        for (int i = 0; i < arrayLength; ++i) {
            rv[i] = choiceItems[i].isSelected;
        }
        return rv;
    }

    public String getLabelForItemWithId(int id)
    {
        for (int i = 0; i < choiceItems.length; ++i) {
            if (choiceItems[i].getNumericId() == id) {
                return choiceItems[i].itemLabel;
            }
        }
        return null;
    }

    public String getLabelForItemWithId(String id)
    {
        for (int i = 0; i < choiceItems.length; ++i) {
            if (choiceItems[i].getObjectId().equals(id)) {
                return choiceItems[i].itemLabel;
            }
        }
        return null;
    }

    /**
     * The packet holds every item id together with the toggle array. It is stored in lastAnswer as
     * well as returned.
     */
    public AnswerPacket getAnswer(String questionId, boolean[] toggle)
    {
        lastAnswer = new AnswerPacket(
                questionId,
                getObjectId(),
                getItemIds(),
                toggle);
        return lastAnswer;
    }

    public AnswerPacket getAnswer(String questionId, boolean[] toggle, String remarks, String remarksId)
    {
        if (remarks == null)
            return getAnswer(questionId, toggle);

        StringBuffer label = new StringBuffer();
        for (int i = 0; i < getItemIds().length; i++) {
            MenuItem tempItem = getItems()[i];
            // Each selected item other than the remarks item adds its label and a comma. With
            // labels A, B, C, toggles true, false, true, the third item as remarksId and remarks
            // xyz, the label becomes "A, xyz". toggle must be at least as long as the item list.
            if ((toggle[i]) == true && !(tempItem.objectId.equals(remarksId))) {
                label.append(tempItem.itemLabel).append(", ");
            }
        }
        label.append(remarks);
        lastAnswer = new AnswerPacket(9, questionId, getObjectId(),
                getItemIds(), toggle, label.toString());
        return lastAnswer;
    }

    public MenuItem[] getItems()
    {
        return choiceItems;
    }

    public void setItems(MenuItem[] items)
    {
        choiceItems = items;
    }

    public void writeObjectToStream(DataOutputStream out) throws IOException
    {
        super.writeObjectToStream(out);
        writeCommands(out);
        out.writeUTF(objectTitle);
        out.writeUTF(selectCommand);
        out.writeShort(choiceItems.length);
        for (int i = 0; i < choiceItems.length; ++i) {
            // Ids are written as shorts, so each item's numeric id must fit in 16 bits to read
            // back unchanged.
            out.writeShort(choiceItems[i].getNumericId());
            out.writeUTF(choiceItems[i].itemLabel);
            out.writeBoolean(choiceItems[i].isSelected);
        }
        out.writeUTF(getStyleName());
        out.writeUTF(defaultCommand);
        for (int i = 0; i < choiceItems.length; ++i) {
            out.writeUTF(choiceItems[i].itemImage);
            out.writeUTF(choiceItems[i].itemStyle);
            out.writeUTF(choiceItems[i].itemText);
        }
        writeProperties(out);
        for (int i = 0; i < choiceItems.length; ++i) {
            choiceItems[i].writeCommands(out);
        }
        for (int i = 0; i < choiceItems.length; ++i) {
            choiceItems[i].writeProperties(out);
        }
    }
}
