package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A screen made of items. Each FormItem names a separate content object of the section (a string
 * item, an image item, an input) by id, and adds the item's label, layout, appearance and
 * commands.
 *
 * Record after the object id: title, commands, a short item count and per item its object id,
 * label, int layout, byte appearance, commands and default command; then style, default command
 * and properties.
 */
public class Form extends DisplayableObject {

	public FormItem[] formItems = new FormItem[0];

	private int formType = 9;

	public Form(String id) {
		super(id);
	}

	public Form(DataInputWrapper dataIn, int formType) {
		super(dataIn);
		this.formType = formType;
		objectTitle = dataIn.readUTF();
		readCommands(dataIn);
		formItems = new FormItem[dataIn.readShort()];
		for (int i = 0; i < formItems.length; i++) {
			FormItem item = new FormItem();
			item.objectId = dataIn.readUTF();
			item.itemLabel = dataIn.readUTF();
			item.itemLayout = dataIn.readInt();
			item.appearanceMode = dataIn.readByte();
			item.readCommands(dataIn);
			item.defaultCommand = dataIn.readUTF();
			formItems[i] = item;
		}
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(objectTitle);
		writeCommands(out);
		out.writeShort(formItems.length);
		for (int i = 0; i < formItems.length; i++) {
			FormItem item = formItems[i];
			out.writeUTF(item.objectId);
			out.writeUTF(item.itemLabel);
			out.writeInt(item.itemLayout);
			out.writeByte(item.appearanceMode);
			out.writeShort(item.commandIds.length);
			for (int j = 0; j < item.commandIds.length; j++) {
				out.writeUTF(item.commandIds[j]);
				out.writeUTF(item.commandTargets[j]);
			}
			out.writeUTF(item.defaultCommand);
		}
		out.writeUTF(getStyleName());
		out.writeUTF(defaultCommand);
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return formType;
	}
}
