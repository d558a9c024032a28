package com.dorvovik.content;

import com.dorvovik.Script;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Menu of items, each naming the content object it targets.
 */
public class Menu extends DisplayableObject {

    public final static String PROPERTY_MENU_TYPE = "menu-type";
    public final static String PROPERTY_MENU_VALIGN = "menu-valign";
    public static final String PROPERTY_PAGE_BREAKS = "pagebreaks";
    public static final String PROPERTY_QUESTION_IMAGE = "qimg";

    public static final String TARGET_MACRO_SELECT = "__select";

    public static final String TARGET_MACRO_NAME_SET_SELECTED = "setselected";

    /**
     * The items of this menu together with the ids of their target objects.
     */
    public TargetedMenuItem[] menuItems;

    public Menu(String id) {
        super(id);
    }

    /**
     * Creates a new Menu object by reading the contents of the data input.
     * The input data stream provided MUST contain valid data!
     */
    public Menu(DataInputWrapper dataInput)
    {
        // The reads below follow a fixed stream order: items, title, commands, default command,
        // style, properties. Changing the order breaks parsing.
        super(dataInput);

        menuItems = new TargetedMenuItem[dataInput.readShort()];
        for (int i = 0; i < menuItems.length; ++i) {
            TargetedMenuItem item = new TargetedMenuItem();
            item.itemId = dataInput.readUTF();
            item.itemTarget = dataInput.readUTF();
            menuItems[i] = item;
        }

        objectTitle = dataInput.readUTF();
        super.readCommands(dataInput);
        defaultCommand = dataInput.readUTF();
        setStyle(dataInput.readUTF());
        super.readPropertiesSafe(dataInput);
    }

    /**
     * Get the target object id for the menu item with the supplied id.
     */
    public String getTargetForItemWithId(String itemId)
    {
        for (int i = 0; i < menuItems.length; ++i) {
            if (menuItems[i].itemId.equals(itemId)) {
                return menuItems[i].itemTarget;
            }
        }
        return null;
    }

    public String getEndTarget()
    {
        String rv = super.getProperty("endtarget");
        return (rv == null) ? "" : rv;
    }

    public String getEmptyText()
    {
        String rv = super.getProperty("emptytext");
        return (rv == null) ? "" : rv;
    }

    public void setField(String field, String target) {
        // The base class handles the field first. Menu-specific fields are handled after it.
        super.setField(field, target);

        if (field.equals("endtarget")) {
            super.setProperty("endtarget", target);
            return;
        }

        // The "__additem" macro carries the label, the target and an optional index. A missing or
        // non-numeric index leaves -1, which appends the item.
        if (field.startsWith("__additem")) {
            String menuItem = Script.getFirstParameter(field);
            String itemTarget = Script.getSecondParameter(field);
            int itemIndex = -1;
            try {
                itemIndex = Integer.parseInt(Script.getParameter(field, 2));
            } catch (Throwable t) {
                // NOP
            }
            addItem(menuItem, itemTarget, itemIndex);
        } else {
            if (Script.isMacro(field, "delitem")) {
                // Remove item: i
                String menuItem = Script.getFirstParameter(field);
                removeItemWithId(menuItem);
            }
        }
    }

    /**
     * Adds a new item to this menu targeting the specified content object.
     */
    public void addItem(
            String label,
            String itemTarget,
            int index
    ) {
        addItem(new TargetedMenuItem(label, itemTarget), index);
    }

    public void addItem(TargetedMenuItem item, int index)
    {
        // An out-of-range index, including -1, appends at the end.
        if ((index < 0) || (index > menuItems.length)) {
            index = menuItems.length;
        }

        // Check the existence of the item with the specified Id. Replace it if
        // such an item exists.
        int prevIndex = indexOfItemWithId(item.getItemId());
        // An existing id is replaced in place. The index is ignored and the length stays the same.
        if (prevIndex >= 0) {
            menuItems[prevIndex] = item;
            return;
        }

        TargetedMenuItem[] destArray
                = new TargetedMenuItem[menuItems.length + 1];
        // Copies the items before index, inserts the new item, then shifts the rest one place
        // right. For example, inserting at 1 into [a,b] gives [a,new,b].
        System.arraycopy(menuItems, 0, destArray, 0, index);
        destArray[index] = item;
        System.arraycopy(menuItems, index, destArray, index + 1, menuItems.length - index);
        menuItems = destArray;
    }

    /**
     * Returns the index of the menu item with the specified Id.
     *
     * @return The index of the item or -1, if there is no such item in this menu.
     */
    private int indexOfItemWithId(String itemId)
    {
        for (int i = 0; i < menuItems.length; ++i) {
            if (menuItems[i].getItemId().equals(itemId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes an item at specified index.
     */
    public void removeItemAtIndex(int index) {
        // Out-of-range indices are ignored silently.
        if ((index < 0) || (index >= menuItems.length)) {
            return;
        }
        TargetedMenuItem[] destArray
                = new TargetedMenuItem[menuItems.length - 1];
        System.arraycopy(menuItems, 0, destArray, 0, index);
        // Closes the gap: removing index 1 from [a,b,c] gives [a,c].
        System.arraycopy(menuItems, index + 1, destArray, index, destArray.length - index);
        menuItems = destArray;
    }

    /**
     * Removes an item with the given Id.
     */
    public void removeItemWithId(String itemId) {
        for (int i = 0; i < menuItems.length; ++i) {
            if (menuItems[i].itemId.equals(itemId)) {
                removeItemAtIndex(i);
                return;
            }
        }
    }

    public int getObjectType() {
        return 1;
    }

    /**
     * Truncates the items of the menu, leaving only the first 'count' items.
     * Returns the items, which were truncated.
     */
    public TargetedMenuItem[] truncateItemsToLimit(int count) {
        TargetedMenuItem[] tiArray = menuItems;
        // For example, 5 items with a count of 2 keeps the first 2 and returns the last 3. When
        // count is at least the length, the menu is unchanged and the result is empty.
        int tail = tiArray.length - count;
        if (tail <= 0) return new TargetedMenuItem[0];

        TargetedMenuItem[] theTail = new TargetedMenuItem[tail];
        System.arraycopy(tiArray, count, theTail, 0, tail);

        TargetedMenuItem[] newArray = new TargetedMenuItem[count];
        System.arraycopy(menuItems, 0, newArray, 0, count);
        menuItems = newArray;
        return theTail;
    }

    /**
     * Order the items so their order values are increasing.
     */
    public void orderItems() {
        Arrays.sort(menuItems, new Comparator<TargetedMenuItem>() {
            public int compare(TargetedMenuItem a, TargetedMenuItem b) {
                // This is the order method which must return:
                // less than 0 if the first argument is less than the specond
                // equal to 0 if the two arguments are equal
                // greater than 0 if the first is greater than the second
                //
                return (a.getOrder() - b.getOrder());
            }
        });
    }

    public void writeObjectToStream(DataOutputStream out) throws IOException {
        super.writeObjectToStream(out);
        out.writeShort(menuItems.length);
        for (int i = 0; i < menuItems.length; ++i) {
            out.writeUTF(menuItems[i].itemId);
            out.writeUTF(menuItems[i].itemTarget);
        }
        out.writeUTF(objectTitle);
        writeCommands(out);
        out.writeUTF(defaultCommand);
        out.writeUTF(getStyleName());
        writeProperties(out);
    }
}
