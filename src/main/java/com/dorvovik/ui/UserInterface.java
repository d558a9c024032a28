package com.dorvovik.ui;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;

/**
 * A screen that shows one content object of a section. The engine reaches every screen through
 * this interface, whichever UI library built it.
 */
public interface UserInterface {

	/** uiAction code: the section gives way to another view, so the screen drops its dialog. */
	int ACTION_HIDE = 1;
	/** uiAction code: redraw the screen as it is. */
	int ACTION_REPAINT = 3;
	/** uiAction code: re-read styles and object data into the existing views. */
	int ACTION_REVALIDATE = 4;

	ReactorSection getSection();

	ContentObject getObject();

	/**
	 * Runs a target on behalf of this screen: screen-local macros first, then the section.
	 */
	void invokeTarget(String target);

	/**
	 * Performs one of the ACTION_ codes; callers may be on any thread.
	 */
	void uiAction(int action);

	/**
	 * Calls a public method of the screen named by a call text such as "isSelectionEnabled()" or
	 * "validateAnswer(false)" and returns its result as a string, or null when there is none.
	 */
	String invokeMethod(String methodCall);
}
