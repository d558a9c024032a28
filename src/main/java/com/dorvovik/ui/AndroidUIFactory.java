package com.dorvovik.ui;

import com.dorvovik.ReactorSection;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DateInput;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.ImageInput;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.content.VideoInput;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.content.XmlObject;
import com.dorvovik.ui.controller.ChoiceInputPickController;
import com.dorvovik.ui.controller.ChoiceInputViewController;
import com.dorvovik.ui.controller.DateTimeInputViewController;
import com.dorvovik.ui.controller.FormViewController;
import com.dorvovik.ui.controller.ImageInputViewController;
import com.dorvovik.ui.controller.MenuViewController;
import com.dorvovik.ui.controller.MultiLineTextInputController;
import com.dorvovik.ui.controller.MultipleTextViewController;
import com.dorvovik.ui.controller.PreviewVideoInputController;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.dorvovik.ui.controller.ScoreBoardViewController;
import com.dorvovik.ui.controller.TextInputController;
import com.dorvovik.ui.controller.VideoInputController;
import com.dorvovik.ui.controller.VideoPlayerController;
import com.dorvovik.ui.controller.WebViewController;
import com.dorvovik.ui.controller.ZoomableImageViewController;
import com.dorvovik.ui.controller.grid.GridChoiceInputViewController;
import com.dorvovik.ui.controller.grid.GridNumericInputViewController;

/**
 * The classic screens, the factory used when no registered factory shows an object. Every
 * displayable object gets a screen: the one for its type, or the plain screen with its title, its
 * text when it is a text box, and its commands.
 */
public class AndroidUIFactory implements UIFactory {

	public UserInterface createUserInterface(DisplayableObject object, ReactorSection section) {
		Re4ctorViewController controller = createController(object, section);
		controller.contentObject = object;
		controller.reactorSection = section;
		return controller;
	}

	private Re4ctorViewController createController(DisplayableObject object, ReactorSection section) {
		// Any object can be a web page; its URL wins over its type.
		if (object.hasProperty("content-web-url")) {
			return new WebViewController();
		}
		if (object instanceof ChoiceInput) {
			if (hasGridRows(object)) {
				return new GridChoiceInputViewController();
			}
			return isPictureGrid(object, section) ? new ChoiceInputPickController(false) : new ChoiceInputViewController(false);
		}
		if (object instanceof MultiChoiceInput) {
			return isPictureGrid(object, section) ? new ChoiceInputPickController(true) : new ChoiceInputViewController(true);
		}
		if (object instanceof TextInput) {
			TextInput input = (TextInput) object;
			if (hasGridRows(input)) {
				return new GridNumericInputViewController();
			}
			// Free text takes several lines; numbers, e-mail, phone, URL and passwords one.
			if (input.getObjectType() == 5 && input.getInputType() == TextInput.MIDP_TEXTFIELD_ANY && !input.isPasswordField()) {
				return new MultiLineTextInputController();
			}
			return new TextInputController();
		}
		if (object instanceof DateInput) {
			return new DateTimeInputViewController();
		}
		if (object instanceof ImageInput) {
			return new ImageInputViewController();
		}
		if (object instanceof VideoInput) {
			// Only the previewing recorder keeps to a maximum duration.
			return object.hasProperty("video_max_duration") ? new PreviewVideoInputController() : new VideoInputController();
		}
		if (object instanceof VideoPlayer) {
			return new VideoPlayerController();
		}
		if (object instanceof XmlObject) {
			return new ZoomableImageViewController();
		}
		if (object instanceof Form) {
			String type = object.getPropertyString("type", "");
			if (type.equals("multiple_text") || type.equals("multiple_numeric")) {
				return new MultipleTextViewController();
			}
			return isScoreBoard((Form) object, section) ? new ScoreBoardViewController() : new FormViewController();
		}
		if (object instanceof Menu) {
			return new MenuViewController();
		}
		return new Re4ctorViewController();
	}

	/** Grid questions list their rows as "gridquestion<N>" properties. */
	private static boolean hasGridRows(ContentObject object) {
		for (String name : object.getPropertyNames()) {
			if (name.startsWith("gridquestion")) {
				return true;
			}
		}
		return false;
	}

	/** The "choice-style" style "grid" shows the choices as a grid of pictures. */
	private static boolean isPictureGrid(DisplayableObject object, ReactorSection section) {
		return section.getStyleString("choice-style", object.getStyle(), "list").equals("grid");
	}

	/** A form whose string items carry user scores is a score board. */
	private static boolean isScoreBoard(Form form, ReactorSection section) {
		for (FormItem item : form.formItems) {
			ContentObject itemObject = section.getObject(item.getItemObjectId());
			if (itemObject instanceof StringItem && itemObject.hasProperty("scoreboard_user_score")) {
				return true;
			}
		}
		return false;
	}
}
