/*
 * Holds one selectable entry of a menu or choice list: label, image, text and style strings, a
 * selected flag, and the item's own command id/target pairs. An item is built from a string or
 * numeric id, from another item, or from a data input. writeObjectToStream writes the fields in
 * the order the data-input constructor reads them, so the two must change together.
 */
package com.dorvovik.content;

import com.dorvovik.ReactorController;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

public class MenuItem extends ContentObject
{
    public String itemLabel;
    public String itemImage;
    public String itemText;
    public String itemStyle;
    public String itemLabel2;
    public String itemRightImage;
    public String[] itemShortcuts;

    public boolean isSelected = false;
    public boolean isExcluded = false;

    public String[] commandIds;
    public String[] commandTargets;
    public String defaultCommand;

    public MenuItem()
    {
        // An empty id gives getNumericId nothing to parse, so getNumericId throws
        // NumberFormatException for items built this way.
        this("");
    }

    public MenuItem(MenuItem source)
    {
        super(source);
        // The command arrays are filled element by element from the source. Of the item's own
        // fields, only label, image, text, style and the default command are copied, so isSelected
        // and isExcluded start false.
        commandIds = ReactorController.createStringArray(source.commandIds.length);
        System.arraycopy(source.commandIds, 0, commandIds, 0, commandIds.length);
        commandTargets = ReactorController.createStringArray(source.commandTargets.length);
        System.arraycopy(source.commandTargets, 0, commandTargets, 0, commandTargets.length);
        defaultCommand = source.defaultCommand;
        itemLabel = source.itemLabel;
        itemImage = source.itemImage;
        itemText = source.itemText;
        itemStyle = source.itemStyle;
    }

    public MenuItem(DataInputWrapper dataInput)
    {
        super(dataInput);
        itemLabel = dataInput.readUTF();
        itemImage = dataInput.readUTF();
        itemText = dataInput.readUTF();
        itemStyle = dataInput.readUTF();
        defaultCommand = dataInput.readUTF();
        readCommands(dataInput);
        readPropertiesSafe(dataInput);
    }

    public MenuItem(String id)
    {
        // String.valueOf turns a null id into the text null.
        super(String.valueOf(id));
        commandIds = ReactorController.EMPTY_STRING_ARRAY;
        commandTargets = ReactorController.EMPTY_STRING_ARRAY;
        defaultCommand = "";
        itemLabel = "";
        itemImage = "";
        itemText = "";
        itemStyle = "";
    }

    public MenuItem(int id)
    {
        // The cast keeps the low 16 bits, so 70000 becomes 4464 and the id string becomes 4464.
        this((short)id);
    }

    public MenuItem(short id)
    {
        this(String.valueOf(id));
    }

    /**
     * Reads the commands for this content object from the supplied data input.
     */
    public void readCommands(DataInputWrapper dataInput)
    {
        // The count is a signed short. Each pair is read id first, then target, which is the
        // layout writeCommands produces.
        int commandCount = dataInput.readShort();
        commandIds = ReactorController.createStringArray(commandCount);
        commandTargets = ReactorController.createStringArray(commandCount);
        for (int i = 0; i < commandIds.length; ++i) {
            commandIds[i] = dataInput.readUTF();
            commandTargets[i] = dataInput.readUTF();
        }
    }

    public int getNumericId()
    {
        return Integer.parseInt(getObjectId());
    }

    public void setField(String field, String value)
    {
        // The superclass handles the field first. After that, icon and text also update the item's
        // own image and text.
        super.setField(field, value);

        if (field.equals("icon")) {
            itemImage = value;
        }

        if (field.equals("text")) {
            itemText = value;
        }
    }

    public String getLabel()
    {
        return itemLabel;
    }

    public boolean isSelectable()
    {
        // Items are selectable unless the is-selectable property has been set to false.
        return getBooleanProperty("is-selectable", true);
    }

    public void setSelectable(boolean isSelectable)
    {
        setProperty("is-selectable", isSelectable);
    }

    public int getObjectType()
    {
        return 4;
    }

    /**
     * Writes the commands in the layout readCommands takes.
     */
    public void writeCommands(DataOutputStream out) throws IOException
    {
        out.writeShort(commandIds.length);
        for (int i = 0; i < commandIds.length; ++i) {
            out.writeUTF(commandIds[i]);
            out.writeUTF(commandTargets[i]);
        }
    }

    public void writeObjectToStream(DataOutputStream out) throws IOException
    {
        super.writeObjectToStream(out);
        out.writeUTF(itemLabel);
        out.writeUTF(itemImage);
        out.writeUTF(itemText);
        out.writeUTF(itemStyle);
        out.writeUTF(defaultCommand);
        writeCommands(out);
        writeProperties(out);
    }
}
