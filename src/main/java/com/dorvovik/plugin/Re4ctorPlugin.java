package com.dorvovik.plugin;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.ui.UserInterface;

import java.util.Map;

/**
 * Base of the application's plugins. Re4ctorApplication.registerPlugin registers a plugin with
 * the controller, whose hook manager then hands it every hook, and calls initPlugin. A plugin
 * that wants section targets registers itself as a section listener in initPlugin. Every method
 * does nothing by default, so a plugin overrides only what it uses.
 */
public abstract class Re4ctorPlugin implements SectionListener {

	public void initPlugin(Re4ctorApplication application) {
	}

	/**
	 * Called when the controller shuts down.
	 */
	public void destroyPlugin() {
	}

	/**
	 * Receives every hook thrown through the hook manager; a plugin answers by putting values
	 * into args.
	 */
	public void handleHook(String hook, Map<String, Object> args) {
	}

	public boolean invokeTarget(ReactorSection section, UserInterface ui, String target) {
		return false;
	}

	public void settingSectionProperty(ReactorSection section, String property, String value) {
	}

	public String getTextVariable(String variable, ReactorSection section) {
		return null;
	}
}
