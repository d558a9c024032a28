package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * A screen that pages through the images of a PhotoAlbum.
 *
 * Record after the object id: title, album object id, commands, style, default command,
 * properties.
 */
public class PhotoAlbumViewer extends DisplayableObject {

	public String albumId;

	public PhotoAlbumViewer(DataInputWrapper dataIn) {
		super(dataIn);
		objectTitle = dataIn.readUTF();
		albumId = dataIn.readUTF();
		readCommands(dataIn);
		setStyle(dataIn.readUTF());
		defaultCommand = dataIn.readUTF();
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 34;
	}
}
