package com.dorvovik.content;

import android.graphics.Bitmap;

import com.dorvovik.Console;
import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Objects of this class represent a resource that has to be loaded, in order to
 * be able to display it, like images, sounds or videos.
 * 
 */
public class ResourceObject extends ContentObject {

	/**
	 * Alarm preloaded sound alias identifier.
	 * 
	 */
	public static final String AUDIO_SOURCE_ALERT_ALARM = "__alarm";

	/**
	 * Confirmation preloaded sound alias identifier.
	 * 
	 */
	public static final String AUDIO_SOURCE_ALERT_CONFIRMATION = "__confirmation";

	/**
	 * Error preloaded sound alias identifier.
	 * 
	 */
	public static final String AUDIO_SOURCE_ALERT_ERROR = "__error";

	/**
	 * Info preloaded sound alias identifier.
	 * 
	 */
	public static final String AUDIO_SOURCE_ALERT_INFO = "__info";

	/**
	 * Warning preloaded sound alias identifier.
	 * 
	 */
	public static final String AUDIO_SOURCE_ALERT_WARNING = "__warning";

	/**
	 * Content type of the resource. The content type is an MIME type, like
	 * image/png, image/jpg, etc..
	 * 
	 */
	public String contentType;

	/**
	 * URL of the resource.
	 * 
	 */
	public String resourceId;

	/**
	 * Flag indicating if the resource should be preloaded.
	 * 
	 */
	public boolean shouldPreload;

	/**
	 * Flag indicating if the resource can be cached.
	 * 
	 */
	public boolean mayCache;

	/**
	 * Duration of an audio or video resource, -1 if not known.
	 * 
	 */
	public long resourceDuration = -1;

	private Object loadedResource = null;

	/**
	 * Type of the resource, also returned as the object type.
	 * 
	 */
	public int resourceType;

	/**
	 * Use filesystem (if available) to store bitmaps, or other big objects.
	 * 
	 */
	public boolean useFileSystem = false;

	/**
	 * Load directly on the filesystem.
	 * 
	 */
	public boolean directFilesystem = false;

	/**
	 * Cache priority if resource needs to be cached.
	 * 
	 */
	public int cachePriority = 0;

	/**
	 * Title of the image.
	 * 
	 */
	public String altText;

	/**
	 * Defines the image width, used to later on split an image into the single
	 * frames.
	 * 
	 */
	public int imageWidth = 0;

	/**
	 * Defines the image height, used to later on split an image into the single
	 * frames.
	 * 
	 */
	public int imageHeight = 0;

	/**
	 * Defines the frame width, used to later on split an image into the single
	 * frames.
	 * 
	 */
	public int frameWidth = 0;

	/**
	 * Defines the frame height, used to later on split an image into the single
	 * frames.
	 * 
	 */
	public int frameHeight = 0;

	/**
	 * Defines the time the frames are displayed, before switching to the next
	 * frame.
	 * 
	 */
	public int frameTime = 0;

	/**
	 * Creates a new resource object of the given type from the wrapper.
	 * Reading errors are logged and not thrown.
	 * 
	 * @param dataIn
	 *            the data input wrapper to read the object from.
	 * @param resourceType
	 *            the type of the resource.
	 */
	public ResourceObject(DataInputWrapper dataIn, int resourceType) {
		// The fields read after this point depend on the type code, and each branch must read them
		// in exactly the order the stream was written. Unknown types read nothing more.
		super(dataIn);
		this.resourceType = resourceType;
		try {
			if (resourceType == 10) {
				resourceId = dataIn.readUTF();
				altText = dataIn.readUTF();
				imageWidth = dataIn.readInt();
				imageHeight = dataIn.readInt();
				frameWidth = dataIn.readInt();
				frameHeight = dataIn.readInt();
				frameTime = dataIn.readInt();
				shouldPreload = dataIn.readBoolean();
				mayCache = dataIn.readBoolean();
				useFileSystem = dataIn.readBoolean();
				directFilesystem = dataIn.readBoolean();
				cachePriority = dataIn.readShort();
				readPropertiesSafe(dataIn);
			} else if (resourceType == 11) {
				resourceId = dataIn.readUTF();
				contentType = dataIn.readUTF();
				shouldPreload = dataIn.readBoolean();
				mayCache = dataIn.readBoolean();
				// Special audio cannot be cached
				if (isSpecialAudio()) {
					mayCache = false;
				}
				resourceDuration = dataIn.readLong();
				useFileSystem = dataIn.readBoolean();
				directFilesystem = dataIn.readBoolean();
				cachePriority = dataIn.readShort();
				readPropertiesSafe(dataIn);
			} else if (resourceType == 17) {
				resourceId = dataIn.readUTF();
				contentType = dataIn.readUTF();
				shouldPreload = dataIn.readBoolean();
				mayCache = dataIn.readBoolean();
				imageWidth = dataIn.readInt();
				imageHeight = dataIn.readInt();
				resourceDuration = dataIn.readLong();
				useFileSystem = dataIn.readBoolean();
				directFilesystem = dataIn.readBoolean();
				cachePriority = dataIn.readShort();
				readPropertiesSafe(dataIn);
			}
		} catch (Throwable t) {
			com.dorvovik.Console.println(
					"Running towards old server", t);
		}
	}

	/**
	 * Prefix match, so "__alarm2" also counts as special audio. Throws if resourceId is null,
	 * which can happen when the constructor failed before reading it.
	 */
	private boolean isSpecialAudio() {
		if (resourceId.startsWith(AUDIO_SOURCE_ALERT_ALARM)) {
			return true;
		}
		if (resourceId.startsWith(AUDIO_SOURCE_ALERT_CONFIRMATION)) {
			return true;
		}
		if (resourceId.startsWith(AUDIO_SOURCE_ALERT_ERROR)) {
			return true;
		}
		if (resourceId.startsWith(AUDIO_SOURCE_ALERT_INFO)) {
			return true;
		}
		if (resourceId.startsWith(AUDIO_SOURCE_ALERT_WARNING)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the type of this resource, for type checking.
	 * 
	 * @return the resource type.
	 */
	public int getObjectType() {
		return resourceType;
	}

	/**
	 * Returns true if the resource should not be loaded using the baseUrl
	 * 
	 * @return true if a protocol, http:// or rms:// for example is specified in
	 *         the url... otherwise false.
	 */
	public boolean isLoadingProtocolSpecified() {
		// Any "://" anywhere in the id counts, not only at the start.
		return resourceId.indexOf("://") != -1;
	}

	/**
	 * Returns the loaded resource as an object.
	 * 
	 * @return the loaded resource.
	 */
	public Object getResource() {
		return loadedResource;
	}

	/**
	 * Sets the loaded resource.
	 * 
	 * @param loadedResource
	 *            the loaded resource as object.
	 */
	public void setResource(Object loadedResource) {
		this.loadedResource = loadedResource;
	}

	/**
	 * This returns the frame count of a given image. This is necessary to get
	 * images from one image resource, that is used to store all frames.
	 * 
	 * @return the number of frames.
	 */
	public int getFrameCount() {
		// Missing or non-positive sizes mean the image is treated as one single frame. This also
		// keeps the divisions below clear of zero.
		if (imageWidth <= 0 || imageHeight <= 0) {
			return 1;
		}
		if (frameWidth <= 0 || frameHeight <= 0) {
			return 1;
		}
		// Partial frames at the right or bottom edge are dropped by integer division. For example,
		// 100x50 with 30x25 frames gives 3 * 2 = 6 frames.
		return ((imageWidth / frameWidth) * (imageHeight / frameHeight));
	}

	/**
	 * Returns the frame as Image. The frames are cut out of the full image
	 * row by row. The bitmap image here has to be passed in, as it is not part
	 * of the resource object.
	 * 
	 * @param frame
	 *            the frame to return
	 * @param image
	 *            the original full image to crop the frame from
	 * 
	 * @return the frame.
	 */
	public Bitmap getFrameFromBitmap(int frame, Bitmap image) {
		// Frames are numbered row by row. For example, with 100-wide images and 30-wide frames
		// there are 3 columns, so frame 4 is at x=30 and y=frameHeight. As in getFrameCount,
		// missing or non-positive sizes mean the whole image is the single frame.
		if (imageWidth <= 0 || imageHeight <= 0 || frameWidth <= 0 || frameHeight <= 0) {
			return image;
		}
		int columns = imageWidth / frameWidth;
		int x = (frame % columns) * frameWidth;
		int y = (frame / columns) * frameHeight;
		return Bitmap.createBitmap(image, x, y, frameWidth, frameHeight);
	}

	/**
	 * Returns the time the specified frame has to be displayed, before the
	 * next frame is displayed.
	 * 
	 * @param frame
	 *            the frame index
	 * @return the frame time.
	 */
	public int getFrameDuration(int frame) {
		// Every frame gets the same time, and the frame index is ignored.
		return frameTime;
	}

	/**
	 * Writes the record in the layout of its type (10 image, 11 audio, 17 video).
	 */
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(resourceId);
		if (resourceType == 10) {
			out.writeUTF(altText);
			out.writeInt(imageWidth);
			out.writeInt(imageHeight);
			out.writeInt(frameWidth);
			out.writeInt(frameHeight);
			out.writeInt(frameTime);
			out.writeBoolean(shouldPreload);
			out.writeBoolean(mayCache);
		} else {
			out.writeUTF(contentType);
			out.writeBoolean(shouldPreload);
			out.writeBoolean(mayCache);
			if (resourceType == 17) {
				out.writeInt(imageWidth);
				out.writeInt(imageHeight);
			}
			out.writeLong(resourceDuration);
		}
		out.writeBoolean(useFileSystem);
		out.writeBoolean(directFilesystem);
		out.writeShort(cachePriority);
		writeProperties(out);
	}
}
