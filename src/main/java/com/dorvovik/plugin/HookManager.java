package com.dorvovik.plugin;

import com.dorvovik.Console;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands named hooks to the registered plugins, in the order they were registered. A hook carries
 * its arguments in a map that every plugin sees in turn, so a plugin answers a hook by putting
 * values into the map for the thrower (and later plugins) to read.
 */
public class HookManager {
	private final List<Re4ctorPlugin> plugins = new CopyOnWriteArrayList<Re4ctorPlugin>();

	public void addPlugin(Re4ctorPlugin plugin) {
		plugins.add(plugin);
	}

	public List<Re4ctorPlugin> getPlugins() {
		return plugins;
	}

	/**
	 * A plugin that fails on a hook is logged and the remaining plugins still get it.
	 */
	public void throwHook(String hook, Map<String, Object> args) {
		for (Re4ctorPlugin plugin : plugins) {
			try {
				plugin.handleHook(hook, args);
			} catch (Throwable t) {
				Console.println("Plugin " + plugin.getClass().getName() + " could not handle hook " + hook, t);
			}
		}
	}
}
