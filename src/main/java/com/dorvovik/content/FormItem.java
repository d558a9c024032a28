package com.dorvovik.content;

import com.dorvovik.ReactorController;
import com.dorvovik.io.DataInputWrapper;

/**
 * Form item model: label, layout flags, appearance mode and a parallel list of command ids and
 * their targets.
 */
public class FormItem
{
    /** Hyperlink appearance */
    public static final int HYPERLINK = 0x0001;
    /** Button appearance */
    public static final int BUTTON = 0x0002;
    /** No appearance */
    public static final int PLAIN = 0x0000;

    /** The item should take as small space as possible. */
    public static final int LAYOUT_SHRINK     = 0x0400;
    /** The item should expand as much as possible. */
    public static final int LAYOUT_EXPAND     = 0x0800;
    /**
     * Sits outside the other layout bits, so hasLayout can test it separately.
     */
    public static final int LAYOUT_2          = 0x4000;
    /** The item should be left-justified. */
    public static final int LAYOUT_LEFT       = 0x0001;
    /** The item should be right-justified. */
    public static final int LAYOUT_RIGHT = 0x0002;
    /** The item should be centered horizontally. */
    public static final int LAYOUT_CENTER = 0x0003;
    /** The item should be top-aligned. */
    public static final int LAYOUT_TOP = 0x0010;
    /** The item should be bottom-aligned. */
    public static final int LAYOUT_BOTTOM = 0x0020;
    /** The item should be centered vertically. */
    public static final int LAYOUT_VCENTER = 0x0030;
    /** The item should expand vertically. */
    public static final int LAYOUT_VEXPAND = 0x2000;
    /** The item should take as small vertical space as possible. */
    public static final int LAYOUT_VSHRINK = 0x1000;
    /** Indicates that there should be a line break before the item. */
    public static final int LAYOUT_NEWLINE_BEFORE = 0x0100;
    /** Indicates that there should be a line break after the item. */
    public static final int LAYOUT_NEWLINE_AFTER = 0x0200;
    /** Layout parameter indicating default layout. */
    public static final int LAYOUT_DEFAULT = 0x0000;

    public String objectId;
    public int itemLayout;
    public String itemLabel;
    public int appearanceMode;

    public String[] commandIds;
    public String[] commandTargets;
    public String defaultCommand;

    /**
     * Never copied from a source item: both constructors start this as false.
     */
    public boolean isExcluded;

    /**
     * Copies a form item. The command arrays are fresh copies, so later edits to them do not reach
     * the source. The strings are shared. The source's command arrays must be non-null and the
     * same length.
     */
    public FormItem(FormItem source)
    {
        objectId = source.objectId;
        itemLayout = source.itemLayout;
        itemLabel = source.itemLabel;
        appearanceMode = source.appearanceMode;
        defaultCommand = source.defaultCommand;
        int commandCount = source.commandIds.length;
        commandIds = ReactorController.createStringArray(commandCount);
        commandTargets = ReactorController.createStringArray(commandCount);
        System.arraycopy(source.commandIds, 0, commandIds, 0, commandCount);
        System.arraycopy(source.commandTargets, 0, commandTargets, 0, commandCount);

        isExcluded = false;
    }

    public FormItem()
    {
        // Both fields share the one empty array. That is harmless, because readCommands replaces
        // them rather than writing into them.
        commandIds = commandTargets = ReactorController.EMPTY_STRING_ARRAY;
        defaultCommand = "";
        appearanceMode = PLAIN;
        itemLayout = 0;
        itemLabel = "";
        isExcluded = false;
    }

    /**
     * Reads the commands for this content object from the supplied data input.
     */
    public void readCommands(DataInputWrapper dataInput)
    {
        // The count comes from a short. Each command then reads as an id string followed by its
        // target string, and the pairs stay index-aligned.
        int commandCount = dataInput.readShort();
        commandIds = ReactorController.createStringArray(commandCount);
        commandTargets = ReactorController.createStringArray(commandCount);
        for (int i = 0; i < commandIds.length; ++i) {
            commandIds[i] = dataInput.readUTF();
            commandTargets[i] = dataInput.readUTF();
        }
    }

    /**
     * Returns the number of commands this content object is applicable with.
     */
    public int getCommandCount()
    {
        return commandIds.length;
    }

    /**
     * Returns the command Id at the specified index, by which
     * this content object is applicable.
     */
    public String getCommandId(int index)
    {
        return commandIds[index];
    }

    /**
     * Returns the command target at the specified index, by which
     * this content object is applicable.
     */
    public String getCommandTarget(int index)
    {
        return commandTargets[index];
    }

    public String getDefaultCommandTarget()
    {
        // Returns the target of the first command whose id matches defaultCommand, or null if none
        // matches. A null entry in commandIds would throw here.
        for (int i = 0; i < commandIds.length; ++i) {
            if (commandIds[i].equals(defaultCommand)) {
                return commandTargets[i];
            }
        }
        return null;
    }

    public boolean isButton()
    {
        // Appearance is a bit set, so an item can test true for both button and hyperlink.
        return (appearanceMode & BUTTON) != 0;
    }

    public boolean isHyperLink()
    {
        return (appearanceMode & HYPERLINK) != 0;
    }

    public boolean hasLayout(int flag)
    {
        // True if any bit of flag is set. For example, LAYOUT_CENTER (0x3) also matches an item
        // laid out with only LAYOUT_LEFT (0x1).
        return (flag & itemLayout) != 0;
    }

    public String getItemObjectId()
    {
        return objectId;
    }
}
