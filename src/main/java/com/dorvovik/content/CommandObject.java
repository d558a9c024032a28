package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.ui.CommandHelper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Represents a command object with a label, a type, a priority and an icon.
 */
public class CommandObject extends ContentObject {

    public String commandLabel;
    public int commandType;
    public int commandPriority;
    public String commandIcon;

    public CommandObject(String label, int commandType, int commandPriority, String commandIcon) {
        this(null, label, commandType, commandPriority, commandIcon);
    }


    public CommandObject(String objectId, String label, int commandType, int commandPriority, String commandIcon) {
        super(objectId);
        this.commandLabel = label;
        this.commandType = commandType;
        this.commandPriority = commandPriority;
        this.commandIcon = commandIcon;
    }

    /**
     * Constructor; reads a command object from a DataInput object.
     *
     * @param di Represents the serialized object.
     */
    public CommandObject(DataInputWrapper di) {
        super(di);

        commandLabel = di.readUTF();
        // Type and priority are signed bytes, so each ranges from -128 to 127.
        commandType = (int) di.readByte();
        commandPriority = (int) di.readByte();
        commandIcon = di.readUTF();

        // Properties are optional at the end of the record.
        readPropertiesSafe(di);
    }

    public String getLabel() {
        return commandLabel;
    }

    /**
     * Returns true, if this command is a positive one, that is "OK" or "SEND" or the like.
     *
     * @return true if the command type is positive
     */
    public boolean isPositive() {
        return CommandHelper.isCommandTypePositive(commandType);
    }

    @Override
    public int getObjectType() {
        return 3;
    }

    @Override
    public void writeObjectToStream(DataOutputStream out) throws IOException {
        super.writeObjectToStream(out);
        out.writeUTF(commandLabel);
        out.writeByte(commandType);
        out.writeByte(commandPriority);
        out.writeUTF(commandIcon);
        writeProperties(out);
    }
}
