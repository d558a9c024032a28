package com.dorvovik.ui;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;

/**
 * Builds screens for content objects. ReactorUIController asks the registered factories in turn
 * and falls back to AndroidUIFactory.
 */
public interface UIFactory {

	/**
	 * Returns the screen for the object, or null when this factory does not handle it.
	 */
	UserInterface createUserInterface(DisplayableObject object, ReactorSection section);
}
