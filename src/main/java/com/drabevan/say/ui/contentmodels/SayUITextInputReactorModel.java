/*
 * Adapts a TextInput content object to the text-input screen. The getters read the object's flags
 * and properties, and return neutral defaults when the content is of another type. validateAnswer
 * checks an answer against email, phone and length rules, and records the failure text in
 * validationErrorString. getInstructionText refreshes that text by validating an empty answer
 * first. Navigation and answer saving go to the survey controller.
 */
package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.drabevan.say.ui.adapters.SayUICountryCode;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUITextInputInterface;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.util.HtmlHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for rendering text or numeric inputs
 */
public class SayUITextInputReactorModel extends SayUIReactorModel implements SayUITextInputInterface, SayUIReactorInterface {

	//Nonstandard properties used for custom use cases
	private static final String PROPERTY_QUESTION_IMAGE = "qimg";
	
	/**
	 * Written only by a failing validateAnswer; a passing call leaves it as it was, so it can
	 * still hold an earlier failure message.
	 */
	protected String validationErrorString = "";

    /* 

    GETTERS AND SETTERS

     */

    @Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}

	/**
	 * The image name comes from the nonstandard "qimg" property and is loaded through the reactor
	 * section; without that property the result is null.
	 */
	@Override
	public Bitmap getQuestionImage(Context context) {
		String questionImage = contentObject.getPropertyString(PROPERTY_QUESTION_IMAGE, null);
		if(questionImage != null){
			return reactorSection.getBitmapImage(questionImage);
		}else{
			return null;
		}
	}

	@Override
	public String getQuestionText() {
		if(contentObject instanceof TextInput) {
			TextInput textInput = ((TextInput) contentObject);
			return reactorSection.getCompiledText(textInput.objectTitle).toString();
		}
		return "";
	}
	/**
	 * Unlike getQuestionText, this strips all HTML except HtmlHelper's default tags before
	 * compiling, and returns the CharSequence unconverted so the remaining markup can render.
	 */
	@Override
	public CharSequence getHtmlQuestionText() {
		if(contentObject instanceof TextInput) {
			TextInput textInput = ((TextInput) contentObject);
			String unescapedText = HtmlHelper.removeAllHtmlExceptDefaults(textInput.objectTitle);
			return reactorSection.getCompiledText(unescapedText);
		}
		return "";
	}
	@Override
	public int getDecimalPlacesAllowed() {
		if(contentObject instanceof TextInput){
			return ((TextInput) contentObject).getDecimalPlacesAllowed();
		}
		return -1;
	}
	@Override
	public boolean isPhoneNumber() {
		if(contentObject instanceof TextInput) {
			return ((TextInput)contentObject).isPhoneNumber();
		}
		return false;
	}

    /**
     * List of available country codes
     */
	@Override
	public List<SayUICountryCode> getCountryCodes() {
		// Reads phone.countries from the JSON properties. Each "name" is cut to 32 characters plus
		// "..." (a 40-character name becomes 35 characters) and passed first; each "code" loses
		// all whitespace and is passed second. The result is null without "phone", or on a
		// JSONException from a missing array or field; an empty array gives an empty list.
		if(contentObject instanceof TextInput){
			JSONObject phoneProps = ((TextInput) contentObject).getPropertyJSON("phone", null);
			List<SayUICountryCode> cCodes = new ArrayList<SayUICountryCode>();
			try {
				// Returns null when the "phone" property is absent.
				if(phoneProps == null){
					return null;
				}
				JSONArray jarray = phoneProps.getJSONArray("countries");
				for( int i = 0; i < jarray.length(); i++){
					JSONObject jobj = jarray.getJSONObject(i);
					String countryName =jobj.getString("code");
					String countryCode = jobj.getString("name");
					if(countryCode.length() > 32){
						countryCode = countryCode.substring(0, 32) + "...";
					}
					countryName = countryName.replaceAll("\\s+", "");
					cCodes.add(new SayUICountryCode(countryCode,countryName));
				}
				return cCodes;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}
	@Override
	public boolean acceptNumbersOnly() {
		if(contentObject instanceof TextInput){
			return ((TextInput)contentObject).acceptNumbersOnly();
		}
		return false;
	}
	@Override
	public boolean isPasswordField() {
		if(contentObject instanceof TextInput){
			return ((TextInput)contentObject).isPasswordField();
		}
		return false;
	}
	@Override
	public boolean isEmailField() {
		if(contentObject instanceof TextInput){
			return ((TextInput)contentObject).isEmailField();
		}
		return false;
	}
	@Override
	public boolean isDecimalField() {
		if(contentObject instanceof TextInput){
			return ((TextInput) contentObject).isDecimalField();
		}
		return false;
	}
	/**
	 * Object type 7 returns true before the TextInput check, so that type counts as numeric even
	 * when the content is not a TextInput.
	 */
	@Override
	public boolean isNumericField() {
		// object type 7 is a numeric input
		if(this.contentObject.getObjectType() == 7){
			return true;
		}
		if(contentObject instanceof TextInput){
			return ((TextInput)contentObject).isNumericField();
		}
		return false;
	}
	
	/**
	 * toggleSoftInput flips the keyboard's visibility rather than only showing it, so calling this
	 * while the keyboard is up hides it.
	 */
	@Override
	public void requestFocus(EditText editText) {
		InputMethodManager imm = (InputMethodManager)Re4ctorApplication.currentApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	@Override
	public void clearFocus(EditText editText) {
		InputMethodManager imm = (InputMethodManager)Re4ctorApplication.currentApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow ( editText.getWindowToken(), 0);
	}
	
	/**
	 * The controller is asked twice, once to test for null and once for the value; a null
	 * controller or null answer gives an empty string.
	 */
	@Override
	public String setInitialValueFromAnswerPacket() {
		if(this.srvController != null){
			if(srvController.setInitialValueFromAnswerPacket() != null)
				return srvController.setInitialValueFromAnswerPacket();
		}
		return "";
	}

	@Override
	public boolean showFullImage(){
		if(contentObject.getBooleanProperty("show_full_image", false)){
			return true;
		}
		return false;
	}

	@Override
	public void invokeMenuButton() {
		openSurveyOptionsMenu();
	}

	@Override
	public void invokePreviousButton() {
		this.srvController.previous(this.contentObject, false);
	}

	/**
	 * Wraps answerPacket.toString() in a packet keyed by section and object id, and saves it
	 * before next so the answer is stored before navigation moves on.
	 */
	@Override
	public void invokeNextButton(Object answerPacket, String actionId) {
		AnswerPacket answer = new AnswerPacket(reactorSection.getId(), contentObject.objectId, answerPacket.toString());
		this.srvController.saveAnswer(answer);
		// The variable name is taken from the object id after its first ".", trimmed, with a
		// trailing "tb" dropped: "s1.q5tb" gives "actionanswerq5". An id without "." is used
		// whole, since indexOf returns -1.
		if(actionId != null){
			String objectId = contentObject.objectId.substring(contentObject.objectId.indexOf(".") + 1).trim();
			if ( objectId.endsWith("tb") )
				objectId = objectId.substring(0, objectId.length() - 2 );
			getSurveyInstance().setVariable("actionanswer"+objectId, actionId, true);
		}
		this.srvController.next(this.contentObject);
	}

	/**
	 * Returns the raw "min_len" string unparsed; isOptionalResponse and validateAnswer only test
	 * it for null before asking getInputMinSize.
	 */
	@Override
	public String getInputMin(){
		if(this.contentObject instanceof TextInput) {
			TextInput question = ((TextInput) contentObject);
			try {
				return question.getProperty("min_len");
			} catch (NumberFormatException numberFormatException) {
			}
		}
		return null;
	}
	/**
	 * If Integer.parseInt rejects "min_len", null included, the TextInput's inputMin is used
	 * instead; non-TextInput content gives 0.
	 */
	@Override
	public int getInputMinSize() {
		if(this.contentObject instanceof TextInput) {
			TextInput question = ((TextInput) contentObject);
			try {
				return Integer.parseInt(question.getProperty("min_len"));
			} catch (NumberFormatException numberFormatException) {
				return question.inputMin;
			}
		}
		return 0;
	}
	/**
	 * -1 for non-TextInput content; the validation code treats any negative value as having no
	 * maximum.
	 */
	@Override
	public int getInputMaxSize() {
        if(contentObject instanceof TextInput){
            return ((TextInput) contentObject).inputMaxSize;
        }
        return -1;
	}

    /**
     * If back button should be disabled for this question
     */
	@Override
	public boolean isBackButtonDisabled() {
		if(contentObject.getBooleanProperty("disable_back_button", false)){
			return true;
		}
		return srvController.isBackButtonDisabled();
	}

    /**
     * If response is optional for this question
     */
	@Override
	public boolean isOptionalResponse() {
		// Numeric and decimal fields are optional only through "optional_response", and email and
		// phone fields are never optional. Other text is optional unless a positive minimum length
		// is set.
		if(this.isDecimalField() || this.isNumericField()){
			return contentObject.getBooleanProperty("optional_response", false);
		}else{
			if(this.isEmailField()){
				return false;
			}
			if(this.isPhoneNumber()){
				return false;
			}
			// Uses getInputMinSize(), so a non-numeric "min_len" falls back to the TextInput's
			// own minimum.
			int inputMinSize = (this.getInputMin() != null) ? getInputMinSize() : -1;
			// min_len "3" gives 3, so the field is required; "0", or a null min_len (-1), leaves
			// it optional.
			return (inputMinSize > 0 ? false : true);
		}
	}

	@Override
	public void setImageViewed(boolean viewed){

	}
	

    @Override
    public String getValidationErrorString() {
        return validationErrorString;
    }

    /**
     * validateAnswer("") runs first and rewrites validationErrorString for empty input. If that
     * fails, or the field is decimal or numeric, the stored text is returned. Otherwise a set
     * maximum yields an "at most $max characters" instruction; a maximum of 50 gives "Please enter
     * maximum 50 characters" from the fallback text.
     */
    @Override
    public String getInstructionText() {
        if(!validateAnswer("") || isDecimalField() || isNumericField()) {
            return  (validationErrorString);
        }
        
        int maximum = getInputMaxSize();
        String text = "";
         
        if ( isPhoneNumber() ) {
            return (validationErrorString);
        }
        
        if ( maximum >= 0 ) {
            text = getStyleString("sayui-toolbar-validate-character-max", "Please enter maximum $max characters").replace("$max", Integer.toString(maximum));
            text = reactorSection.getCompiledText(text).toString();
            return (text);
        }

        return (validationErrorString);
    }
    /**
     * The email and phone checks exclude each other, with email tested first, and a failing
     * pattern returns at once. The length limits then apply to every field that is neither decimal
     * nor numeric, email and phone included.
     */
    @Override
    public boolean validateAnswer(String inputAnswer) {
        if(isEmailField()){
            //Compile the ereg 
            final Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+(\\.[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+)*@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]+|[0-9]{1,3})(\\]?)$",Pattern.CASE_INSENSITIVE );  
            //Match the given string with the pattern
            Matcher m = pattern.matcher(inputAnswer);  
            //check whether match is found   
            boolean matchFound = m.matches(); 
            if(!matchFound){
                validationErrorString = getStyleString("sayui-toolbar-validate-valid-email", "Please insert an email address");
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
        }
        else if(isPhoneNumber()){
            // The pattern takes an optional "+", a first digit 1-9, then 4 to 14 more digits, so 5
            // to 15 digits in all. "+4412345" passes; "012345" fails on its leading zero.
            final Pattern pattern = Pattern.compile("^\\+?[1-9][0-9]{4,14}$",Pattern.CASE_INSENSITIVE );  
            //Match the given string with the pattern
            Matcher m = pattern.matcher(inputAnswer);  
            //check whether match is found   
            boolean matchFound = m.matches(); 
            if(!matchFound){
                validationErrorString = getStyleString("sayui-toolbar-validate-valid-phonenumber", "Please enter a valid phone number");
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
        }
        if(!isDecimalField() && !isNumericField()) {
            
            // The same lookup as in isOptionalResponse falls back on a non-numeric "min_len".
            int minimum = (this.getInputMin() != null) ? getInputMinSize() : -1;
            // Branch order picks the message. With min 3 and max 10, both "ab" and a 12-character
            // answer get the between-3-and-10 message. With no minimum, 12 characters get the
            // maximum-10 message.
            int maximum = getInputMaxSize();
            int sizeofText = inputAnswer.length();
            
            if ( minimum > 0 && ( sizeofText < minimum )  && maximum >=0 ) {
                validationErrorString = getStyleString("sayui-toolbar-validate-character-min-max", "Please enter between $min and $max characters").replace("$min", Integer.toString(minimum)).replace("$max", Integer.toString(maximum));
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
            else if ( minimum > 0 && (sizeofText < minimum ) )  {
                validationErrorString = getStyleString("sayui-toolbar-validate-character-min", "Please enter at least $min characters").replace("$min", Integer.toString(minimum));
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
            else if ( maximum >=0 && sizeofText > maximum && minimum > 0 )  {
                validationErrorString = getStyleString("sayui-toolbar-validate-character-min-max", "Please enter between $min and $max characters").replace("$min", Integer.toString(minimum)).replace("$max", Integer.toString(maximum));
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
            else if ( maximum >=0 && sizeofText > maximum) {
                validationErrorString = getStyleString("sayui-toolbar-validate-character-max", "Please enter maximum $max characters").replace("$max", Integer.toString(maximum));
                validationErrorString = reactorSection.getCompiledText(validationErrorString).toString();
                return false;
            }
        }
        return true;
    }
}
