/*
 * Tracks one resource identified by a macro-style id and serves its bytes from packaged Android
 * assets, a persistent ResourceFileStore, or an in-memory buffer filled chunk by chunk from
 * incoming ResourcePackets. load() validates each packet and either writes it directly through the
 * store or copies it into the buffer; once progress reaches the total size, the finished buffer is
 * handed to the store and the decoded caches are dropped. getResourceBuffer, getImage, getTheme
 * and getSectionPacket then resolve the data in a fixed order and decode it, keeping the Bitmap or
 * StyleClass and dropping the raw buffer afterwards. Asset lookups share a static, lazily built
 * asset path list, and jarChecked/jarUrl remember which asset name matched. Static helpers list
 * cached files and assets as resource ids with modification timestamps.
 */
package com.dorvovik;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.dorvovik.content.StyleClass;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ResourcePacket;
import com.dorvovik.net.SectionPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of a MIDlet resource. The resource is accessed to load the
 * resource record from persistent store and to add buffered parts of the
 * resource while they are received.
 * As soon as the resource is loaded, the buffer is handed to the resource store.
 */
public class MidpResource {
    /* The actual data */
    private byte[] resourceBuffer = null;
    /* The number of bytes received for this resource yet */
    private int resourceProgress = 0;
    /* The offset that was requested last */
    private int resourceRequestedDataOffset = 0;
    
    /* The size of the resource to load (-1 while unknown) */
    private int resourceSize = -1;

    /**
     * Read only by getRelativeProgress, where it takes precedence over notModified so that byte
     * progress is reported even if both flags are set.
     */
    public boolean isProgressPending = false;
    /**
     * Public flag with the same name as the isAvailable() method; when true it makes
     * isLoadedBufferAvailable succeed whatever the progress. It is set through setResourceBuffer
     * or setAvailable.
     */
    public boolean isAvailable = false;
    /**
     * Makes getRelativeProgress report 1 when no transfer is pending, even though no bytes were
     * counted.
     */
    public boolean notModified = false;

    private String finishTarget;
    private String finishTargetSection;

    public static boolean isFileStorageAvailable = true;
    
    public static final String RESOURCE_MACRO_THEME = "theme";
    public static final String RESOURCE_MACRO_SECTION = "section";
    public static final String RESOURCE_MACRO_COMPILED_SECTION = "compiledsection";

    /**
     * Decoded bitmap cache, reset whenever a complete load finishes so that the next getImage
     * decodes the new data.
     */
    private Bitmap loadedImage = null;
    public Drawable loadedDrawable = null;
    private StyleClass themeClass = null;

    /* In case the resource is persisted we use this to hold the data -- or a
     * thin abstraction of it. */
    private ResourceStore resourceRecordStore = null;
    
    /**
     * Set once in the constructor; lastUsage is refreshed by most accessors, and usageCounter by
     * getResourceBuffer, getLastModified, getImage and getTheme.
     */
    private long loadTime = -1;
    private long lastUsage = -1;
    private int usageCounter = 0;
    /**
     * Changed only through incPreloadReferenceCount/decPreloadReferenceCount, with no bounds on
     * either side.
     */
    private int preloadReferenceCount = 0;
    
    public HashMap<Integer,Runnable> uiTasks;

    private String resourceId;
    
    /**
     * Memo for the asset search: once jarChecked is true, later lookups open jarUrl directly, or
     * return null at once when it stayed null, without searching again.
     */
    private boolean jarChecked = false;
    private String jarUrl = null;

    public static void clearCache() {
		ResourceFileStore.clearFileCache();
    }
    
    public static void getCacheStatus() {
    	ResourceFileStore.getFileCacheStatus();
    }

    /**
     * A store is opened only when storeResource is set and the id is not an explicit jarres macro;
     * otherwise resourceRecordStore stays null and every store-dependent method takes its fallback
     * branch. The store's known size seeds resourceSize, and section ids get cache priority 100.
     */
    public MidpResource(String resourceId, boolean storeResource) {
    	uiTasks = new HashMap<Integer, Runnable>();

        this.resourceId = resourceId;

		boolean jarResource = isJarResource();
		
    	if (storeResource && !jarResource) {
    		resourceRecordStore = new ResourceFileStore();

        	resourceRecordStore.openStore(resourceId);
        	resourceRecordStore.incUsage();
	        resourceSize = resourceRecordStore.getResourceSize();
	        
	        if (isSectionResource()) {
	        	resourceRecordStore.setCachePriority(100);
	        }
    	}

        loadTime = ReactorController.currentTimeMillis();
    }

	public boolean isSectionResource() {
		return isSectionResource(resourceId);
	}

    /**
     * After the first lookup the memo answers directly; before it, the full search in
     * getJarInputStream runs (and fills the memo), and the stream it returns is only closed.
     */
    public boolean isAvailableInJar() {
    	if (jarChecked) {
    		return jarUrl != null;
    	}

    	InputStream is = getJarInputStream();
    	if (is == null) {
    		return false;
    	}
    	try {
			is.close();
		} catch (IOException e) {
		}
    	return true;
    }

    /**
     * Search order: the explicit jarres asset path, then for a theme macro its first parameter
     * plus ".laf", for a section macro its first parameter plus ".sp", and finally "r" + id with
     * each common suffix. For example, id "42" tries "r42.png", "r42.jpg", "r42.res" and "r42".
     * The first asset that opens is remembered in jarUrl.
     */
    public InputStream getJarInputStream() {
    	try {
    		if (jarChecked) {
    			String jarUrl = this.jarUrl;
    			if (jarUrl == null) {
    				return null;
    			}
    			return openAsset(jarUrl);
    		}

    		// Set before searching, so a search that finds nothing, or that throws, is remembered
    		// too and later calls return null without looking again.
    		jarChecked = true;
    		
    		if (isJarResource(resourceId)) {
    			InputStream is = openAsset(getJarResource(resourceId));
	
	    		if (is == null) {
	            	return null;
	    		}
	    		// jarUrl is recorded only after the open succeeded, so a miss leaves it null.
	    		jarUrl = getJarResource(resourceId);
    			return is;
    		}
    		if (Script.isMacro(resourceId, RESOURCE_MACRO_THEME)) {
	    		InputStream is = openAsset(Script.getFirstParameter(resourceId) + ".laf");
	    		if (is != null) {
    	    		jarUrl = Script.getFirstParameter(resourceId) + ".laf";
    	    		return is;
	    		}
    		}
    		if (Script.isMacro(resourceId, RESOURCE_MACRO_SECTION) || Script.isMacro(resourceId, RESOURCE_MACRO_COMPILED_SECTION)) {
	    		InputStream is = openAsset(Script.getFirstParameter(resourceId) + ".sp");
	    		if (is != null) {
    	    		jarUrl = Script.getFirstParameter(resourceId) + ".sp";
    	    		return is;
	    		}
    		}
    		// assetExists matches by file name in the root or in any first-level folder, so
    		// "img/r42.png" also satisfies "r42.png".
    		for(int i = 0; i < COMMON_ASSET_SUFFIXES.length; i++) {
    			String url = "r" + resourceId  + COMMON_ASSET_SUFFIXES[i];
    			if (assetExists(url)) {
    				InputStream is = openAsset(url);
    				if (is != null) {
    	    			jarUrl = url;
    	    			return is;
    	    		}
    			}
    		}
    		
    		return null;
    	}
    	catch(Exception e) {
    		Console.println("Could not open JAR input stream.", e);
    		return null;
    	}
    }

     /**
      * Same search and same jarChecked/jarUrl memo as getJarInputStream, so whichever of the two
      * runs first decides jarUrl for both. It returns AssetFileDescriptors, which Android's openFd
      * cannot give for compressed assets; that exception lands in the catch below and yields null.
      */
     public AssetFileDescriptor openAssetFileDescriptor() {
         try {
             if (jarChecked) {
                 String jarUrl = this.jarUrl;
                 if (jarUrl == null) {
                     return null;
                 }
                 return openAssetFD(jarUrl);
             }

             jarChecked = true;

             if (isJarResource(resourceId)) {
                 AssetFileDescriptor is = openAssetFD(getJarResource(resourceId));
                 if (is == null) {
                     return null;
                 }
                 jarUrl = getJarResource(resourceId);
                 return is;
             }
             if (Script.isMacro(resourceId, RESOURCE_MACRO_THEME)) {
                 AssetFileDescriptor is = openAssetFD(Script.getFirstParameter(resourceId) + ".laf");
                 if (is != null) {
                     jarUrl = Script.getFirstParameter(resourceId) + ".laf";
                     return is;
                 }
             }
             if (Script.isMacro(resourceId, RESOURCE_MACRO_SECTION) || Script.isMacro(resourceId, RESOURCE_MACRO_COMPILED_SECTION)) {
                 AssetFileDescriptor is = openAssetFD(Script.getFirstParameter(resourceId) + ".sp");
                 if (is != null) {
                     jarUrl = Script.getFirstParameter(resourceId) + ".sp";
                     return is;
                 }
             }


             String[] ss =  new String[]{ ".png", ".jpg", ".res", "" };

             for(int i = 0; i < ss.length; i++) {
                 String url = "r" + resourceId  + ss[i];
                 if (assetExists(url)) {
                     AssetFileDescriptor is = openAssetFD(url);
                     if (is != null) {
                         jarUrl = url;
                         return is;
                     }
                 }
             }

             return null;
         }
         catch(Exception e) {
             Console.println("Could not open JAR input stream.", e);
             return null;
         }
     }
     
     /**
      * Filled once by getAssetList and never refreshed while the process runs.
      */
     static String assetList[] = null;
     static String COMMON_ASSET_SUFFIXES[] = { ".png", ".jpg", ".res",  "" };
     
     // simple, just look in the root
     public static boolean assetResourceExists(String resourceName) {
		 String[] assetlist = getAssetList();
 		 for(int i = 0; i < COMMON_ASSET_SUFFIXES.length; i++) {
 			 String url = "r" + resourceName  + COMMON_ASSET_SUFFIXES[i];
 			 for (int j = 0; j < assetlist.length; j++) {
 				 if ((assetlist[j]).equals(url)) {
 					return true;
 				 }
 			 }
 		 }
    	 return false;
     }
    
     
     // also search the subfolder paths
     public boolean assetExists(String resourceName) {
		 String[] assetlist = getAssetList();
		 for (int j = 0; j < assetlist.length; j++) {
			 if (assetlist[j].contains("/")) {
				 if (resourceName.equals(assetlist[j].substring(assetlist[j].lastIndexOf("/")+1, assetlist[j].length()))) {
					return true;
				 }
			 }
			 else if ((resourceName).equals(assetlist[j])) {
				return true;
			 }
		 }
    	 return false;
     }
    
    /**
     * Resolves a bare file name to its full asset path with the same rule as assetExists and opens
     * that path; names not in the list give null rather than an exception.
     */
    public AssetFileDescriptor openAssetFD(String resourceName) throws IOException {
    	if (!assetExists(resourceName)) {
    		return null;
    	}
    	AssetManager am = Re4ctorApplication.currentApp.getAssets();
		String[] assetlist = getAssetList();
		for (int j = 0; j < assetlist.length; j++) {
			if (assetlist[j].contains("/")) {
				if (resourceName.equals(assetlist[j].substring(assetlist[j].lastIndexOf("/")+1, assetlist[j].length()))) {
					return am.openFd(assetlist[j]);
				}
			}
			else if (resourceName.equals(assetlist[j])) {
				return am.openFd(resourceName);
			}
		}
		return am.openFd(resourceName);
    }

    /**
     * Stream counterpart of openAssetFD, using the same name-to-path resolution.
     */
    public InputStream openAsset(String resourceName) throws IOException {
    	if (!assetExists(resourceName)) {
    		return null;
    	}
    	AssetManager am = Re4ctorApplication.currentApp.getAssets();
		String[] assetlist = getAssetList();
		for (int j = 0; j < assetlist.length; j++) {
			if (assetlist[j].contains("/")) {
				if (resourceName.equals(assetlist[j].substring(assetlist[j].lastIndexOf("/")+1, assetlist[j].length()))) {
					return am.open(assetlist[j]);
				}
			}
			else if (resourceName.equals(assetlist[j])) {
				return am.open(resourceName);
			}
		}
		return am.open(resourceName);
    }
	
	/**
	 * Lists the asset root and one level below it. For example, a root of ["a", "r1.png"], where
	 * folder "a" holds "r2.png", yields ["a", "r1.png", "a/r2.png"]. Root names stay in the list
	 * even when they are folders. On an exception the method returns an empty array.
	 */
	public static String[] getAssetList() {
		if (assetList == null) {
	        AssetManager am = Re4ctorApplication.currentApp.getAssets();
			try {
				String[] files = am.list("");
				assetList = new String[0];
				for(int i=0; i<files.length; i++) {
					// A name without a dot is treated as a folder and listed; for a plain file the
					// listing is empty and nothing is added.
					if (!files[i].contains(".")) {
						String[] subfiles = am.list(files[i]);
						if (subfiles != null && subfiles.length != 0) {
							for (int j = 0; j < subfiles.length; j++) {
								subfiles[j] = files[i]+"/"+subfiles[j];
							}
					        // Appends this folder's prefixed entries by copying into a larger
					        // array.
					        String[] tmp = new String[assetList.length + subfiles.length];
					        System.arraycopy( assetList, 0, tmp, 0, assetList.length );
					        System.arraycopy( subfiles, 0, tmp, assetList.length, subfiles.length );
					        assetList = new String[tmp.length];
					        System.arraycopy( tmp, 0, assetList, 0, tmp.length );
						}
					}
				}
				
				// Rebuilds the array so that root names come first, followed by the collected
				// subfolder paths.
				String[] tmp = new String[assetList.length];
				System.arraycopy( assetList, 0, tmp, 0, assetList.length );
				assetList = new String[tmp.length + files.length];
				System.arraycopy( files, 0, assetList, 0, files.length );
				System.arraycopy( tmp, 0, assetList, files.length, tmp.length );
				Console.println(assetList.length+" resources found in assets");
			} catch (Exception e) {
				return new String[0];
			}
		}
		return assetList;
	}
	
	/**
	 * Builds space-separated "id,hexTimestamp" pairs, cached files first and then assets whose id
	 * is not listed yet. The id is the text between the first "r" and the first "."; for example,
	 * a cached "r42.res" with lastModified 255 gives "42,ff ".
	 */
	public static String getResourceList() {
		String[] assetlist = getAssetList();
		File[] files = ResourceFileStore.getCachedResources();
		String jarTimestampString = Long.toHexString(ReactorController.getJarTimestamp());
		ArrayList<String> rids = new ArrayList<String>();
		StringBuffer rl = new StringBuffer();
		for (int i = 0; i < files.length; i++) {
			// Skips ".meta" sidecar files and any name not starting with "r".
			if (!files[i].getName().contains(".meta") && files[i].getName().startsWith("r")) {
				String fn = files[i].getName();
				String rid = fn.substring(fn.indexOf("r")+1, fn.indexOf("."));
				rl.append(rid);
				Console.println("Adding FILESYSTEM resource " + rid);
				rl.append(',');
				ResourceFileStore rfs = new ResourceFileStore();
				rfs.openStore(rid);
				// -1 means the store has no timestamp, so the jar build timestamp is used instead.
				if (rfs.getLastModified() != -1) {
					rl.append(Long.toHexString(rfs.getLastModified()));
				}
				else {
					rl.append(jarTimestampString);
				}
				rl.append(' ');
				rids.add(rid);
			}
		}
		// rid is replaced only when an entry matches one of the two patterns below; duplicates are
		// filtered through the rids list.
		String rid = "";
		for (int i = 0; i < assetlist.length; i++) {
			// For folder paths the file-name part must itself start with "r" to count as a
			// resource.
			if (assetlist[i].contains("/") && assetlist[i].contains(".")) {
				rid = assetlist[i].substring(assetlist[i].lastIndexOf("/")+1);
				if (!rid.startsWith("r")) {continue;}
				rid = rid.substring(rid.indexOf("r")+1, rid.indexOf("."));
			}
			else if (assetlist[i].contains(".") && assetlist[i].startsWith("r")) {
				rid = assetlist[i].substring(assetlist[i].indexOf("r")+1, assetlist[i].indexOf("."));
			}
			if (rid != null) {
				if (!rids.contains(rid)) {
					rl.append(rid);
					rl.append(',');
					rl.append(jarTimestampString);
					rl.append(' ');
					rids.add(rid);
				}
			}
		}
		Console.println("res count: " + rids.size() + ", reslist size:" + rl.length());
		return rl.toString();
	}
	
	/**
	 * JSON form of getResourceList, with decimal "mod" values; a store timestamp is put as a
	 * number, while the jar fallback is a string. Asset entries take their timestamp from a
	 * matching ".res.meta" asset when one exists.
	 */
	public static JSONArray getJSONResourceList() {
		String[] assetlist = getAssetList();
		File[] files = ResourceFileStore.getCachedResources();
		String jarTimestampString = String.valueOf(ReactorController.getJarTimestamp());
		ArrayList<String> rids = new ArrayList<String>();
		JSONArray ja = new JSONArray();
		for (int i = 0; i < files.length; i++) {
			if (!files[i].getName().contains(".meta") && files[i].getName().startsWith("r")) {
				String fn = files[i].getName();
				String rid = fn.substring(fn.indexOf("r")+1, fn.indexOf("."));
				ResourceFileStore rfs = new ResourceFileStore();
				rfs.openStore(rid);
				try {
					if (rfs.getLastModified() != -1) {
						JSONObject jo = new JSONObject();
						jo.put("id", rid);
						jo.put("mod", rfs.getLastModified());
						ja.put(jo);
					}
					else {
						JSONObject jo = new JSONObject();
						jo.put("id", rid);
						jo.put("mod", jarTimestampString);
						ja.put(jo);
					}
					rids.add(rid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		String rid = "";
		for (int i = 0; i < assetlist.length; i++) {
			if (assetlist[i].contains("/") && assetlist[i].contains(".")) {
				rid = assetlist[i].substring(assetlist[i].lastIndexOf("/")+1);
				if (!rid.startsWith("r")) {continue;}
				rid = rid.substring(rid.indexOf("r")+1, rid.indexOf("."));
			}
			else if (assetlist[i].contains(".") && assetlist[i].startsWith("r")) {
				rid = assetlist[i].substring(assetlist[i].indexOf("r")+1, assetlist[i].indexOf("."));
			}
			// Looks for "r<id>.res.meta" among the assets before falling back to the jar
			// timestamp.
			String mod = getMetaTimeStampForAsset(rid, assetlist);
			if (mod == null) {
				mod = jarTimestampString;
			}
			if (rid != null) {
				if (!rids.contains(rid)) {
					try {
						JSONObject jo = new JSONObject();
						jo.put("id", rid);
						jo.put("mod", mod);
						ja.put(jo);
						rids.add(rid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		Console.println("res count: " + rids.size() + ", reslist size:" + ja.length());
		return ja;
	}
	
	 /**
	  * Any list entry containing "r" + rid + ".res.meta" qualifies; its first eight bytes are read
	  * as a big-endian long by DataInputStream. An IOException moves on to the next matching
	  * entry, and null means none could be read.
	  */
	 public static String getMetaTimeStampForAsset(String rid, String[] assetlist) {
		 String metaRid = "r"+rid+".res.meta";
		 for (int i = 0; i < assetlist.length; i++) {
			 if (assetlist[i].contains(metaRid)) {
				 AssetManager am = Re4ctorApplication.currentApp.getAssets();
                 try {
                	 InputStream is = am.open(assetlist[i]);
                	 if (is != null) {
                		 DataInputStream dis = new DataInputStream(is);
                		 return String.valueOf(dis.readLong());
                	 }
				 } catch (IOException e) {
					e.printStackTrace();
				 }
			 }
		 }
		 return null;
	 }

    /**
     * Removes one theme wrapper and then one section wrapper before testing for the "jarres"
     * macro, so a jarres id inside a theme, a section, or a section inside a theme is recognised.
     */
    public static boolean isJarResource(String resourceId) {
    	if (Script.isMacro(resourceId, RESOURCE_MACRO_THEME)) {
    		resourceId = Script.getFirstParameter(resourceId);
    	}
    	if (Script.isMacro(resourceId, RESOURCE_MACRO_SECTION)
    			|| Script.isMacro(resourceId, RESOURCE_MACRO_COMPILED_SECTION)) {
    		resourceId = Script.getFirstParameter(resourceId);
    	}
    	if (Script.isMacro(resourceId, "jarres")) {
    		return true;
    	}
    	return false;
    }
    
	public boolean isJarResource() {
		return isJarResource(resourceId);
	}

    /**
     * Same unwrapping as isJarResource, then returns the first parameter, which is used as the
     * asset name. It does not check that the id is a jarres macro.
     */
    public static String getJarResource(String resourceId) {
    	if (Script.isMacro(resourceId, RESOURCE_MACRO_THEME)) {
    		resourceId = Script.getFirstParameter(resourceId);
    	}
    	if (Script.isMacro(resourceId, RESOURCE_MACRO_SECTION)
    			|| Script.isMacro(resourceId, RESOURCE_MACRO_COMPILED_SECTION)) {
    		resourceId = Script.getFirstParameter(resourceId);
    	}
    	return Script.getFirstParameter(resourceId);
    }
	
	/**
	 * True whenever the constructor opened a store, whether or not that store holds any data yet.
	 */
	public boolean isCached() {
		return resourceRecordStore != null;
	}

	public void setUseFileSystem(boolean useFilesystem) {
		if (resourceRecordStore != null) {
			resourceRecordStore.setUseFileSystem(useFilesystem);				
		}
	}

	public void useDirectFilesystem(boolean useFilesystem) {
		if (resourceRecordStore != null) {
			resourceRecordStore.useDirectFilesystem(useFilesystem);				
		}
	}

	public void setCachePriority(int cachePriority) {
		if (resourceRecordStore != null) {
			resourceRecordStore.setCachePriority(cachePriority);
		}
	}
	
	public String getResourceId() {
		return resourceId;
	}
	
	/**
	 * resourceSize starts at -1, so before any size is known this holds even at zero progress (0
	 * >= -1).
	 */
	public boolean isDoneLoading() {
		return resourceProgress >= resourceSize;
	}
	
	public void setAvailable(boolean available) {
		isAvailable = available;
	}

    public int getProgress() {
        return resourceProgress;
    }
    
    /**
     * The point where the next resource packet should start at.
     * Either this is one that was just requested and did not arrive, or it is the one
     * at resourceProgress when no request is pending.
     */
    public int getRequestedDataOffset() {
        // Example: progress 4096 with 8192 requested and not yet received gives 8192; once
        // progress reaches 12288, progress wins.
        if (resourceProgress > resourceRequestedDataOffset) {
            return resourceProgress;
        }
        return resourceRequestedDataOffset;
    }
    
    /**
     * Set the new pointer to the requested next offset.
     */
    public void setRequestedDataOffset(int offset) {
    	this.resourceRequestedDataOffset = offset;
    }

    /**
     * Returns the current buffer size if a buffer exists, otherwise the
     * expected size of the resource.
     */
    public int getResourceSize() {
    	if (resourceBuffer == null) {
    		return resourceSize;
    	}
        return resourceBuffer.length;
    }

    public void setFinishTarget(String finishTarget) {
        this.finishTarget = finishTarget;
    }

    public String getFinishTarget() {
        return finishTarget;
    }
    

    public void setFinishTargetSection(String finishTargetSectionId) {
        this.finishTargetSection = finishTargetSectionId;
    }

    public String getFinishTargetSection() {
        return finishTargetSection;
    }

    
    /**
     * Releases both the in-memory copy and the store's buffer.
     */
    private void clearBuffer() {
    	resourceBuffer = null;
        if (resourceRecordStore != null) {
        	resourceRecordStore.clearBuffer();
        }
    }

    /**
     * Checks cheapest sources first: an explicit jar id, a decoded image or theme, an asset
     * lookup, then store contents. Each call stamps lastUsage, and a store hit counts as a usage.
     */
    public boolean isAvailable() {
		lastUsage = ReactorController.currentTimeMillis();
		
    	if (isJarResource()) {
    		return true;
    	}
    	
    	if (loadedImage != null) {
    		return true;
    	}
    	
    	if (themeClass != null) {
    		return true;
    	}
    	
    	if (isAvailableInJar()) {
    		return true;
    	}

    	if (resourceRecordStore != null && resourceRecordStore.hasResource()) {
    		resourceRecordStore.incUsage();
    		return true;
		}

    	// As a last resort, a fully received in-memory buffer counts as available.
    	return isLoadedBufferAvailable();
    }

    /**
     * Complete when progress reaches the allocated length; the isAvailable flag overrides this.
     */
    public boolean isLoadedBufferAvailable() {
    	if (isAvailable) return true;
    	
    	if (resourceBuffer == null) {
    		return false;
    	}
        return resourceProgress >= resourceBuffer.length;
    }
    
    /**
     * Resolution order: complete memory buffer, explicit jar asset, persisted store data, then any
     * matching asset; null when none applies. Data read from assets is returned as a fresh array
     * each time and is not kept.
     */
    public byte[] getResourceBuffer() {
    	lastUsage = ReactorController.currentTimeMillis();
    	usageCounter++;
    	
        if (resourceRecordStore != null) {
        	resourceRecordStore.incUsage();
        }

        if (isLoadedBufferAvailable()) {
    		return resourceBuffer;
    	}
    	
    	if (isJarResource()) {
    		return getResourceFromJar();
    	}

        if (resourceRecordStore != null && resourceRecordStore.hasResource()) {
    		return resourceRecordStore.getBuffer();
		}

    	if (isAvailableInJar()) {
    		return getResourceFromJar();
    	}

    	return null;
    }

	public byte[] getCurrentResourceBuffer() {
		return resourceBuffer;
	}

	/**
	 * Reads the whole asset into memory in 20000-byte steps. A null stream from openAsset ends in
	 * the catch, so the result is null.
	 */
	private byte[] getResourceFromJar() {
		try {
	        InputStream is = null;
    		if (isJarResource()) {
    			is = openAsset(getJarResource(resourceId));
    	    } else if (isAvailableInJar()) {
    	    	is = openAsset(jarUrl);
    	    }
			else
				return null;
	    	
			ByteArrayOutputStream baws = new ByteArrayOutputStream();
			byte[] b = new byte[20000];
			int read = 0;
			while((read = is.read(b)) != -1) {
				baws.write(b, 0, read);
			}
			return baws.toByteArray();
    	}
		catch(Throwable t) {
			Console.println("Could not load resource from jar " + Script.getFirstParameter(resourceId), t);
			return null;
		}
	}

	/**
	 * Validates the packet range, updates size and progress, then tries a direct file write before
	 * falling back to copying into resourceBuffer. Returns false when the packet cannot be stored.
	 */
	public synchronized boolean load(ResourcePacket resourcePacket) {
		lastUsage = ReactorController.currentTimeMillis();

		long totalSize = resourcePacket.getTotalSize();
		long packetOffset = resourcePacket.getOffset();
		int chunkLength = resourcePacket.getChunkLength();
		// Example: total 1000, offset 900 and chunk 200 end at 1100, past the total, so the packet
		// is rejected before any state changes.
		if (totalSize < 0 || totalSize > Integer.MAX_VALUE || packetOffset < 0 || chunkLength < 0
				|| packetOffset + chunkLength > totalSize) {
			Console.println("Invalid resource packet range for resource " + resourceId);
			return false;
		}

		// The range check above keeps both casts within int range.
		resourceSize = (int) totalSize;
		int offset = (int) packetOffset;
		int previousProgress = resourceProgress;
		// Progress becomes the end of this chunk rather than a running sum, so it reflects
		// received bytes only when chunks arrive in order; offset 512 with chunk 512 gives 1024.
		// Only the missing-buffer failure below restores the previous value.
		resourceProgress = offset + chunkLength;

		// fall back to the in-memory buffer when the part could not be written directly
		if (resourceRecordStore != null && resourceRecordStore.useDirectFilesystem(resourcePacket)
				&& resourceRecordStore.savePart(resourcePacket)) {
			// After a complete direct write, the decoded caches are dropped so the next getImage
			// or getTheme reads the new data.
			if (isDoneLoading()) {
				loadedImage = null;
				themeClass = null;
				loadedDrawable = null;
			}
			return true;
		}
		// A buffer can only be created by a chunk starting at offset 0, because its size is taken
		// from the first chunk of a transfer.
		if (resourceBuffer == null) {
			if (offset != 0) {
				Console.println("No buffer available, can not store resource data for resource " + resourceId);
				resourceProgress = previousProgress;
				return false;
			}
			if (!allocateBuffer(resourceSize)) {
				return false;
			}
		}
		else if (offset == 0 && resourceBuffer.length != resourceSize) {
			if (!allocateBuffer(resourceSize)) {
				resourceBuffer = null;
				return false;
			}
		}
		byte[] packetBuffer = resourcePacket.getBuffer();
		int bufferOffset = resourcePacket.getBufferOffset();
		// Bounds are computed in long arithmetic so that a large offset plus length cannot
		// overflow past the check.
		if (resourceBuffer == null || packetBuffer == null || bufferOffset < 0
				|| (long) bufferOffset + chunkLength > packetBuffer.length
				|| (long) offset + chunkLength > resourceBuffer.length) {
			Console.println("Resource data out of range for resource " + resourceId);
			return false;
		}
		System.arraycopy(packetBuffer, bufferOffset, resourceBuffer, offset, chunkLength);
		
		// On completion the full buffer and the packet's timestamp go to the store, and the
		// decoded image, theme and drawable are dropped.
		if (isDoneLoading()) {			
			resourceLoaded(resourceBuffer, resourcePacket.getLastModified());
			
			loadedImage = null;
			themeClass = null;
			loadedDrawable = null;
		}
		return true;
	}

	/**
	 * Allocation failures, including OutOfMemoryError, are caught; ReactorController.ensureMem is
	 * asked to make room for size bytes, and the allocation is retried once. If both attempts
	 * fail, the field keeps its previous array.
	 */
	public boolean allocateBuffer(int size) {
		try  {
			resourceBuffer = new byte[size];
		}
		catch(Throwable t) {
			Console.println("Could not allocate " + (size /1024) + "Kb for resource " + getResourceId(), t);
			ReactorController.ensureMem(size);
			try {
				resourceBuffer = new byte[size];
			} catch (Throwable t2) {
				Console.println("Could not free memory for allocating resource buffer of " + size + " bytes", t2);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Marks the resource available, so isLoadedBufferAvailable accepts this buffer regardless of
	 * progress.
	 */
	public void setResourceBuffer(byte[] buffer) {
		resourceBuffer = buffer;
		isAvailable = true;
	}

	/**
	 * Persists the data only when a store exists; otherwise the finished bytes live in memory
	 * alone.
	 */
	public void resourceLoaded(byte[] resourceBuffer, long timestamp) {
        if (resourceRecordStore != null) {
			resourceRecordStore.updateResource(resourceBuffer, timestamp);
        }
	}
	
	/**
	 * Prefers the store's timestamp when it holds data, then the jar build time for packaged
	 * assets; -1 when neither applies.
	 */
	public long getLastModified() {
		lastUsage = ReactorController.currentTimeMillis();
    	usageCounter++;
    	
        if (resourceRecordStore != null && resourceRecordStore.hasResource()) {
            resourceRecordStore.incUsage();
        	return resourceRecordStore.getLastModified();
        }
        if (isAvailableInJar()) {
        	return ReactorController.getJarTimestamp();
        }
        return -1;
    }

    /**
     * Order: cached bitmap, explicit jar asset decoded from its stream without density options,
     * the in-memory buffer, then whatever getResourceBuffer finds. Only the last path clears the
     * raw buffer after a successful decode.
     */
    public synchronized Bitmap getImage() {
    	lastUsage = ReactorController.currentTimeMillis();
    	usageCounter++;
    	
        if (resourceRecordStore != null) {
        	resourceRecordStore.incUsage();
        }
        if (loadedImage != null) {
			return loadedImage;
        }
    	if (isJarResource()) {
    		try {
                // Explicit jar images are decoded from the packaged assets. A failure
                // leaves loadedImage null and is not cached.
                InputStream is = openAsset(getJarResource(resourceId));
                if (is != null) {
                    try {
                        loadedImage = BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }
    		}
    		catch(Throwable t) {
    			Console.println("Could not load image " + resourceId, t);
    		}
	    	return loadedImage;
    	}
    	// The in-memory buffer is tried first, so a received buffer is decoded before any other
    	// source.
    	if (resourceBuffer != null) {
    		loadImage(resourceBuffer);
        	if (loadedImage != null) {
    			return loadedImage;
        	}
    	}
    	
		// getResourceBuffer also stamps usage and increments usageCounter, so a call that reaches
		// this point counts twice.
		loadImage(getResourceBuffer());
        if (loadedImage != null) {
        	clearBuffer();
        }
		return loadedImage;
	}

    /**
     * Same caching pattern as getImage: a decoded theme is returned directly, otherwise the bytes
     * are parsed once and the raw buffer is released.
     */
    public synchronized StyleClass getTheme() {
    	lastUsage = ReactorController.currentTimeMillis();
    	usageCounter++;
    	
        if (resourceRecordStore != null) {
        	resourceRecordStore.incUsage();
        }
		if (themeClass != null) {
			return themeClass;
		}
				
    	loadTheme(getResourceBuffer());
        if (themeClass != null) {
        	clearBuffer();
        }
		return themeClass;
	}

    /**
     * Only RuntimeException is caught; on failure themeClass keeps its previous value, which is
     * null when called from getTheme.
     */
    private void loadTheme(byte[] resourceBuffer) {
    	if (resourceBuffer == null) return;
		try {
			themeClass = new StyleClass(getResourceId(), new DataInputWrapper(new DataInputStream(
					new ByteArrayInputStream(resourceBuffer))));
			Console.println("Theme loaded " + themeClass.getObjectId());
		}
		catch(RuntimeException re) {
			Console.println("Could not load class",re);
		}
	}

	/**
	 * Decodes at density 160 with inScaled off, so the bitmap keeps its source pixel size, and
	 * then tags it as 160 dpi. A null decode result fails at setDensity and is handled by the
	 * catch, leaving loadedImage null.
	 */
	private void loadImage(byte[] resourceBuffer) {
    	if (resourceBuffer == null || resourceBuffer.length == 0) {
    		return;
    	}
    	// Cleared before decoding so that a failed decode never leaves an older bitmap in place.
    	loadedImage = null;
        try {
        	final BitmapFactory.Options options = new BitmapFactory.Options();
        	options.inScaled = false;
        	options.inDensity = 160;
        	
            loadedImage = BitmapFactory.decodeByteArray(resourceBuffer, 0, resourceBuffer.length, options);
            loadedImage.setDensity(160);
            Console.println("Image loaded w=" + loadedImage.getWidth() + ", h=" + loadedImage.getHeight() + " " + this);
        } catch (Throwable t) {
        	Console.println("Could not load image",t);
        }
	}
	
	/**
	 * Estimates memory use: buffer length, plus the store's buffer when it is a different array,
	 * plus 4 bytes per bitmap pixel; for example, a 100x50 image adds 20000.
	 */
	public int getDataCount() {
		int dc = 0;
		if (resourceBuffer != null) {
			dc += resourceBuffer.length;
		}
        byte[] resourceStorageBuffer = null;
        if (resourceRecordStore != null) {
			resourceStorageBuffer = resourceRecordStore.getBuffer(false);
        }
		// Reference comparison stops the same array from being counted twice.
		if (resourceStorageBuffer != null && resourceStorageBuffer != resourceBuffer) {
			dc += resourceStorageBuffer.length;
		}
		if (loadedImage != null) {
			dc += loadedImage.getWidth() * loadedImage.getHeight() * 4;
		}
		return dc;
	}

	public static boolean isSectionResource(String resourceId) {
		return Script.isMacro(resourceId, RESOURCE_MACRO_SECTION)
				|| Script.isMacro(resourceId, RESOURCE_MACRO_COMPILED_SECTION);
	}

	public String getResourceLocator() {
		if (resourceRecordStore != null) {
			return resourceRecordStore.getResourceLocator();
		}
		return null;
	}
	
	public boolean useDirectFilesystem() {
		if (resourceRecordStore != null) {
			return resourceRecordStore.useDirectFilesystem(null);
		}
		return false;
	}
	
	public boolean isUsingFileSystem() {
		if (resourceRecordStore != null) {
			return resourceRecordStore.isUsingFileSystem();
		}
		return false;
	}

	/**
	 * Drops the raw data and the decoded image and theme; loadedDrawable is left as it is.
	 */
	public void releaseResource() {
		clearBuffer();
		loadedImage = null;
		themeClass = null;
	}

	public int getUsageCount() {
		return usageCounter;
	}

	public long getLastUsageTime() {
		return lastUsage;
	}

	public long getLoadTime() {
		return loadTime;
	}

	public void incPreloadReferenceCount() {
		preloadReferenceCount++;
	}

	/**
	 * There is no floor, so unmatched calls drive the count below zero.
	 */
	public void decPreloadReferenceCount() {
		preloadReferenceCount--;
	}
	
	public int getPreloadReferenceCount() {
		return preloadReferenceCount;
	}

	public boolean isImage() {
		return loadedImage != null;
	}

	public boolean existsInCache() {
		if (resourceRecordStore == null) {
			return false;
		}

		return resourceRecordStore.existsInCache(resourceId);
	}
	
	/**
	 * The local reference keeps the bytes alive even when clearBufferedData releases the buffers
	 * before parsing. The first packet is read, cast to SectionPacket and given an
	 * autoupdate=false property. Any Exception, including a failed cast, deletes the persisted
	 * copy; other Throwables are ignored and null is returned.
	 */
	public SectionPacket getSectionPacket(boolean clearBufferedData) {
        byte[] recordBytes = getResourceBuffer();
        if (recordBytes == null) {
        	return null;
        }
		if (clearBufferedData) {
			clearBuffer();
		}
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(recordBytes);
	    	SectionPacket sectionPacket = (SectionPacket)ReactorPacket.readParsePacket(bais);
	    	sectionPacket.addSectionPacket(new PropertyPacket("autoupdate", false));
			return sectionPacket;
		} catch (Exception e) {
			Console.println("Could not get section packet", e);
			if (resourceRecordStore != null) {
				resourceRecordStore.deleteResource(getResourceId());
			}
		} catch (Throwable t) {}
		return null;
	}

    /* progress from 0 - 1*/
    public double getRelativeProgress() {
		// A pending transfer always reports byte progress, for example 250 of 1000 gives 0.25, and
		// an unknown or zero size gives 0.
		if (isProgressPending) {
			if (resourceSize <= 0) {
				return 0;
			}
			return resourceProgress / ((double)resourceSize);
		}
		else if (notModified) {
			return 1;
		}
		else if (resourceSize <= 0) {
			return 0;
		}
		return resourceProgress / ((double)resourceSize);
	}

	/**
	 * Only progress is reset; the requested offset and the buffer stay, so getRequestedDataOffset
	 * still returns an earlier request such as 8192.
	 */
	public void resetOffset() {
		Console.println("resetting offset from: " + resourceProgress + ", now: " + 0);
	    resourceProgress = 0;
	}
}
