package com.dorvovik.ui.controller;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvovik.FormFileStore;
import com.dorvovik.MidpResource;
import com.dorvovik.Script;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.ImageItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.ReactorButton;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.view.FixedSpinner;
import com.dorvovik.ui.view.ReactorTextView;
import com.dorvovik.ui.view.Re4ctorImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A form: its items one under the other in a scroll view. String items show their text, image
 * items their image, text inputs a text field and choice inputs a drop-down; an item with a
 * default command runs its target when tapped, as a button when it has the button appearance.
 * The answer holds one packet per input, under the form's id.
 */
public class FormViewController extends Re4ctorViewController implements InputViewController {

	/**
	 * Id that a saved form carries, set by the section's "initformid" macro and cleared by
	 * "clearformid"; 0 when no save is in progress.
	 */
	public static long formSaveId = 0;

	/** The form's item objects and the views that show them, in form order. */
	protected LinkedHashMap<ContentObject, View> itemViews = new LinkedHashMap<ContentObject, View>();
	private AnswerPacket initialAnswer;

	public Form getForm() {
		return (Form) contentObject;
	}

	@Override
	public View createContentView() {
		ScrollView scroll = new ScrollView(getContext());
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		if (hasInlineTitle()) {
			layout.addView(createInlineTitleView());
		}
		itemViews.clear();
		for (FormItem item : getForm().formItems) {
			ContentObject object = getSection().getObject(item.getItemObjectId());
			if (item.isExcluded || object == null) {
				continue;
			}
			if (item.itemLabel.length() > 0) {
				TextView label = new ReactorTextView(getContext());
				label.setText(getCompiledText(item.itemLabel));
				layout.addView(label);
			}
			View view = createItemView(item, object);
			layout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			itemViews.put(object, view);
		}
		scroll.addView(layout);
		return scroll;
	}

	private View createItemView(FormItem item, ContentObject object) {
		View view;
		if (object instanceof TextInput) {
			TextInput input = (TextInput) object;
			EditText edit = new EditText(getContext());
			edit.setText(getCompiledText(input.initialText));
			AnswerPacket initial = getInitialAnswer(input);
			if (initial != null) {
				edit.setText(initial.getType() == 11 ? Integer.toString(initial.answerNumber) : initial.inputAnswer);
			}
			TextInputController.setConstraints(edit, input);
			view = edit;
		} else if (object instanceof ChoiceInput) {
			ChoiceInput choice = (ChoiceInput) object;
			ArrayList<CharSequence> labels = new ArrayList<CharSequence>();
			for (int i = 0; i < choice.choiceItems.length; i++) {
				labels.add(getCompiledText(choice.getItemLabel(choice.choiceItems[i].objectId)));
			}
			FixedSpinner spinner = new FixedSpinner(getContext());
			spinner.setAdapter(new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
			AnswerPacket initial = getInitialAnswer(choice);
			int selected = (initial != null) ? choice.indexOfItemWithId(initial.answerNumber) : choice.getInitiallySelectedIndex();
			if (selected >= 0) {
				spinner.setSelection(selected);
			}
			view = spinner;
		} else if (object instanceof ImageItem) {
			Re4ctorImageView image = new Re4ctorImageView(getContext());
			image.loadImage(((ImageItem) object).itemImage, getSection());
			view = image;
		} else if (item.isButton()) {
			ReactorButton button = new ReactorButton(getContext());
			button.setText(getItemText(object));
			view = button;
		} else {
			TextView text = new ReactorTextView(getContext());
			text.setText(getItemText(object));
			text.setMovementMethod(LinkMovementMethod.getInstance());
			view = text;
		}

		final String target = item.getDefaultCommandTarget();
		if (target != null && !(object instanceof TextInput) && !(object instanceof ChoiceInput)) {
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					invokeTarget(target);
				}
			});
		}
		return view;
	}

	@Override
	public boolean currentScreenSupportsInlineTitle() {
		return true;
	}

	private CharSequence getItemText(ContentObject object) {
		return (object instanceof StringItem) ? getCompiledText(((StringItem) object).itemText) : "";
	}

	private AnswerPacket getInitialAnswer(ContentObject input) {
		return (initialAnswer == null) ? null : initialAnswer.getAnswerPacketWithObjectId(getAnswerId(input));
	}

	/**
	 * The id an input's answer carries inside the form answer.
	 */
	protected String getAnswerId(ContentObject input) {
		return input.getObjectId();
	}

	/**
	 * Applies the text styles and takes the texts of string items again from the section, where
	 * they may have been replaced (as the console does with its text).
	 */
	@Override
	public void revalidate() {
		super.revalidate();
		String cl = getStyleClass();
		TextProperties txtProps = getSection().getStyleFont("txt-font", cl, new TextProperties());
		txtProps.setTextColor(getSection().getStyleColor("txt-clr", cl, Color.BLACK));
		for (ContentObject object : itemViews.keySet()) {
			View view = itemViews.get(object);
			if (view instanceof TextView && !(view instanceof EditText)) {
				txtProps.setOnTextView((TextView) view);
				ContentObject current = getSection().getObject(object.getObjectId());
				((TextView) view).setText(getItemText(current != null ? current : object));
			}
		}
	}

	@Override
	public void resourceLoaded(MidpResource resource) {
		super.resourceLoaded(resource);
		for (ContentObject object : itemViews.keySet()) {
			if (object instanceof ImageItem && ((ImageItem) object).itemImage.equals(resource.getResourceId())) {
				((Re4ctorImageView) itemViews.get(object)).loadImage(((ImageItem) object).itemImage, getSection());
			}
		}
	}

	// -- answer

	@Override
	public void invokeTarget(String target) {
		if (Script.isMacro(target, "answer")) {
			if (validateAnswer(true)) {
				getSection().getReactorController().sendPacket(getAnswerPacket());
			}
		} else if (Script.isMacro(target, "saveform")) {
			long clientStart = System.currentTimeMillis();
			AnswerPacket answerPacket = getAnswerPacket();
			ReactorPacket[] packets;
			// The save id goes into the saved form only while a save is in progress.
			if (formSaveId > 0) {
				packets = new ReactorPacket[] {
						new AnswerPacket(getSection().getId(), "ClientStartTime", Long.toString(clientStart)),
						new AnswerPacket(getSection().getId(), "FormSaveId", Long.toString(formSaveId)),
						answerPacket };
			} else {
				packets = new ReactorPacket[] {
						new AnswerPacket(getSection().getId(), "ClientStartTime", Long.toString(clientStart)),
						answerPacket };
			}
			FormFileStore.saveForm(new AnswerPacket(getSection().getId(), answerPacket.answerId, packets), clientStart);
		} else {
			super.invokeTarget(target);
		}
	}

	public AnswerPacket getAnswerPacket() {
		return getAnswerPacket(getSection().getId());
	}

	public AnswerPacket getAnswerPacket(String sectionId) {
		ArrayList<AnswerPacket> answers = getItemAnswers(sectionId);
		return new AnswerPacket(sectionId, contentObject.getObjectId(), answers.toArray(new ReactorPacket[answers.size()]));
	}

	/**
	 * One answer per input on screen: the text of a text field (the number of a number input,
	 * 0 when it does not parse) and the chosen item of a drop-down.
	 */
	protected ArrayList<AnswerPacket> getItemAnswers(String sectionId) {
		ArrayList<AnswerPacket> answers = new ArrayList<AnswerPacket>();
		for (ContentObject object : itemViews.keySet()) {
			View view = itemViews.get(object);
			AnswerPacket answer = null;
			if (object instanceof TextInput) {
				TextInput input = (TextInput) object;
				String text = ((EditText) view).getText().toString();
				if (input.getObjectType() == 7) {
					int number = 0;
					try {
						number = Integer.parseInt(text);
					} catch (NumberFormatException ignore) {}
					answer = input.getAnswer(sectionId, number);
				} else {
					answer = input.getTextAnswer(sectionId, text);
				}
			} else if (object instanceof ChoiceInput) {
				ChoiceInput choice = (ChoiceInput) object;
				int position = ((FixedSpinner) view).getSelectedItemPosition();
				if (position >= 0) {
					answer = choice.getAnswer(sectionId, choice.choiceItems[position].getNumericId());
				}
			}
			if (answer != null) {
				answer.answerId = getAnswerId(object);
				answers.add(answer);
			}
		}
		return answers;
	}

	public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
		initialAnswer = packet;
	}

	/**
	 * Each text field must pass the text input checks: e-mail form, "min_len" and the number
	 * range. The first field that fails is explained when tellReason is set.
	 */
	public boolean validateAnswer(boolean tellReason) {
		for (ContentObject object : itemViews.keySet()) {
			if (object instanceof TextInput) {
				String text = ((EditText) itemViews.get(object)).getText().toString();
				if (!TextInputController.validateAnswer(getSection(), (TextInput) object, text, getStyleClass(), tellReason, getContext())) {
					return false;
				}
			}
		}
		return true;
	}
}
