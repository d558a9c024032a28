package com.dorvovik;

import com.dorvovik.net.ResourcePacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stores resources in file streams
 */
public class ResourceFileStore implements ResourceStore {
	/**
	 * Directory for file cache (within the application's private data folder)
	 */
	public static final String CACHE_DIR_NAME = "rescache";
	
	/**
	 * Size threshold over which resources are always stored in the filesystem
	 */
    public static final int DIRECT_FS_SIZE_THRESHOLD = 1000000;
    
	/**
	 * The file store folder. Is initialized on first request. 
	 */
	public static File fileStoreFolder = null;

	/**
	 * The resource id (filename)
	 */
	private String resourceId = null;
	
	/**
	 * If true, streams and files are used to store the resource
	 */
	private boolean useDirectFilesystem = false;
	
	/**
	 * In memory buffer holding the resource
	 */
	private byte[] resourceBuffer = null;
	
    /**
     * The time this resource was last modified
     */
    private long lastModified = -1;
        
    /**
     * Total size of resource file
     */
    private long resourceSize = -1;

    /**
     * Used for saving resource
     */
    private RandomAccessFile randomAccessFile = null;
    
    
	/**
	 * Gets the cache folder for this application
	 */
    public static File getFileStoreFolder() {
		if (fileStoreFolder != null) return fileStoreFolder;
		return fileStoreFolder = Re4ctorApplication.currentApp.getDir(CACHE_DIR_NAME, 0);
	}
    
	/**
	 * Get all cached files
	 */
	public static File[] getCachedResources() {
		File[] resArray = getFileStoreFolder().listFiles();
		if (resArray == null) resArray = new File[0];
		return resArray;
	}
    
	/**
	 * Given a resource id, get the file name used in the file system
	 * @param resourceId
	 */
	public static String getResourceFileName(String resourceId) {
		return "r" + resourceId + ".res";
	}

	/**
	 * Given a resource id, get the name of the meta data file to store along with the resource
	 * @param resourceId
	 */
	public static String getResourceMetaDataFileName(String resourceId) {
		return "r" + resourceId + ".res.meta";
	}
	
	/**
	 * Get the file holding the given resource
	 */
	public static File getResourceFile(String resourceId) {
		return getFileInStoreFolder(getResourceFileName(resourceId));
	}

	/**
	 * Get the meta data file for the given resource
	 */
	public static File getResourceMetaDataFile(String resourceId) {
		return getFileInStoreFolder(getResourceMetaDataFileName(resourceId));
	}

	/**
	 * Resolve a file name within the file store folder
	 */
	private static File getFileInStoreFolder(String fileName) {
		File cacheFolder = getFileStoreFolder();
		File file = new File(cacheFolder, fileName);
		try {
			// The trailing separator stops a sibling folder such as "rescache2" from passing the
			// prefix test.
			String folderPath = cacheFolder.getCanonicalPath() + File.separator;
			// Any name that resolves outside the cache folder, for example through "..", throws
			// IllegalArgumentException.
			if (file.getCanonicalPath().startsWith(folderPath)) return file;
		} catch (IOException ex) {
			Console.println("Could not resolve resource file " + fileName, ex);
		}
		throw new IllegalArgumentException("Invalid resource file name: " + fileName);
	}
	
	/**
	 * Deletes everything in the file cache
	 */
	public static void clearFileCache() {
		Console.println("Clearing file cache");
		SurveyFileStore.deleteRecursive(getFileStoreFolder());
		// The folder is deleted, so the cached File is dropped and created again.
		fileStoreFolder = null;
		getFileStoreFolder(); // Force folder to be re-created
	}
		
	public static void getFileCacheStatus() {
		Console.println("File cache status not implemented");
	}

	/**
	 * Static method for clearing part of (or all) resources
	 * @param resourcePrefix
	 */
	public static void clearFileCache(String resourcePrefix) {
        Console.println("Clearing file cache (" + resourcePrefix + "*)");
		// Cache files are named "r" + id, so the prefix gets the same "r" to match.
		String filenamePrefix = "r" + resourcePrefix;
		File[] files = getCachedResources();
		MidpResourceList resList = ReactorController.reactorController.getResourceList();
		for (File file : files) {
			String filename = file.getName(); 
			if (filename.startsWith(filenamePrefix)) {
				file.delete();
				// Strips the leading "r" and the ".res" suffix to get back the resource id;
				// ".meta" files are deleted but not unloaded.
				if (filename.endsWith(".res")) resList.unloadResource(filename.substring(1, filename.length() - 4), false);
			}
		}
	}
	
	public static void deleteFileResource(String resourceId) {
		getResourceFile(resourceId).delete();	
		getResourceMetaDataFile(resourceId).delete();
	}
	
	public ResourceFileStore() {
    }
	
	public void openStore(String resourceId) {
		this.resourceId = resourceId;
		loadMetaData();
	}
	
	/**
	 * Get the file containing the meta data
	 */
	public File getMetaDataFile() {
		File dataFile = getResourceMetaDataFile(resourceId);
		return dataFile;
	}
	
	/**
	 * Load the meta data file
	 */
	public void loadMetaData() {
		File dataFile = getMetaDataFile();
		if (!dataFile.exists()) return;
		try {
			// The metadata is two longs, 16 bytes: lastModified, then resourceSize. A missing or
			// short file leaves the values at -1.
			DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(dataFile), 20));
			lastModified = dis.readLong();
			resourceSize = dis.readLong();
			dis.close();
		} catch (Exception ex) {
			Console.println("Could not load meta data for resource " + resourceId, ex);
		}
	}

	public void saveMetaData() {
		File dataFile = getMetaDataFile();
		try {			
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(dataFile)));
			dos.writeLong(lastModified);
			dos.writeLong(resourceSize);
			dos.close();
		} catch (Exception ex) {
			Console.println("Could not save meta data for resource " + resourceId, ex);
		}
	}

	public File getResourceFile() {
		return getResourceFile(resourceId);	
	}	
	
    public void clearBuffer() {
        resourceBuffer = null;
    }
    
    public void clearCache() {
		clearFileCache(); 
    }
    
    public void getCacheStatus() {
		getFileCacheStatus();
    }
    
    public void loadResourceBuffer() throws OutOfMemoryError {
        // Load into input buffer
        File resFile = getResourceFile();
        if (!resFile.exists()) return;
        // Files over Integer.MAX_VALUE bytes would overflow this cast. A short read leaves the
        // rest of the buffer zeroed.
        int resSize = (int) resFile.length();
        resourceBuffer = new byte[resSize];

        try {
            FileInputStream fis = new FileInputStream(resFile);
            int bytesRead = 0;
            while (bytesRead < resSize) {
                int r = fis.read(resourceBuffer, bytesRead, resSize - bytesRead);
                if (r == -1) break;
                bytesRead += r;
            }
            
            fis.close();
            Console.println("Resource " + resourceId + " of length " + resSize + " loaded from cache file " + resFile);
        } catch (Exception ex) {
            Console.println("Could not load resource from file: " + resFile, ex);
        }
    }

    /**
     * Load resource from file if it is not already in buffer. Note, this resource may be very large
     */
    public byte[] getBuffer() {
        if (resourceBuffer == null) {
	    	try {
        		loadResourceBuffer();
	    	} catch (OutOfMemoryError memError) {
                Console.println("Out of memory error: ", memError);
	    	}
        }
        return resourceBuffer;
    }
    
    public byte[] getBuffer(boolean forceLoad) {
    	if (!forceLoad) return resourceBuffer;
    	return getBuffer();
    }

    public long getLastModified() {
        return lastModified;
    }

    
    public String getResourceLocator() {
        return getResourceFile().getAbsolutePath();
    }
    
    public int getResourceSize() {
        return (int) resourceSize;
    }

    public boolean hasResource() {
        // Zero or the unset -1 both mean there is no resource.
        return resourceSize > 0;
    }
 
    public static File getTempWriteFile(File resFile) {
    	return new File(resFile.getAbsolutePath() + ".tmp");
	}
	
    public static boolean renameFile(File oldFile, File newFile) {
		Console.println("Renaming " + oldFile.getAbsolutePath() + " to " + newFile.getAbsolutePath());
		// If the first rename fails, the target is deleted and the rename tried again, so an older
		// file never blocks replacement.
		if (oldFile.renameTo(newFile)) return true;
		newFile.delete();
		return oldFile.renameTo(newFile);
	}
	
    public boolean savePart(ResourcePacket resPacket) {
        lastModified = resPacket.getLastModified();
        resourceSize = resPacket.getTotalSize();
        
        // Create the file name while writing to temp file
    	File resFile = getResourceFile(); 
		File temp_file = getTempWriteFile(resFile);

		try {			
			// One file stays open across calls until the last chunk. It is sized to the total up
			// front, so chunks may arrive at any offset.
			if (randomAccessFile == null) {				
				randomAccessFile = new RandomAccessFile(temp_file, "rws");
				randomAccessFile.setLength(resPacket.getTotalSize());
			}
			
			randomAccessFile.seek(resPacket.getOffset());
			randomAccessFile.write(resPacket.getBuffer(), resPacket.getBufferOffset(), resPacket.getChunkLength());
			if (resPacket.isLast()) {
				// Need to sync and close file 
				try {
				    // Syncs before closing so the length check below sees the data on disk.
				    if (randomAccessFile.getFD().valid()) randomAccessFile.getFD().sync();
				} catch (Exception ex) {}
				randomAccessFile.close();
				randomAccessFile = null;
								
				// On a length mismatch, the data is copied to a "2" file to get the right size
				// before renaming.
				if (temp_file.length() == resourceSize) {
					if (!renameFile(temp_file, resFile)) {
						Console.println("Could not rename saved resource file " + resourceId);
						return false;
					}
				} else {
					// Failed to get filesize, copy to new file to fix it.
					Console.println("Failed to get filesize, copy to new file to fix it. temp_file.length()=" + temp_file.length());
					try {
						File fixed_file = new File(temp_file.getAbsolutePath() + "2");
						FileInputStream fi = new FileInputStream(temp_file);
						FileOutputStream fo = new FileOutputStream(fixed_file);
						int read = 0;
						byte[] buffer = new byte[4096];
						while ((read = fi.read(buffer, 0, buffer.length)) != -1) {
							fo.write(buffer, 0, read);
						}
						fo.flush();
						fo.close();
						fi.close();
						temp_file.delete();
						if (!renameFile(fixed_file, resFile)) {
							Console.println("Could not rename saved resource file " + resourceId);
							return false;
						}
					} catch (Exception ex) {
						Console.println("Could not rename saved resource file " + resourceId);
						return false;
					}
					Console.println("Filesize of newly created " + resFile.getName() + ": " + resFile.length());
				}
				// Metadata is written only after the resource file is in place, so it never
				// describes a file that is not there.
				saveMetaData();
			}
		} catch (Exception ex) {
			Console.println("Could not save resource " + this.resourceId + " part at offset " + resPacket.getOffset(), ex);
			try {				
				randomAccessFile.close();
			} catch (Exception ex1) {}
			randomAccessFile = null;
			return false;
		}
		return true;
	}
	
	private boolean saveResource() {
		if (resourceBuffer == null) return false;
		
    	File resFile = getResourceFile(); 
		File temp_file = getTempWriteFile(resFile);
		Console.println("Saving resource " + resourceId + " to file " + resFile);
		
		try {
			FileOutputStream fos = new FileOutputStream(temp_file);
			fos.write(resourceBuffer);
			fos.flush();
			fos.close();
			// Writes to a ".tmp" file first, so a failed write leaves the old cached file
			// unchanged.
			if (renameFile(temp_file, resFile)) return true;
			Console.println("Could not save or rename resource " + resourceId);
		} catch (Throwable ex) {
			Console.println("Could not save resource " + resourceId, ex);
			temp_file.delete();
		}
		return false;
	}
	
	public void updateResource(byte[] resBuffer, long lastModified) {
    	this.resourceBuffer = resBuffer;		
        this.lastModified = lastModified;
    	this.resourceSize = resBuffer.length;
		if (saveResource()) saveMetaData();
    }

	public void useDirectFilesystem(boolean useDirectFilesystem) {
		this.useDirectFilesystem = useDirectFilesystem;
	}
	
	/**
	 * Returns true if will use direct filesystem based on the packet
	 * @param resPacket
	 */
	public boolean useDirectFilesystem(ResourcePacket resPacket) {
		// Packets over one million bytes always switch to direct file storage, and the flag stays
		// on for later calls.
		if (resPacket != null && resPacket.getTotalSize() > DIRECT_FS_SIZE_THRESHOLD) useDirectFilesystem = true;
		return useDirectFilesystem;
	}
	
	public boolean existsInCache(String resourceId) {
		// Checks this store's own resourceId; the parameter is not used.
		File resFile = getResourceFile();
		if (resFile != null)
			return resFile.exists();
		return false;
	}

	public void deleteResource(String resourceId) {
		deleteFileResource(resourceId);
	}
	
	public void incUsage() {
		// No profiling information in ResourceFileStore
	}
	
	public boolean isUsingFileSystem() {
		return true;
	}
	
	public void setCachePriority(int newPriority) {
		// No caching priority in the file store
	}

    public void setUseFileSystem(boolean useFileSystem) {
    	// Always uses the file system
    }    
}
