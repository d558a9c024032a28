package com.dorvovik.content;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.survey.ExpressionEvaluator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * The quiz engine behind the section macros quiznext, quizprevious, quizjump, quizanswer,
 * quizsave, quizupload and quizreset. A survey is a list of items, each an item id (the question
 * id its answer is stored under) and the id of the content object shown for it; object ids are
 * usually the survey's id, a dot and the item id. An item may itself be a SurveyObject: going
 * past the end of such a sub-survey, or back before its start, continues in its parent.
 *
 * The survey walks forward through its items. invocationHistory holds the ids of the items left
 * behind, most recent last, so going back retraces the path actually taken; the current item is
 * not in it.
 *
 * Record after the object id: the id of the section the answers are sent to, a short item count
 * and per item its item id and object id, then properties.
 *
 * The answer packet (getSurveyAnswerPacket) is a form answer (type 37) with the answer section
 * and the survey's object id; its first sub-answer is a text answer "ClientStartTime" holding
 * surveyStartTime (as FormFileStore does for saved forms), the time stamp a stored copy is filed
 * under and that the server's answerreceipt names, followed by the answers in the order they
 * were given.
 */
public class SurveyObject extends ContentObject {

	private static final String ANSWER_ID_START_TIME = "ClientStartTime";

	public static class SurveyItem {

		public String itemId;

		public String objId;

		public SurveyItem(String itemId, String objId) {
			this.itemId = itemId;
			this.objId = objId;
		}
	}

	public String sectionId;

	public SurveyItem[] surveyItems;

	/**
	 * The survey this one is an item of, set when the parent moves onto it.
	 */
	public SurveyObject parentSurvey;

	public Vector<String> invocationHistory = new Vector<String>();

	public long surveyStartTime;

	private int currentIndex = -1;

	private ReactorSection reactorSection;

	/**
	 * Answers by item id, in the order they were given.
	 */
	private LinkedHashMap<String, AnswerPacket> answers = new LinkedHashMap<String, AnswerPacket>();

	public SurveyObject(DataInputWrapper dataIn) {
		super(dataIn);
		sectionId = dataIn.readUTF();
		surveyItems = new SurveyItem[dataIn.readShort()];
		for (int i = 0; i < surveyItems.length; i++) {
			String itemId = dataIn.readUTF();
			surveyItems[i] = new SurveyItem(itemId, dataIn.readUTF());
		}
		readPropertiesSafe(dataIn);
	}

	@Override
	public void writeObjectToStream(DataOutputStream out) throws IOException {
		super.writeObjectToStream(out);
		out.writeUTF(sectionId);
		out.writeShort(surveyItems.length);
		for (int i = 0; i < surveyItems.length; i++) {
			out.writeUTF(surveyItems[i].itemId);
			out.writeUTF(surveyItems[i].objId);
		}
		writeProperties(out);
	}

	@Override
	public int getObjectType() {
		return 35;
	}

	/**
	 * The part of an object id before its last dot, the id of the survey the object belongs to;
	 * "" when there is no dot.
	 */
	public static String getPreFixItemId(String objectId) {
		int dot = objectId.lastIndexOf('.');
		return dot < 0 ? "" : objectId.substring(0, dot);
	}

	/**
	 * The part of an object id after its last dot, the item id within its survey; the whole id
	 * when there is no dot.
	 */
	public static String getShortItemId(String objectId) {
		return objectId.substring(objectId.lastIndexOf('.') + 1);
	}

	public SurveyObject getRootSurveyObject() {
		SurveyObject root = this;
		while (root.parentSurvey != null) {
			root = root.parentSurvey;
		}
		return root;
	}

	/**
	 * Starts the survey at its first item, with an empty history; a survey without answers gets
	 * a new start time. Returns the object id to show, or null for a survey without items.
	 */
	public String getFirstObjectId(ReactorSection section) {
		reactorSection = section;
		invocationHistory.clear();
		if (answers.isEmpty()) {
			surveyStartTime = ReactorController.currentTimeMillis();
		}
		if (surveyItems.length == 0) {
			currentIndex = -1;
			return null;
		}
		return moveTo(0);
	}

	/**
	 * Moves to the next item and returns its object id. Past the last item a sub-survey hands
	 * over to its parent; a top-level survey stays where it is and returns null.
	 */
	public String getNextObjectId() {
		if (currentIndex + 1 < surveyItems.length) {
			if (currentIndex >= 0) {
				invocationHistory.addElement(surveyItems[currentIndex].itemId);
			}
			return moveTo(currentIndex + 1);
		}
		if (parentSurvey == null) {
			return null;
		}
		// The last item stays in the history, so coming back into the sub-survey resumes there.
		if (currentIndex >= 0) {
			invocationHistory.addElement(surveyItems[currentIndex].itemId);
		}
		currentIndex = -1;
		return parentSurvey.getNextObjectId();
	}

	/**
	 * Moves back to the item left last and returns its object id. With no history a sub-survey
	 * hands over to its parent; a top-level survey returns null.
	 */
	public String getPreviousObjectId() {
		if (invocationHistory.isEmpty()) {
			if (parentSurvey == null) {
				return null;
			}
			currentIndex = -1;
			return parentSurvey.getPreviousObjectId();
		}
		String itemId = invocationHistory.remove(invocationHistory.size() - 1);
		return moveTo(indexOfItem(itemId));
	}

	/**
	 * Moves to the item with the given item or object id and returns its object id, or null when
	 * the survey has no such item. Jumping back retraces the history to the target; with reset the
	 * answers of the items given after it, the current one included, are cleared. Jumping forward
	 * leaves the current item in the history; with reset the answers of the items jumped over are
	 * cleared.
	 */
	public String jumpToItemId(String id, boolean reset) {
		int target = indexOfItem(id);
		if (target < 0) {
			Console.println("quizjump: no survey item " + id + " in " + objectId);
			return null;
		}
		int backPosition = invocationHistory.lastIndexOf(surveyItems[target].itemId);
		if (target <= currentIndex && backPosition >= 0) {
			if (reset) {
				for (int i = backPosition + 1; i < invocationHistory.size(); i++) {
					resetAnswer(invocationHistory.elementAt(i));
				}
				resetAnswer(surveyItems[currentIndex].itemId);
			}
			invocationHistory.setSize(backPosition);
		} else {
			if (reset) {
				for (int i = currentIndex + 1; i < target; i++) {
					resetAnswer(surveyItems[i].itemId);
				}
			}
			if (currentIndex >= 0) {
				invocationHistory.addElement(surveyItems[currentIndex].itemId);
			}
		}
		return moveTo(target);
	}

	public void removeLastInvocationHistoryItem() {
		if (!invocationHistory.isEmpty()) {
			invocationHistory.removeElementAt(invocationHistory.size() - 1);
		}
	}

	public String getCurrentItemId() {
		return currentIndex < 0 ? null : surveyItems[currentIndex].itemId;
	}

	public String getCurrentObjectId() {
		return currentIndex < 0 ? null : surveyItems[currentIndex].objId;
	}

	/**
	 * The current item when it is a sub-survey, else null.
	 */
	public SurveyObject getCurrentItemSubSurvey() {
		if (currentIndex < 0 || reactorSection == null) {
			return null;
		}
		ContentObject item = reactorSection.getObject(surveyItems[currentIndex].objId);
		return item instanceof SurveyObject ? (SurveyObject) item : null;
	}

	/**
	 * True when the item with the first id comes before the item with the second, or is the same
	 * item, in the survey's order; ids the survey does not hold count as in order.
	 */
	public boolean isItemPreviousTo(String firstId, String secondId) {
		int first = indexOfItem(firstId);
		int second = indexOfItem(secondId);
		if (first < 0 || second < 0) {
			return true;
		}
		return first <= second;
	}

	/**
	 * Records an answer. The item is found by the question id or the object id; the answer is
	 * kept under the item id, or the question id when no item matches.
	 */
	public void questionAnswered(String objId, String questionId, AnswerPacket answer) {
		if (answer == null) {
			return;
		}
		int index = indexOfItem(questionId);
		if (index < 0) {
			index = indexOfItem(objId);
		}
		String key = index < 0 ? questionId : surveyItems[index].itemId;
		// Re-answering moves the answer to the end, so the packet keeps the order of giving.
		answers.remove(key);
		answers.put(key, answer);
		Console.println("quiz answer " + objectId + "/" + key + ": " + answer);
	}

	/**
	 * The answer of an item, looked up by item id, object id or question id; null if it has
	 * none.
	 */
	public AnswerPacket getAnswer(String id) {
		String key = getAnswerKey(id);
		return key == null ? null : answers.get(key);
	}

	/**
	 * Clears the answer of an item, and the last answer its choice question remembers.
	 */
	public void resetAnswer(String id) {
		String key = getAnswerKey(id);
		if (key != null) {
			answers.remove(key);
		}
		int index = indexOfItem(id);
		if (index >= 0 && reactorSection != null) {
			reactorSection.resetLastAnswer(this, surveyItems[index].objId);
		}
	}

	/**
	 * Clears all answers, the history and the position, here and in the sub-surveys, and gives
	 * the survey a new start time.
	 */
	public void resetSurvey(ReactorSection section) {
		reactorSection = section;
		answers.clear();
		invocationHistory.clear();
		currentIndex = -1;
		surveyStartTime = ReactorController.currentTimeMillis();
		section.resetLastAnswers(this);
		for (int i = 0; i < surveyItems.length; i++) {
			ContentObject item = section.getObject(surveyItems[i].objId);
			if (item instanceof SurveyObject && item != this) {
				((SurveyObject) item).resetSurvey(section);
			}
		}
	}

	public AnswerPacket getSurveyAnswerPacket() {
		ReactorPacket[] packets = new ReactorPacket[answers.size() + 1];
		packets[0] = new AnswerPacket(sectionId, ANSWER_ID_START_TIME, String.valueOf(surveyStartTime));
		int i = 1;
		for (AnswerPacket answer : answers.values()) {
			packets[i++] = answer;
		}
		return new AnswerPacket(sectionId, objectId, packets);
	}

	/**
	 * The answer of an item as text for the quizans variable: the labels of the chosen items of a
	 * choice question, the date of a date answer, else the answer's own text; "" when unanswered.
	 */
	public String getAnswerString(String id, ReactorSection section) {
		AnswerPacket answer = getAnswer(id);
		if (answer == null) {
			return "";
		}
		int index = indexOfItem(id);
		ContentObject question = null;
		if (section != null) {
			question = section.getObject(index < 0 ? id : surveyItems[index].objId);
		}
		switch (answer.getType()) {
		case 10:
			if (question instanceof ChoiceInput) {
				String label = ((ChoiceInput) question).getItemLabel(answer.answerNumber);
				if (label != null) {
					return label;
				}
			}
			break;
		case 45:
			if (question instanceof MultiChoiceInput) {
				StringBuilder labels = new StringBuilder();
				int[] selected = answer.getSelectedAnswers();
				for (int i = 0; i < selected.length; i++) {
					if (labels.length() > 0) {
						labels.append(", ");
					}
					String label = ((MultiChoiceInput) question).getLabelForItemWithId(selected[i]);
					labels.append(label != null ? label : String.valueOf(selected[i]));
				}
				return labels.toString();
			}
			break;
		case 38:
			return DateInput.dateToString(answer.dateAnswer);
		}
		return answer.asString();
	}

	/**
	 * One line "item: answer" per answered item, in the order the answers were given.
	 */
	public String getAnswerSummaryString() {
		StringBuilder summary = new StringBuilder();
		for (String key : answers.keySet()) {
			summary.append(key).append(": ").append(getAnswerString(key, reactorSection)).append('\n');
		}
		return summary.toString();
	}

	/**
	 * Evaluates a condition in the survey language that ExpressionEvaluator reads: terms
	 * "ans,item,operator,value" (compared by ExpressionEvaluator.validateExpression) and
	 * "hasans,item", the words true and false, joined with AND and OR (AND binds first) and
	 * grouped with [ ]. Items are looked up as getAnswer does. A missing or empty condition holds.
	 */
	public boolean evaluateAndOrExpression(String expression) {
		if (expression == null || expression.trim().length() == 0) {
			return true;
		}
		return evaluate(expression.trim());
	}

	private boolean evaluate(String expr) {
		List<String> alternatives = splitTopLevel(expr, "OR");
		if (alternatives.size() > 1) {
			for (String alternative : alternatives) {
				if (evaluate(alternative)) {
					return true;
				}
			}
			return false;
		}
		List<String> conditions = splitTopLevel(expr, "AND");
		if (conditions.size() > 1) {
			for (String condition : conditions) {
				if (!evaluate(condition)) {
					return false;
				}
			}
			return true;
		}
		if (expr.startsWith("[") && expr.endsWith("]")) {
			return evaluate(expr.substring(1, expr.length() - 1).trim());
		}
		return evaluateTerm(expr);
	}

	/**
	 * Splits at the operator word where it stands outside brackets and parentheses; the parts
	 * are trimmed and stripped of the commas that may separate them from the word.
	 */
	private static List<String> splitTopLevel(String expr, String word) {
		List<String> parts = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < expr.length(); i++) {
			char c = expr.charAt(i);
			if (c == '[' || c == '(') {
				depth++;
			} else if (c == ']' || c == ')') {
				depth--;
			} else if (depth == 0 && expr.startsWith(word, i)
					&& (i == 0 || !isWordChar(expr.charAt(i - 1)))
					&& (i + word.length() == expr.length() || !isWordChar(expr.charAt(i + word.length())))) {
				parts.add(trimSeparators(expr.substring(start, i)));
				i += word.length() - 1;
				start = i + 1;
			}
		}
		parts.add(trimSeparators(expr.substring(start)));
		return parts;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private static String trimSeparators(String part) {
		part = part.trim();
		while (part.startsWith(",")) {
			part = part.substring(1).trim();
		}
		while (part.endsWith(",")) {
			part = part.substring(0, part.length() - 1).trim();
		}
		return part;
	}

	private boolean evaluateTerm(String term) {
		term = "(" + term.replace(" ", "") + ")";
		String function = Script.getFirstParameter(term);
		if ("true".equals(function) || "false".equals(function)) {
			return function.equals("true");
		}
		String item = Script.getSecondParameter(term);
		if ("ans".equals(function)) {
			String operator = Script.getParameter(term, 2);
			String value = Script.getParameter(term, 3);
			if (item == null || operator == null || value == null) {
				Console.println("Invalid expression: " + term);
				return false;
			}
			AnswerPacket answer = getAnswer(item);
			return answer != null && ExpressionEvaluator.validateExpression(operator, value, answer);
		}
		if ("hasans".equals(function) && item != null) {
			return getAnswer(item) != null;
		}
		Console.println("Invalid expression: " + term);
		return false;
	}

	/**
	 * The key an item's answer is kept under: the id itself, or the item id of the item with
	 * that item or object id; null when there is no answer.
	 */
	private String getAnswerKey(String id) {
		if (id == null) {
			return null;
		}
		if (answers.containsKey(id)) {
			return id;
		}
		int index = indexOfItem(id);
		if (index >= 0 && answers.containsKey(surveyItems[index].itemId)) {
			return surveyItems[index].itemId;
		}
		return null;
	}

	/**
	 * The position of the item with the given item id or, failing that, object id; -1 if none.
	 */
	private int indexOfItem(String id) {
		if (id == null) {
			return -1;
		}
		for (int i = 0; i < surveyItems.length; i++) {
			if (surveyItems[i].itemId.equals(id)) {
				return i;
			}
		}
		for (int i = 0; i < surveyItems.length; i++) {
			if (surveyItems[i].objId.equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Makes the item at index current and returns its object id; a sub-survey item learns that
	 * this survey is its parent.
	 */
	private String moveTo(int index) {
		currentIndex = index;
		if (index < 0) {
			return null;
		}
		if (reactorSection != null) {
			ContentObject item = reactorSection.getObject(surveyItems[index].objId);
			if (item instanceof SurveyObject && item != this) {
				((SurveyObject) item).parentSurvey = this;
			}
		}
		return surveyItems[index].objId;
	}
}
