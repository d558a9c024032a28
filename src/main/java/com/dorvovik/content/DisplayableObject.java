/*
 * Base for content objects that carry a title, a style string and a list of commands, each command
 * an id paired with the target it leads to. Ids and targets sit in two parallel arrays, where
 * index i pairs the two. addCommand and removeCommand replace both arrays together rather than
 * editing them in place. readCommands and writeCommands share one stream layout. setStyle and
 * getStyleName convert between the stored style, prefixed with "#" and the object id, and the bare
 * style name sent on the wire.
 */
package com.dorvovik.content;

import com.dorvovik.ReactorController;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class DisplayableObject extends ContentObject {


    public final static String TARGET_MACRO_CUSTOMLOAD = "customload";
    public final static String TARGET_MACRO_LOAD = "load";
    public final static String TARGET_MACRO_UNLOAD = "unload";
    public final static String TARGET_MACRO_ENABLE = "__enable";
    public final static String TARGET_MACRO_DISABLE = "__disable";
    public final static String TARGET_MACRO_RMS_LOAD = "__rmsload";
    public final static String TARGET_MACRO_RMS_SAVE = "__rmssave";
    public final static String TARGET_MACRO_SET_INITIAL = "__setinitial";
    public final static String TARGET_MACRO_ITEM_TARGET = "__itemtarget";
    public final static String TARGET_MACRO_ABORT = "abort";
    public final static String TARGET_MACRO_CLOSE_CURRENT_ALERT_DIALOG = "closecurrentalertdialog";


    public String objectTitle = "";

    public String titlePrefix = "";

    /**
     * Null until setStyle runs, so getStyle may return null; after that it holds "#" + id,
     * optionally followed by a space and the style name.
     */
    private String objectStyle = null;

    public String defaultCommand = "";

    /**
     * Parallel to commandTargets: both must keep the same length and order.
     */
    public String[] commandIds = ReactorController.EMPTY_STRING_ARRAY;

    public String[] commandTargets = ReactorController.EMPTY_STRING_ARRAY;


    /**
     * Command pairs are copied by index into arrays sized to the source's count, keeping their
     * order.
     */
    public DisplayableObject(DisplayableObject displayableObject) {
        super(displayableObject);

        objectTitle = displayableObject.objectTitle;
        titlePrefix = displayableObject.titlePrefix;
        objectStyle = displayableObject.objectStyle;
        defaultCommand = displayableObject.defaultCommand;

        int count = displayableObject.commandIds.length;
        commandIds = ReactorController.createStringArray(count);
        commandTargets = ReactorController.createStringArray(count);

        System.arraycopy(displayableObject.commandIds, 0, commandIds, 0, count);
        System.arraycopy(displayableObject.commandTargets, 0, commandTargets, 0, count);
    }


    public DisplayableObject(String objectTemplateName) {
        super(objectTemplateName);
    }

    public DisplayableObject(DataInputWrapper paramDataInputStream) {
        super(paramDataInputStream);

    }


    /**
     * Layout: a short count, then for each command its id and its target as consecutive UTF
     * strings.
     */
    public void readCommands(DataInputWrapper paramDataInputStream) {

        commandIds = ReactorController.createStringArray(paramDataInputStream.readShort());
        commandTargets = ReactorController.createStringArray(commandIds.length);

        for (int i = 0; i < commandIds.length; i++) {
            commandIds[i] = paramDataInputStream.readUTF();
            commandTargets[i] = paramDataInputStream.readUTF();
        }
    }

    /**
     * Writes the commands in the layout readCommands takes.
     */
    public void writeCommands(DataOutputStream out) throws IOException {
        out.writeShort(commandIds.length);
        for (int i = 0; i < commandIds.length; i++) {
            out.writeUTF(commandIds[i]);
            out.writeUTF(commandTargets[i]);
        }
    }

    public int getCommandCount() {
        return commandIds.length;
    }

    public String getCommandId(int index) {
        return commandIds[index];
    }

    public String getCommandTarget(int index) {
        return commandTargets[index];
    }

    /**
     * Returns the target of the first command with this id, or null when none matches; with
     * duplicate ids, the later ones are never found here.
     */
    public String getCommandTarget(String commandId) {
        for (int i = 0; i < commandIds.length; i++) {
            if (commandIds[i].equals(commandId)) {
                return commandTargets[i];
            }
        }
        return null;
    }

    /**
     * Same first-match rule as getCommandTarget; -1 when the id is absent.
     */
    public int getCommandIndex(String commandId) {
        for (int i = 0; i < commandIds.length; i++) {
            if (commandIds[i].equals(commandId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The generic field update runs first; a "style" field is also passed through setStyle, so the
     * "#" + id prefix is kept.
     */
    @Override
    public void setField(String fieldName, String fieldValue) {
        super.setField(fieldName, fieldValue);
        if (fieldName.equals("style")) {
            setStyle(fieldValue);
        }
    }


    /**
     * Null when defaultCommand, which is empty by default, names no command.
     */
    public String getDefaultTarget() {
        return getCommandTarget(defaultCommand);
    }


    /**
     * Id "a" with style "big" gives "#a big", and an empty or null style gives "#a".
     */
    public void setStyle(String styleName) {
        String objectId = "#" + getObjectId();
        if (styleName == null || styleName.length() == 0) {
            objectStyle = objectId;
        } else {
            objectStyle = objectId + " " + styleName;
        }
    }


    public String getStyle() {
        return objectStyle;
    }

    /**
     * The style as it travels on the wire, that is without the "#" + id class that setStyle puts
     * in front.
     */
    public String getStyleName() {
        if (objectStyle == null) {
            return "";
        }
        String objectId = "#" + getObjectId();
        if (objectStyle.equals(objectId)) {
            return "";
        }
        if (objectStyle.startsWith(objectId + " ")) {
            return objectStyle.substring(objectId.length() + 1);
        }
        // If the object id has changed since setStyle, neither prefix matches and the whole stored
        // string is returned.
        return objectStyle;
    }

    public String getTitle() {
        return objectTitle;
    }

    public void setTitle(String objectTitle) {
        this.objectTitle = objectTitle;
    }


    /**
     * Appends a pair. The old arrays are replaced rather than changed, and duplicate ids are
     * accepted.
     */
    public void addCommand(String commandId, String target) {
        String[] newCommandIds = new String[commandIds.length + 1];
        String[] newCommandTargets = new String[commandTargets.length + 1];
        System.arraycopy(commandIds, 0, newCommandIds, 0, commandIds.length);
        System.arraycopy(commandTargets, 0, newCommandTargets, 0, commandTargets.length);
        newCommandIds[commandIds.length] = commandId;
        newCommandTargets[commandTargets.length] = target;
        commandIds = newCommandIds;
        commandTargets = newCommandTargets;
    }

    /**
     * Inserts before insertPos, which must lie between 0 and the current count. -1 leaves the
     * commands unchanged, and any other value outside that range makes arraycopy throw.
     */
    public void addCommand(String commandId, String target, int insertPos) {
        String[] newCommandIds = new String[commandIds.length + 1];
        String[] newCommandTargets = new String[commandTargets.length + 1];
        if (insertPos == -1) {
            return;
        }
        System.arraycopy(commandIds, 0, newCommandIds, 0, insertPos);
        System.arraycopy(commandTargets, 0, newCommandTargets, 0, insertPos);
        newCommandIds[insertPos] = commandId;
        newCommandTargets[insertPos] = target;
        System.arraycopy(commandIds, insertPos, newCommandIds, insertPos + 1, commandIds.length - insertPos);
        System.arraycopy(commandTargets, insertPos, newCommandTargets, insertPos + 1, commandTargets.length - insertPos);
        commandIds = newCommandIds;
        commandTargets = newCommandTargets;
    }


    /**
     * Removes only the first pair with this id and shrinks both arrays by one; an absent id
     * changes nothing.
     */
    public void removeCommand(String commandId) {
        int index = -1;
        for (int i = 0; i < commandIds.length; i++) {
            if (commandIds[i].equals(commandId)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            String[] newCommandIds = new String[commandIds.length - 1];
            System.arraycopy(commandIds, 0, newCommandIds, 0, index);
            System.arraycopy(commandIds, index + 1, newCommandIds, index, commandIds.length - index - 1);
            commandIds = newCommandIds;
            String[] newCommandTargets = new String[commandTargets.length - 1];
            System.arraycopy(commandTargets, 0, newCommandTargets, 0, index);
            System.arraycopy(commandTargets, index + 1, newCommandTargets, index, commandTargets.length - index - 1);
            commandTargets = newCommandTargets;
        }
    }

}
