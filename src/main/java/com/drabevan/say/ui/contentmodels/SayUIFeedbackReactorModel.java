/*
 * Backs a feedback screen that pairs a numeric rating with free text for one survey form object.
 * The question text is taken from the first string item among the form's items and passed through
 * the section's text compiler. Validation checks the rating first, then the text length against
 * the object's min_len and max_len properties, and leaves in validationErrorString the message of
 * the last rule it checked. On next, the built answer packet is saved before the controller
 * advances. Saved answers are read back into a map keyed "1" for the rating and "2" for the text,
 * for prefilling.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drabevan.say.ui.interfaces.SayUIFeedbackInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.StringItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.survey.SurveyInstance;
import com.dorvovik.util.HtmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SayUIFeedbackReactorModel extends SayUIReactorModel implements SayUIFeedbackInterface, SayUIReactorInterface {
	/**
	 * Captured once in the constructor and null unless the content object is a Form; both question
	 * text methods iterate it, so they need a Form.
	 */
	FormItem[] formItems;
	String validationErrorString = "";
	
	/**
	 * Filled with keys "1" and "2" by setValuesFromAnswerPacket.
	 */
	Map<String, String> initialDataMap = new HashMap<String, String>();
	
	public SayUIFeedbackReactorModel(ContentObject contentObject, ReactorSection reactorSection, SurveyController srvController) {
		this.contentObject = contentObject;
		this.reactorSection = reactorSection;
		this.srvController = srvController;
		formItems = this.getFormItems();
	}
	
	public Bitmap getQuestionImage(Context context){
		return null;
	}
	
	public boolean showFullImage() {
		return false;
	}
	
	public void setImageViewed(boolean imageViewed){
	}

	
	public FormItem[] getFormItems() {
		if (contentObject instanceof Form) {
			return ((Form) contentObject).formItems;
		}
		
		return null;
	}
	
	public String getModelObjectId() {
		return contentObject.objectId;
	}
	
	/**
	 * If no string item is found, the empty string is still run through getCompiledText.
	 */
	public String getQuestionText() {
		String text = "";
		 
		// Only the first string item is used as the question text
		for (FormItem item : this.formItems) {
			ContentObject obj = reactorSection.getObject(item.objectId);
			
			if (obj instanceof StringItem){
				text += ((StringItem)obj).itemText;
				break;
			}
		}
		
		return reactorSection.getCompiledText(text).toString();
	}
	
	public CharSequence getHtmlQuestionText() {
		String clean = "";
		
		for (FormItem item : this.formItems){
			ContentObject obj = reactorSection.getObject(item.objectId);
			
			if (obj instanceof StringItem){
				clean += ((StringItem)obj).itemText;
				break;
			}
		}
		
		// Strips all HTML except the helper's default tags before compiling, and returns the
		// CharSequence without toString so any styling is kept for display.
		clean = HtmlHelper.removeAllHtmlExceptDefaults(clean);
		return reactorSection.getCompiledText(clean);
	}
	
	
	public void invokePreviousButton() {
		this.srvController.previous(contentObject, false);
	}
	
	public void invokeNextButton(Object answerPacket, String actionAnswer) {
	
		if (answerPacket != null) {
			AnswerPacket ans = (AnswerPacket)answerPacket;
			this.srvController.saveAnswer(ans);
		}
		
		if (actionAnswer!=null){
			// Takes the object id after its first dot, so "form.q3" becomes "q3" and sets variable
			// "actionanswerq3"; with no dot, indexOf gives -1 and the whole id is used.
			String questionId = this.contentObject.objectId.substring(this.contentObject.objectId.indexOf(".") + 1 ).trim();
			getSurveyInstance().setVariable("actionanswer"+questionId, actionAnswer, true);
		}
	
		this.srvController.next(contentObject);
	}
	
	public void invokeMenuButton() {
		this.openSurveyOptionsMenu();
	}
	
	
	public String setInitialValueFromAnswerPacket(){
		if (this.srvController != null){
			 // Casts the controller to SurveyInstance, so the controller must also be one.
			 SurveyInstance si = (SurveyInstance)srvController;
			
			  AnswerPacket ap = si.getAnswer(this.srvController.getCurrentlyShowingQuestion().getMainAnswerId());
			  
			  if (ap !=null){
				  setInitialValueFromAnswerPacket(ap);
			  }
			  
		 }
		
		 // Always returns the empty string; the useful effect is filling initialDataMap.
		 return "";
	}
	
	
	public void setInitialValueFromAnswerPacket(AnswerPacket answerPacket){
		setValuesFromAnswerPacket(answerPacket);
		return;
	}
	
	
	public void setInitialValue(String id, String value){
		  initialDataMap.put(id, value);
	}
	
	public String getInitialValue(String id){
		if (!initialDataMap.isEmpty() && initialDataMap.containsKey(id)){
			return initialDataMap.get(id);
		}
		else {
			// Returns null for any id that was never set.
			return null;
		}
	}
	
	/**
	 * Each child is first looked up as answerId plus ".1" or ".2". When the main answer id
	 * contains "[", the part after its last dot is tried as a fallback, for example "loop[1].q5"
	 * gives "q5.1".
	 */
	protected void setValuesFromAnswerPacket(AnswerPacket answerPacket) {
		AnswerPacket answerPacketChild = null;
		
		if (answerPacket != null){
			String id = this.srvController.getCurrentlyShowingQuestion().getMainAnswerId();	
			String strippedQuestionId = null;
			
			if (id.contains("[")) {
				strippedQuestionId = id.substring(id.lastIndexOf(".") + 1);
			}
			
			answerPacketChild = answerPacket.getAnswerPacketWithObjectId(answerPacket.answerId + ".1");
			
			if (answerPacketChild == null && strippedQuestionId != null) {
				answerPacketChild = answerPacket.getAnswerPacketWithObjectId(strippedQuestionId + ".1");
			}
			
			if (answerPacketChild != null) {
				this.setInitialValue("1",answerPacketChild.inputAnswer);
			}
			
			
			answerPacketChild = answerPacket.getAnswerPacketWithObjectId(answerPacket.answerId + ".2");
			
			if (answerPacketChild == null && strippedQuestionId != null) {
				answerPacketChild = answerPacket.getAnswerPacketWithObjectId(strippedQuestionId + ".2");
			}
			
			if (answerPacketChild != null) {
				this.setInitialValue("2",answerPacketChild.inputAnswer);
			}
			
			
	    }	

	}
	

	/**
	 * A true disable_back_button property on this object wins over the controller's setting.
	 */
	public boolean isBackButtonDisabled(){
		//check exception
		if (contentObject.getBooleanProperty("disable_back_button", false)){
			return true;
		}
		
		//check normal
		return srvController.isBackButtonDisabled();
	}
	
	
	public int getTextInputMinSize() {
		return contentObject.getPropertyInt("min_len", 0);
	}

	public int getTextInputMaxSize() {
		// -1 means no maximum; the length checks treat any value of 0 or below as unlimited.
		return contentObject.getPropertyInt("max_len", -1);
	}
	
	public boolean isRatingOptional() {
		return contentObject.getBooleanProperty("rating_optional_response", false);
	}
	
	public boolean isHideInputfield() {
		return contentObject.getBooleanProperty("hide_inputfield", false);
	}
	
	public boolean isTextInputOptional() {
		return (getTextInputMinSize() <= 0); 
	}
	

	public String getValidationErrorString(){
		return this.validationErrorString;
	}
	

	public String getInstructionText(Integer rating, String freetext) {
		validateAnswer(rating,freetext);
		return this.validationErrorString;
	}

	public boolean validateAnswer(Integer rating, String freetext) {
		return isRatingValid(rating) && isInputTextValid(freetext);
	}

	private boolean isRatingValid(Integer rating) {
		
		setValidationErrorString("sayui-toolbar-validate-rating","Please give a rating");
		
		// A rating of 0 fails unless the rating is optional.
		if (rating >= 1 || isRatingOptional()) {
			return true;
		}else {
			return false;
		}
	}
	
	
	private boolean isInputTextValid(String freetext){
		
		if (isHideInputfield()){
			// With the input field hidden, any text is accepted and the message is reset to the
			// rating prompt.
			setValidationErrorString("sayui-toolbar-validate-rating","Please give a rating");
			return true;
		}
		else {
			int minSize = getTextInputMinSize();
			int maxSize = getTextInputMaxSize();
			int currentSize = freetext.length();
			
			// For example, min 5, max 100 and 3 characters returns false with "Please enter
			// between 5 and 100 characters".
			if (minSize > 0 && maxSize > 0) {
				setValidationErrorString("sayui-toolbar-validate-character-min-max","Please enter between $min and $max characters", minSize, maxSize);
				return (currentSize >= minSize && currentSize <= maxSize);
			} else if (minSize > 0) {
				setValidationErrorString("sayui-toolbar-validate-character-min","Please enter at least $min characters", minSize, 0);
				return (currentSize >= minSize);
			} else if (maxSize > 0) {
				setValidationErrorString("sayui-toolbar-validate-character-max","Please enter maximum $max characters", 0, maxSize);
				return (currentSize <= maxSize);
			}
		}
		
		// Reached when neither limit is positive, so the rating message from isRatingValid stays
		// in place.
		return true;
		
	}
	
	/**
	 * args[0] replaces $min and args[1] replaces $max; callers pass 0 for a bound whose
	 * placeholder is absent from the template.
	 */
	private void setValidationErrorString(String styleId, String defaultText, int... args){
		String errorString = getStyleString(styleId, defaultText);
		int index;
		
		if(args.length > 0) {
			index = 0;
			errorString = errorString.replace("$min", Integer.toString(args[index]));
		}
		
		if(args.length > 1) {
			index = 1;
			errorString = errorString.replace("$max", Integer.toString(args[index]));
		}
		
		this.validationErrorString = reactorSection.getCompiledText(errorString).toString();
	}
	
	public AnswerPacket getAnswerPacket(Integer rating, String freetext) {
	
		ArrayList<AnswerPacket> apl = new ArrayList<AnswerPacket>();
		// A rating of 0 is stored as an empty string.
		apl.add(new AnswerPacket(reactorSection.getId(), contentObject.getObjectId() + ".1", rating == 0 ? "" : Integer.toString(rating)));
		apl.add(new AnswerPacket(reactorSection.getId(), contentObject.getObjectId() + ".2", freetext));
		apl.add(new AnswerPacket(reactorSection.getId(), "type", "feedback"));
		
		for (AnswerPacket a : apl) {
			// Drops everything up to the first dot, so "form.q3.1" becomes "q3.1" while "type" has
			// no dot and stays unchanged.
			a.answerId = a.answerId.substring(a.answerId.indexOf(".") + 1).trim();
		}
		
		// The three children are wrapped in one composite packet under the content object's id.
		return new AnswerPacket(reactorSection.getId(), contentObject.getObjectId(), apl.toArray(
				new AnswerPacket[apl.size()]));
	}
	
	
	public void clearFocus(EditText editText){
		
		InputMethodManager imm = (InputMethodManager)Re4ctorApplication.currentApp.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		
	}
	
	public void requestFocus(EditText editText){
		
		InputMethodManager mgr = (InputMethodManager) Re4ctorApplication.currentApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard to toggle without using editText.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	
	}
	

}
