package com.dorvovik.content;

import com.dorvovik.io.DataInputWrapper;

/**
 * A list of image resources that a PhotoAlbumViewer shows.
 *
 * Record after the object id: a short count and that many image ids, properties.
 */
public class PhotoAlbum extends ContentObject {

	public String[] imageIds;

	public PhotoAlbum(DataInputWrapper dataIn) {
		super(dataIn);
		imageIds = new String[dataIn.readShort()];
		for (int i = 0; i < imageIds.length; i++) {
			imageIds[i] = dataIn.readUTF();
		}
		readPropertiesSafe(dataIn);
	}

	@Override
	public int getObjectType() {
		return 33;
	}
}
