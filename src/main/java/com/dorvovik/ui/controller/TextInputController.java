/*
 * Shows one EditText for a TextInput, sets its keyboard type and input filters from the input's
 * flags, and turns the typed text into an AnswerPacket. setInitialValueFromAnswerPacket stores
 * initialValue, which createContentView then uses in place of the compiled initial text. Object
 * type 7 is treated as an integer: its answer is parsed to int, restored from answerNumber and
 * range-checked. viewDidAppear focuses the field and shows the soft keyboard, and
 * viewWillDisappear hides it. setConstraints and the static validateAnswer take all their inputs
 * as parameters and read no controller state.
 */
package com.dorvovik.ui.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.ui.DecimalInputFilter;
import com.dorvovik.ui.TextProperties;

import java.util.regex.Pattern;

public class TextInputController extends Re4ctorViewController implements InputViewController {

	public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
	/**
	 * Created in createContentView; the lifecycle methods, revalidate and the answer methods
	 * dereference it without a null check, so they require that call first.
	 */
	protected EditText inputView;
	/**
	 * Set only by setInitialValueFromAnswerPacket; it must be set before createContentView runs to
	 * have any effect.
	 */
	protected String initialValue;

	@Override
	public View createContentView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 10, 10, 10);
		inputView = new EditText(getContext());
		inputView.setText(getCompiledText(getTextInput().initialText).toString());
		inputView.setGravity(Gravity.TOP | Gravity.LEFT);
		inputView.setVerticalScrollBarEnabled(true);
		// A restored answer replaces the text set on the line above.
		if (initialValue != null) {
			inputView.setText(getCompiledText(initialValue));
		}
		setConstraints(inputView,getTextInput());
		layout.addView(inputView);
		return layout;
	}
	
	/**
	 * Apply constraints from the input field to the given edittext
	 */
	public static void setConstraints(EditText inputView, TextInput input) {	    
		// object type 7 is a numeric input
		if (input.inputMaxSize >= 0 && !input.isDecimalField() && !input.isNumericField() && input.getObjectType() != 7) {
		    // Limits length only for plain text fields, because numeric fields use inputMaxSize as
		    // the upper value bound in validateAnswer. A size of 0 lets no characters be entered.
		    InputFilter[] FilterArray = new InputFilter[1];
		    FilterArray[0] = new InputFilter.LengthFilter(input.inputMaxSize);
		    inputView.setFilters(FilterArray);
		}
		// Later matching checks call setInputType again, so the last flag that applies decides the
		// keyboard. For example, a decimal field ends up with a decimal or signed-number keyboard
		// even if it is also numbers-only.
		if (input.acceptNumbersOnly()) {
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		if (input.isPasswordField()) {
			Console.println("setting passwordtransformation method for "+input.objectId);
			inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			inputView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (input.isPhoneNumber()) {
			inputView.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	    if (input.isDecimalField()) {
	    	int decimal_places = input.getDecimalPlacesAllowed();
	    	if (decimal_places > 0) {	    		
			    // setFilters replaces the whole filter array, so the decimal filter is the only
			    // filter on a decimal field.
			    InputFilter[] FilterArray = new InputFilter[1];
			    FilterArray[0] = new DecimalInputFilter(decimal_places);
			    inputView.setFilters(FilterArray);
				inputView.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
	    	} else {
	    		// A decimal field allowing zero or fewer places gets a signed integer keyboard and
	    		// no filter.
	    		inputView.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED);
	    	}
	    }
	}

	public TextInput getTextInput() {
		return (TextInput)contentObject;
	}
	
	@Override
	public void invokeTarget(String name) {
		if (Script.isMacro(name, "answer")) {
			// The answer macro sends the packet straight away, without calling validateAnswer.
			getSection().getReactorController().sendPacket(getAnswerPacket());
		}
		else super.invokeTarget(name);
	}

	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		// Focus is cleared first, then the keyboard is hidden using the field's window token.
		inputView.clearFocus();
		InputMethodManager imm = (InputMethodManager) Re4ctorApplication.currentApp.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
	}
	
	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// A disabled field neither takes focus nor opens the keyboard.
		if (inputView.isEnabled()) {
			inputView.requestFocus();
			InputMethodManager imm = (InputMethodManager) Re4ctorApplication.currentApp.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	 
	
	@Override
	public FrameLayout.LayoutParams getContentViewLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		return params;
	}
	
	@Override
	public void revalidate() {
		super.revalidate();
		String cl = getStyleClass();
		// Uses the controller's own style class to reapply padding, font and text colour after the
		// superclass revalidates.
		inputView.setPadding(10, 10, 10, 10);
		TextProperties txtProps = reactorSection.getStyleFont("txt-font", cl, new TextProperties());
		int txtColor = reactorSection.getStyleColor("txt-clr", cl, DEFAULT_TEXT_COLOR);
		txtProps.setTextColor(txtColor);
		txtProps.setOnTextView(inputView);
	}

	@Override
	public AnswerPacket getAnswerPacket() {
		return getAnswerPacket(reactorSection.getId());
	}
	
	public AnswerPacket getAnswerPacket(String senderId) {
		TextInput input = getTextInput();
		if (input.getObjectType() == 7) {
			int answer = 0;
			try {
				// Text that does not parse as an int, including empty text or "12a", leaves the
				// answer at 0.
				answer = Integer.parseInt(inputView.getText().toString());
			} catch (Exception ignore) {}
			return input.getAnswer(senderId, answer);
		}
		else {
			return new AnswerPacket(senderId, contentObject.objectId, inputView.getText().toString());
		}
	}
	
	@Override
	public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
		if (packet != null) {
			// Type 7 restores the stored number as text. For other types a null inputAnswer leaves
			// any earlier initialValue unchanged.
			if (getTextInput().getObjectType() == 7) {
				initialValue = Integer.toString(packet.answerNumber);
			}
			else {
				if (packet.inputAnswer != null) {
					initialValue = packet.inputAnswer;
				}
			}
		}
	}

	@Override
	public boolean validateAnswer(boolean tellReason) {
		return validateAnswer(reactorSection, getTextInput(), inputView.getText().toString(), getStyleClass(), tellReason, getContext());
	}

	/**
	 * Validates input parameters. Checks for emails, minimum length and numeric range.
	 */
	public static boolean validateAnswer(ReactorSection reactorSection, TextInput input, String s, String cl, boolean tellReason, Context ctx) {
		//email field with an invalid address
		if (	input.isEmailField() && 
				!Pattern.compile("^[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+" +
									"(\\.[a-zA-Z0-9_\\-\\$!#%&'*+\\\\/=?^`{|}~]+)*" +
									"@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|" +
									"(([a-zA-Z0-9\\-]+\\.)+))" +
									"([a-zA-Z]+|[0-9]{1,3})(\\]?)$",Pattern.CASE_INSENSITIVE).matcher(s).matches())
		{
			if (tellReason) {
				String txt;
				txt = reactorSection.getStyleString("textinput-email-invalid-txt", cl, "Please enter a valid e-mail address");
				Toast toast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
				toast.setGravity(reactorSection.getStyleGravity("toast-orientation", cl, Gravity.BOTTOM), 0, 0);
				toast.show();
			}
			return false;
		}
		else if (input.getProperty("min_len") != null) {
			// A min_len value that is not an integer sets no minimum.
			int l = input.getPropertyInt("min_len", 0);
			// Example: with min_len 5, "abc" fails and the message reads "Please enter at least 5
			// characters".
			if (l > 0 && s.length() < l) {
				if (tellReason) {
					String txt;
					txt = reactorSection.getStyleString("textinput-writemore-txt", cl, "Please enter at least $min_len characters");
					txt = txt.replace("$min_len", Integer.toString(l));
					Toast toast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
					toast.setGravity(reactorSection.getStyleGravity("toast-orientation", cl, Gravity.BOTTOM), 0, 0);
					toast.show();
				}
				return false;
			}
		}
		
		// The range check runs only for numeric kinds, and only once the email and min_len checks
		// have passed.
		if (input.getObjectType() == 7 || input.isDecimalField() || input.isNumericField()) {
		    int min_max = input.inputMin;
		    int max_max = input.inputMaxSize;

			double n = 0;
			try {
				n = Double.parseDouble(s);
			} catch (Exception e) {
				Console.println("Could not parse double "+s);
				// Text that does not parse as a number, including empty text, is accepted without
				// a range check.
				return true;
			}
						
			// Both bounds are inclusive. With inputMin 1 and inputMaxSize 10, "10" passes and
			// "10.5" fails.
			if (n > max_max || n < min_max) {
				if (tellReason) {
					String txt;
					txt = reactorSection.getStyleString("numinput-invalidnum-txt", cl, "Please enter a value between $min and $max");
					txt = txt.replace("$min", Integer.toString(min_max));
					txt = txt.replace("$max", Integer.toString(max_max));
					Toast toast = Toast.makeText(ctx, txt, Toast.LENGTH_SHORT);
					toast.setGravity(reactorSection.getStyleGravity("toast-orientation", cl, Gravity.BOTTOM), 0, 0);
					toast.show();						
				}
				return false;
			}
				
		}
		
		return true;
	}

}
