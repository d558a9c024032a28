package com.dorvovik.plugin;

import com.dorvovik.ReactorSection;
import com.dorvovik.ui.UserInterface;

/**
 * Registered with the controller to take part in every section: listeners see targets before the
 * section handles them, see the section properties being set, and may supply the values of text
 * variables.
 */
public interface SectionListener {
	/**
	 * Returns true when the listener has handled the target, which then goes no further.
	 */
	public boolean invokeTarget(ReactorSection section, UserInterface ui, String target);

	public void settingSectionProperty(ReactorSection section, String property, String value);

	/**
	 * Returns the value of a "$" variable, or null when the listener does not know it.
	 */
	public String getTextVariable(String variable, ReactorSection section);
}
