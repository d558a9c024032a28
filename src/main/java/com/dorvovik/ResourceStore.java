package com.dorvovik;

import com.dorvovik.net.ResourcePacket;

/**
 * Persistent store behind one MidpResource. MidpResource opens it with the resource id, hands it
 * the received parts or the whole buffer, and reads the data back from it when the resource is
 * used again. ResourceFileStore keeps each resource in a file of the application's cache folder.
 */
public interface ResourceStore {
	public void openStore(String resourceId);

	public void incUsage();

	public int getResourceSize();

	public void setCachePriority(int newPriority);

	public void setUseFileSystem(boolean useFileSystem);

	public void useDirectFilesystem(boolean useDirectFilesystem);

	/**
	 * Returns true when parts of this resource go straight to the store instead of a buffer; a
	 * packet too large for a buffer switches this on, and with null the setting is only read.
	 */
	public boolean useDirectFilesystem(ResourcePacket resPacket);

	public boolean savePart(ResourcePacket resPacket);

	public void updateResource(byte[] resBuffer, long lastModified);

	public boolean hasResource();

	public byte[] getBuffer();

	/**
	 * With forceLoad false only an already loaded buffer is returned, possibly null.
	 */
	public byte[] getBuffer(boolean forceLoad);

	public void clearBuffer();

	public long getLastModified();

	public String getResourceLocator();

	public boolean isUsingFileSystem();

	public boolean existsInCache(String resourceId);

	public void deleteResource(String resourceId);
}
