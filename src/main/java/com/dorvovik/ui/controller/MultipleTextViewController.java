package com.dorvovik.ui.controller;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvovik.content.ContentObject;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A survey question made of several text fields in one form. Its answer has the shape the survey
 * reads for such questions: each field under its id without the survey prefix, then a "type"
 * packet, "multiple_numeric" when every field is a number input and "multiple_text" otherwise.
 */
public class MultipleTextViewController extends FormViewController {

	/**
	 * The id after the first dot, as in "survey.q1_a" giving "q1_a".
	 */
	@Override
	protected String getAnswerId(ContentObject input) {
		return input.getObjectId().substring(input.getObjectId().indexOf(".") + 1).trim();
	}

	@Override
	public AnswerPacket getAnswerPacket(String sectionId) {
		ArrayList<AnswerPacket> answers = getItemAnswers(sectionId);
		boolean numeric = !answers.isEmpty();
		for (ContentObject object : itemViews.keySet()) {
			if (object instanceof TextInput && ((TextInput) object).getObjectType() != 7) {
				numeric = false;
			}
		}
		answers.add(new AnswerPacket(sectionId, "type", numeric ? "multiple_numeric" : "multiple_text"));
		return new AnswerPacket(sectionId, contentObject.getObjectId(), answers.toArray(new ReactorPacket[answers.size()]));
	}

	/**
	 * Every field must be filled unless the field is "optional"; with "optional_response" on the
	 * form, empty fields are allowed. Then the text input checks of each field apply.
	 */
	@Override
	public boolean validateAnswer(boolean tellReason) {
		boolean optionalResponse = contentObject.getBooleanProperty("optional_response", false);
		for (ContentObject object : itemViews.keySet()) {
			if (object instanceof TextInput && !optionalResponse && !object.getBooleanProperty("optional", false)
					&& ((EditText) itemViews.get(object)).getText().toString().trim().length() == 0) {
				if (tellReason) {
					String cl = getStyleClass();
					String txt = getSection().getStyleString("sayui-toolbar-fill-in-all-required-fields-txt", cl, "Please fill in all required fields");
					Toast toast = Toast.makeText(getContext(), getCompiledText(txt), Toast.LENGTH_SHORT);
					toast.setGravity(getSection().getStyleGravity("toast-orientation", cl, Gravity.BOTTOM), 0, 0);
					toast.show();
				}
				return false;
			}
		}
		return super.validateAnswer(tellReason);
	}

	/**
	 * Hides each field whose "if" or "condition" does not hold. The "checkAlternativeVisibility"
	 * hook may answer through "eval"; a survey object evaluates the "if" itself.
	 */
	public void checkAlternativeVisibility(Object surveyObject) {
		for (FormItem formItem : getForm().formItems) {
			ContentObject object = getSection().getObject(formItem.getItemObjectId());
			String ifExpression = object.getProperty("if");
			String conditionExpression = object.getProperty("condition");
			if (ifExpression != null || conditionExpression != null) {
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("view_controller", this);
				args.put("survey_object", surveyObject);
				args.put("if_property", ifExpression);
				args.put("condition_property", conditionExpression);
				getSection().getReactorController().getHookManager().throwHook("checkAlternativeVisibility", args);
				boolean eval = (args.get("eval") instanceof Boolean) && ((Boolean) args.get("eval")).booleanValue();
				if (ifExpression != null && surveyObject instanceof SurveyObject) {
					eval = ((SurveyObject) surveyObject).evaluateAndOrExpression(ifExpression);
				}
				formItem.isExcluded = !eval;
			}
		}
	}
}
