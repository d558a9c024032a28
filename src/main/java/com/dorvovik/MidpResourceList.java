package com.dorvovik;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The resources the controller holds in memory, by resource id. The bytes and images they keep
 * are limited to the cache size: when loading pushes the total over it, the least recently used
 * resources are unloaded first. Resources preloaded by a section, and resources still being
 * received, are never unloaded here.
 */
public class MidpResourceList {
	public static final int DEFAULT_CACHE_SIZE = 8 * 1024 * 1024;

	private final ReactorController reactorController;
	private final HashMap<String, MidpResource> resources = new HashMap<String, MidpResource>();
	private int cacheSize = DEFAULT_CACHE_SIZE;

	public MidpResourceList(ReactorController reactorController) {
		this.reactorController = reactorController;
	}

	public synchronized MidpResource getResource(String resourceId) {
		return resources.get(resourceId);
	}

	public synchronized void addResource(MidpResource resource) {
		resources.put(resource.getResourceId(), resource);
	}

	/**
	 * Drops the resource from memory. With notifySections the sections detach it from their
	 * content objects, so it is loaded anew on next use; otherwise the objects keep the unloaded
	 * resource, which reads its data back from the store. Returns null when the id is not loaded.
	 */
	public MidpResource unloadResource(String resourceId, boolean notifySections) {
		MidpResource resource;
		synchronized (this) {
			resource = resources.remove(resourceId);
		}
		if (resource == null) {
			return null;
		}
		resource.releaseResource();
		if (notifySections) {
			reactorController.resourceUnloaded(resource);
		}
		return resource;
	}

	/**
	 * Unloads the resource used longest ago among those that hold data and may be freed; returns
	 * false when there is none.
	 */
	public boolean freeLeastUsedResource() {
		MidpResource leastUsed = null;
		synchronized (this) {
			for (MidpResource resource : resources.values()) {
				if (!isFreeable(resource) || resource.getDataCount() == 0) {
					continue;
				}
				if (leastUsed == null || resource.getLastUsageTime() < leastUsed.getLastUsageTime()) {
					leastUsed = resource;
				}
			}
		}
		if (leastUsed == null) {
			return false;
		}
		Console.println("Freeing least used resource " + leastUsed.getResourceId());
		unloadResource(leastUsed.getResourceId(), true);
		return true;
	}

	private boolean isFreeable(MidpResource resource) {
		return resource.getPreloadReferenceCount() <= 0 && !resource.isProgressPending;
	}

	public synchronized int getDataCount() {
		int count = 0;
		for (MidpResource resource : resources.values()) {
			count += resource.getDataCount();
		}
		return count;
	}

	/**
	 * The limit is in bytes; resources over it are freed at once.
	 */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
		checkCacheSize();
	}

	public void checkCacheSize() {
		while (getDataCount() > cacheSize && freeLeastUsedResource()) {
		}
	}

	/**
	 * Unloads every resource that may be freed.
	 */
	public void cleanResources() {
		for (MidpResource resource : getResources()) {
			if (isFreeable(resource)) {
				unloadResource(resource.getResourceId(), true);
			}
		}
	}

	/**
	 * Unloads all resources, preloaded ones too.
	 */
	public void clearResources() {
		for (MidpResource resource : getResources()) {
			unloadResource(resource.getResourceId(), true);
		}
	}

	private synchronized ArrayList<MidpResource> getResources() {
		return new ArrayList<MidpResource>(resources.values());
	}
}
