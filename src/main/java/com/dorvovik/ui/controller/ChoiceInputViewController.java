/*
 * Drives a list screen for a single- or multi-choice question. It builds rows from the choice
 * items of a ChoiceInput or MultiChoiceInput, keeps the ids of checked items, checks the selection
 * against min, max and exclusive rules, and turns it into AnswerPacket objects. createItems
 * prepares the items first: it generates choices from earlier answers, records the original order,
 * randomizes with a seed a hook may supply, then sorts. createMenuViewItemsFromChoiceItems then
 * seeds the checked state, and configureItemView routes row clicks to itemSelected, which updates
 * checkedItems and redraws rows through updateItemUI. The order of checkedItems is the ranking
 * order for ordered questions, and hook calls let other code supply the seed, the answer packet
 * and condition results.
 */
package com.dorvovik.ui.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dorvovik.Console;
import com.dorvovik.FormFileStore;
import com.dorvovik.ReactorController;
import com.dorvovik.Script;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.ReactorUIController;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.view.MenuItemView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Vector;

/**
 * Used both as the multi-choice and the single-choice controller; the constructor flag decides
 * which. The no-argument constructor gives single choice.
 */
public class ChoiceInputViewController extends MenuViewController implements
		InputViewController {
	/**
	 * Allowed values of the choice-sort property; "none" is treated the same as a missing
	 * property, and any other unknown value leaves the order unchanged.
	 */
	public static final String CHOICE_SORT_NONE = "none";
	public static final String CHOICE_SORT_ASC = "asc";
	public static final String CHOICE_SORT_DESC = "desc";

	// Property definitions
	public static final String PROPERTY_RANDOMIZE = "randomize";
	/**
	 * Comma-separated item ids that keep their index during randomization and sorting.
	 */
	public static final String PROPERTY_ANCHOR = "anchor";
	/**
	 * Id of the item that gets a free-text field; it is only marked when ranking-multichoiceanswer
	 * is false.
	 */
	public static final String PROPERTY_CHOICE_OTHER = "choice-other-id";
	/**
	 * On a multi-choice object the value "ordered" turns on ranking, where the check order becomes
	 * the answer order.
	 */
	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_CHOICE_SORT = "choice-sort";
	public static final String PROPERTY_ORDERED_NUMERIC_TICK = "ordered-numeric-tick";
	/**
	 * Comma-separated item ids that clear every other choice when checked; a lone checked
	 * exclusive item also satisfies min_select.
	 */
	public static final String PROPERTY_EXCLUSIVE = "single_choice";
	
	/**
	 * Property keys written onto generated items. They hold the source question id and source
	 * choice id, and getAnswerPacket and setInitialValueFromAnswerPacket read them back to group
	 * and restore answers.
	 */
	public static final String GEN_ANSWER_QID_PROPERTY = "genansqid";
	public static final String GEN_ANSWER_CHOICEID_PROPERTY = "genanscid";
	
	/**
	 * Fixed at construction; selects list choice mode, row button type and the branch taken in
	 * itemSelected and getAnswerPacket.
	 */
	protected boolean isMultiChoice = false;
	protected boolean isOrdered = false;
	/**
	 * When true, row buttons are OrderedChoiceItemButton instances showing rank numbers, and
	 * updateItemUI skips the colour and font styling.
	 */
	protected boolean orderedNumericTick = false;
	/**
	 * Ids of checked items in the order they were checked. setCheckedState never adds a duplicate,
	 * so an id's index plus one is its rank.
	 */
	private ArrayList<String> checkedItems = new ArrayList();

	/**
	 * These styling fields are set from style keys in revalidate and read by updateItemUI.
	 */
	protected boolean setBkgColorOnCheck = false;
	protected int checkedBkgColor = 0xffeeccaa;
	protected TextProperties checkedFont;
	protected TextProperties uncheckedFont;
	protected boolean setFontOnCheck = false;
	protected boolean setAlphaDisabled = false;
	/**
	 * Alpha values from 0 to 255 applied to unselectable unchecked rows; 0xFF leaves the colour
	 * fully opaque.
	 */
	protected int disabledBkgAlpha = 0xFF;
	protected int disabledTxtAlpha = 0xFF;
	
	private String choiceOtherText;
	/**
	 * Null means there is no scroll requirement or that it has been met; TRUE makes validateAnswer
	 * fail until the list reaches its end.
	 */
	private Boolean mustScrollDown;

	/**
	 * Command ids enabled or disabled by checkAnswerCommand: the first comes from the
	 * choice-answer-cmd style, the second is the fallback command whose target contains __answer.
	 */
	protected String answerCmd = null;
	protected String answerCmd2 = null;
	/**
	 * Defaults only; parseMinMaxSelect overwrites both during revalidate.
	 */
	int minSelect = 0;
	int maxSelect = 1;
	/**
	 * False between viewScheduledToDisappear and viewDidAppear; every click path returns at once
	 * while it is false.
	 */
	boolean selectionEnabled = true;
	/**
	 * Set by a successful answer macro or by setanswered, and read by the ifanswered macro.
	 */
	private boolean isAnswered = false;
	/**
	 * Read when a row view is created, so a change made by revalidate only reaches rows created
	 * afterwards.
	 */
	private boolean checkboxVisible = true;
	
	public ChoiceInputViewController(boolean isMultiChoice) {
		this.isMultiChoice = isMultiChoice;
	}
	
	public ChoiceInputViewController() {
		this(false);
	}

	
	/**
	 * Blocks clicks during the leave transition so a late tap cannot change the answer that is
	 * being sent.
	 */
	public void viewScheduledToDisappear() {
		super.viewScheduledToDisappear();
		setSelectionEnabled(false);
	}
	
	public void viewDidAppear() {
		super.viewDidAppear();
		setSelectionEnabled(true);
	}

	/**
	 * The fading edge defaults to on. The list's choice mode mirrors isMultiChoice; revalidate
	 * sets it again on the existing list.
	 */
	public ListView createListView() {
		boolean edges = getSection().getStyleFlag("enable-list-view-fading-edge",
				getStyleClass(), true);
		ListView listView = super.createListView(edges);
		if (isMultiChoice) {
			listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
		} else {
			listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
		}
		return listView;
	}

	/**
	 * The default command is hidden (0) unless this is single choice and
	 * choice-show-default-command is set, which gives 1. Every other command uses the parent's
	 * rule.
	 */
	public int getCommandDisplayMethod(CommandObject cmd, String styleClass) {
		DisplayableObject dObj = (DisplayableObject)contentObject;
		if (cmd.objectId.equals(dObj.defaultCommand)) {
			if (!isMultiChoice && getSection().getStyleFlag("choice-show-default-command", getStyleClass(), false)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return super.getCommandDisplayMethod(cmd, styleClass);
		}
	}
	
	/**
	 * Returns null when the content object is not a ChoiceInput; callers branch on which of the
	 * two getters is non-null.
	 */
	public ChoiceInput getChoiceInput() {
		if (contentObject instanceof ChoiceInput)
			return (ChoiceInput) contentObject;
		return null;
	}

	public MultiChoiceInput getMultiChoiceInput() {
		if (contentObject instanceof MultiChoiceInput)
			return (MultiChoiceInput) contentObject;
		return null;
	}

	/**
	 * ChoiceInput is checked first. Callers that read the length of the result assume the content
	 * object is one of the two input types.
	 */
	public MenuItem[] getChoiceItems() {
		if (getChoiceInput() != null)
			return getChoiceInput().choiceItems;
		if (getMultiChoiceInput() != null)
			return getMultiChoiceInput().choiceItems;
		return null;
	}

	/**
	 * Looks through the row views in index order and returns the text of the first one that has a
	 * free-text field. Returns null when no such view is returned for any row.
	 */
	public String getChoiceOtherTextFromView() {
		String strOtherText = null;
		int len = getChoiceItems().length;
		for (int i = 0; i < len; i++) {
			ChoiceItemView itemView = (ChoiceItemView) getVisibleMenuItemViewAtIndex(i);
			if (itemView != null && itemView.choiceOtherText != null) {
				strOtherText = itemView.choiceOtherText.getText().toString();
				return strOtherText;
			}
		}
		return strOtherText;
	}

	/**
	 * Handles the choice macros and passes any other target to the parent. For answer, the packet
	 * is sent and isAnswered set only when validation passes with messages shown; otherwise
	 * nothing else runs.
	 */
	public void invokeTarget(String target) {
		if (Script.isMacro(target, "answer")) {
			if (validateAnswer(true)) {
				AnswerPacket packet = getAnswerPacket();
				getSection().getReactorController().sendPacket(packet);
				isAnswered = true;
				return;
			}
		} else if (Script.isMacro(target, "setanswered")) {
			isAnswered = Script.parseBoolean(Script.getFirstParameter(target));
		} else if (Script.isMacro(target, "ifanswered")) {
			if (isAnswered) {
				String trueTarget = Script.getFirstParameter(target);
				if (trueTarget != null)
					invokeTarget(trueTarget);
			} else {
				String falseTarget = Script.getSecondParameter(target);
				if (falseTarget != null)
					invokeTarget(falseTarget);
			}
			return;
		} else if (Script.isMacro(target, "saveform")) {
			// startTime is used both as the ClientStartTime answer and as the save key passed to
			// FormFileStore, so the two always agree.
			long startTime = System.currentTimeMillis();
			AnswerPacket answerPacket = getAnswerPacket();
			ReactorPacket packets[] = null;
			// FormSaveId is included only when a positive id has been set on FormViewController.
			if(FormViewController.formSaveId > 0) {
				packets = new ReactorPacket[] {
						new AnswerPacket(getSection().getId(), "ClientStartTime", Long.toString(startTime)),
						new AnswerPacket(getSection().getId(), "FormSaveId", Long.toString(FormViewController.formSaveId)),
						answerPacket };
			} else {
				packets = new ReactorPacket[] {
						new AnswerPacket(getSection().getId(), "ClientStartTime", Long.toString(startTime)),
						answerPacket };
			}
			// The wrapper takes the answer packet's id, so the saved form is keyed by this
			// question.
			AnswerPacket wrapperPacket = new AnswerPacket(getSection().getId(),
					answerPacket.answerId, packets);
			FormFileStore.saveForm(wrapperPacket, startTime);
		} else if (Script.isMacro(target, "checkanswer")) {
			String correctTarget = Script.getParameter(target, 0);
			String incorrectTarget = Script.getParameter(target, 1);
			String missingTarget = Script.getParameter(target, 2);
			String correctAnswer = contentObject.getProperty("correct-answer");
			if(correctAnswer != null && correctAnswer.length() != 0) {
				String userAnswer = ""+getAnswerPacket().getChoiceAnswerId();
				if(correctAnswer.equals(userAnswer)) {
					invokeTarget(correctTarget);
				} else {
					invokeTarget(incorrectTarget);
				}
			} else {
				invokeTarget(missingTarget);
			}
		} else {
			super.invokeTarget(target);
		}
	}

	@Override
	public void configureItemView(final MenuItemView menuItemView,
			final int position) {
		super.configureItemView(menuItemView, position);

		// position indexes menuViewItems, the same array itemSelected and the exclusive logic use.
		MenuViewItem vi = menuViewItems[position];

		if (vi instanceof ChoiceMenuViewItem) {
			ChoiceMenuViewItem cmi = (ChoiceMenuViewItem) vi;
			// With inline-alt-flag the label is cleared and the item label is shown as compiled
			// body text.
			if (cmi.inlineAlt) {
				menuItemView.setLabel("");
				menuItemView.setText(getCompiledText(vi.getItemLabel()));
			}
		}


		final ChoiceItemView listItem = (ChoiceItemView) menuItemView;
		final int myPosition = position;

		// The button and the row are enabled or disabled together, so neither can be clicked on an
		// unselectable item.
		if (menuViewItems[myPosition].menuItem.isSelectable()) {
			listItem.getButton().setEnabled(true);
			listItem.setEnabled(true);
		} else {
			listItem.getButton().setEnabled(false);
			listItem.setEnabled(false);
		}
		
		// A click on the button is forwarded to the row, so button and row reach itemClicked by
		// the same path.
		listItem.getButton().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listItem.performClick();
			}
		});
		
		// Touches on the button are handled by the row's own onTouchEvent, and its result is
		// returned as the button's.
		listItem.getButton().setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return listItem.onTouchEvent(event);
			}
		});
		
		// The listener is set again on every bind, so it always carries the position the view
		// currently shows.
		listItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				itemClicked(myPosition);
			}
		});

		listItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					itemGotFocus(view,myPosition);
				} else {
					itemLostFocus(view,myPosition);					
				}
			}
		});
		
		// The row is redrawn from checkedItems rather than from the view's own button state, so it
		// matches the model whatever the view showed before.
		updateItemUI(listItem, getCheckedState(menuViewItems[myPosition].menuItem.objectId),
				menuViewItems[myPosition].menuItem.isSelectable()
				);
		// getOrderNumber gives 0 for an unchecked item, which shows as a blank number.
		updateItemOrderNumber(listItem, getOrderNumber(menuViewItems[myPosition].menuItem.objectId));
		
		// Subheadings hide their button and drop the click listener set above, so they cannot be
		// checked.
		if(menuViewItems[myPosition].isSubHeading) {
			listItem.getButton().setVisibility(View.GONE);
			menuItemView.setOnClickListener(null);
		} else {
			listItem.getButton().setVisibility(View.VISIBLE);
		}

 		menuItemView.requestLayout();
	}

	/**
	 * On touch down the list's selected position is moved to the row; getSingleChoiceAnswerText
	 * uses that position when nothing is checked.
	 */
	public void onItemTouch(final int position, View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Console.println("Selecting" + position); 
			menuListView.setFocusableInTouchMode(true);
			menuListView.setSelection(position); 
		}
	}
	
	/**
	 * Whether a row gets a free-text field depends on the "other" property, which
	 * createMenuViewItemsFromChoiceItems sets, so items must be created before their views.
	 */
	public MenuItemView createItemView(MenuViewItem vi) {
		return new ChoiceItemView(getContext(), isMultiChoice, orderedNumericTick, checkboxVisible, vi.menuItem.hasProperty("other"));			
	}

	/**
	 * An empty default command id does nothing; a non-empty one is resolved to its target and sent
	 * through invokeTarget.
	 */
	public void invokeDefaultCommand() {
		DisplayableObject dObj = (DisplayableObject)contentObject;
		if (dObj.defaultCommand.length() > 0) {
			String dcmdTarget = dObj.getCommandTarget(dObj.defaultCommand);
			invokeTarget(dcmdTarget);
		}
	}

	/**
	 * Selection happens before the default command, so the command sees the updated checked state.
	 */
	@Override
	public void onMenuItemClick(int position) {
		if (!selectionEnabled) return;
		Console.println("On item click: "+position);
		itemSelected(position);
		invokeDefaultCommand();
	}
		
	public void itemClicked(int position) {
		if (!selectionEnabled) return;
		itemSelected(position);
		invokeDefaultCommand();		
	}

	/**
	 * Gives each checked item's button its rank, one based, in checkedItems order. For example,
	 * with checked ids [a, b, c], unchecking b leaves [a, c], so a shows 1 and c shows 2.
	 */
	private void renumberOrderedButtons() {
		if(orderedNumericTick) {
			for(int i = 0; i < checkedItems.size(); i++) {
				ChoiceItemView view = null;
				int k;
				for(k = 0; k < menuViewItems.length; k++) {
					view = (ChoiceItemView)this.getVisibleMenuItemViewAtIndex(k);
					if(menuViewItems[k].menuItem.objectId.equals(checkedItems.get(i))) {
						break;
					}
				}
				// no matching item found
				if(k >= menuViewItems.length) {
					// When the search runs to the end, view still holds the last row's view, so it
					// is cleared here to avoid numbering the wrong row.
					view = null;
				}
				if(view != null) {
					((OrderedChoiceItemButton)view.getButton()).setChoiceOrderNumber(String.valueOf(i+1));
					// updateItemUI is called unchecked and then checked, so the button ends
					// checked with the ranking font set again.
					this.updateItemUI(view, false, true);
					this.updateItemUI(view, true, true);
				}
			}
		}
	}

	/**
	 * Updates the checked state for one row. Out-of-range positions and unselectable items change
	 * nothing.
	 */
	public void itemSelected(int position) {
		if (!selectionEnabled) return;
		Console.println("itemSelected position = " + position);
		if (position >= 0 && position < menuViewItems.length) {
			String id = menuViewItems[position].menuItem.objectId;
			if (!menuViewItems[position].menuItem.isSelectable()) {
				return;
			}
			if (isMultiChoice) {
				ChoiceItemView listItem = (ChoiceItemView) getVisibleMenuItemViewAtIndex(position);
				if (listItem != null) {
					// Multi-choice toggles the item: a checked item becomes unchecked and the
					// reverse.
					boolean wasChecked = getCheckedState(id);
					boolean checked = !wasChecked;

					setCheckedState(id, checked);

					// The exclusion logic
					checkExclusiveItem(position, checked);
					// A new check that would pass maxSelect is undone after the toast, before any
					// redraw, so the row keeps showing unchecked.
					if (wasChecked == false) {
						if (!this.validateMaxSelect(true)) {
							setCheckedState(id, false);
							return;
						}
					}
					// A newly checked item was appended, so its rank equals the count; for example
					// it shows 3 when it is the third checked. Unchecking clears its number and
					// renumbers the rest.
					if(orderedNumericTick) {
						if(wasChecked == false) {
							updateItemOrderNumber(listItem, checkedItems.size());
						} else {
							updateItemOrderNumber(listItem, 0);
							renumberOrderedButtons();
						}
					} else {
						updateItemUI(listItem, checked, 
								menuViewItems[position].menuItem.isSelectable());
					}
					// Updates the answer command state to match the new selection.
					checkAnswerCommand(true);
				} else {
					Console.w("Cannot set state, checkbox is null "
							+ menuViewItems[position].getItemLabel());
				}
			} else {
				// Single choice clears the list and adds one id, so exactly one item is checked;
				// every row is then redrawn because the previous choice may be on any row.
				checkedItems.clear();
				setCheckedState(menuViewItems[position].menuItem.objectId, true);
				for (int i = 0; i < menuViewItems.length; i++) {
					ChoiceItemView listItem = (ChoiceItemView) getVisibleMenuItemViewAtIndex(i);
				
					if (listItem != null) {
						boolean checked = getCheckedState(menuViewItems[i].menuItem.objectId);
						Console.println("Item "+i+" "+checked+" "+listItem.getButton()+" "+listItem.getButton().isSelected()+" "+listItem.getButton().isChecked());
						updateItemUI(listItem, checked,
								menuViewItems[i].menuItem.isSelectable());
					} else {
						Console.w("Cannot set state, radioButton is null "
								+ menuViewItems[i].getItemLabel());
					}
				}
				checkAnswerCommand(true);
			}
		}
		// Reached after both branches and for out-of-range positions, but not after the early
		// returns for unselectable items or a rejected check.
		if (hasSearchBar()) {
			InputMethodManager imm = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// hide keyboard
			imm.hideSoftInputFromWindow(controllerView.getWindowToken(),
					0);
		}
	}

	// --------------------------------------------------------------------------
	// Validation methods
	// --------------------------------------------------------------------------

	public boolean validateMaxSelect(boolean sendMessage) {
		// Fails when more items are checked than maxSelect. The message replaces $max; for example
		// with max_select 3 and four checked, the default text reads "You cannot select more than
		// 3 items".
		boolean valid = true;
		if (getCheckedCount() > getMaxSelect()) {
			if (sendMessage) {
				String message = reactorSection.getStyleString("max-select-txt", getStyleClass(),
						"You cannot select more than $max items");
				message = message.replace("$max", Integer
						.toString(getMaxSelect()));
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
			valid = false;
		}
		return valid;
	}

	public boolean validateMinSelect(boolean sendMessage) {
		boolean valid = true;
		// A lone checked exclusive item passes even below minSelect. For example, with min_select
		// 2 and only an exclusive item checked, the result is valid.
		if ((getCheckedCount() < getMinSelect()) && !isExclusiveSelected()) {
			if (sendMessage) {
				String message = reactorSection.getStyleString("min-select-txt", getStyleClass(),
						"You must select at least $min item");
				message = message.replace("$min", Integer.toString(getMinSelect()));
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
			valid = false;
		}
		return valid;
	}

	// --------------------------------------------------------------------------
	// selectable item methods
	// --------------------------------------------------------------------------

	public boolean isExclusiveSelected() {
		// True only when exactly one item is checked and its id equals one of the comma-separated
		// exclusive ids exactly; a space after a comma becomes part of the next id.
		if (getCheckedCount() == 1) {
			String itemId = checkedItems.get(0);
			if(contentObject.getProperty(PROPERTY_EXCLUSIVE) == null) {
				return false;
			}
			String[] exclusives = contentObject.getProperty(PROPERTY_EXCLUSIVE).split(",");
			for(String exclusive: exclusives) {
				if(exclusive.equals(itemId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public int getCheckedCount() {
		return checkedItems.size();
	}

	/**
	 * Checking appends the id at the end, which sets its rank, and never duplicates it; unchecking
	 * removes it by value, shifting later ranks down.
	 */
	public void setCheckedState(String id, boolean b) {
		if (b == true) {
			if (getCheckedState(id) == false) {
				checkedItems.add(id);
			}
		} else {
			if(getCheckedState(id) == true) {
				checkedItems.remove(id);
			}
		}
	}

	public void removeAllSelections() {
		removeAllSelections(this.getContentView());
	}
	
	/**
	 * Walks the view tree and unchecks every RadioButton and CheckBox, descending into nested
	 * groups, then empties checkedItems.
	 */
	private void removeAllSelections(View view) {
		if(view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup)view;
			for(int i = 0; i < viewGroup.getChildCount(); i++) {
				if(viewGroup.getChildAt(i) instanceof RadioButton) {
					RadioButton button = (RadioButton)viewGroup.getChildAt(i);
					button.setChecked(false);
				} else if(viewGroup.getChildAt(i) instanceof CheckBox) {
					CheckBox button = (CheckBox)viewGroup.getChildAt(i);
					button.setChecked(false);
				} else {
					removeAllSelections(viewGroup.getChildAt(i));
				}
			}
		}
		checkedItems.clear();
	}
	
	public void setChoiceOtherText(String txt) {
		this.choiceOtherText = txt;
	}
	
	/**
	 * Uses list membership, so the cost grows with the number of checked items.
	 */
	public boolean getCheckedState(String id) {
		return checkedItems.contains(id);
	}

	/**
	 * Returns 0 for an unchecked id because indexOf gives -1; the third checked item returns 3.
	 */
	public int getOrderNumber(String id) {
		return checkedItems.indexOf(id)+1;
	}
	
	/**
	 * Entries follow the choice item order, not the check order; getAnswerPacket uses it for plain
	 * multi-choice answers.
	 */
	public boolean[] getCheckedStateArray() {
		MenuItem[] items = getChoiceItems();
		boolean[] checks = new boolean[items.length];
		for (int i = 0; i < items.length; i++) {
			checks[i] = getCheckedState(items[i].objectId);
		}
		return checks;
	}

	/**
	 * Default minimum is 1 for single choice unless optional_response is set, and 0 for
	 * multi-choice; the maximum defaults to Integer.MAX_VALUE. A missing or non-numeric min_select
	 * or max_select throws inside parseInt and keeps the default.
	 */
	protected void parseMinMaxSelect() {
		minSelect = 0;
		if (isMultiChoice == false) {
			if (!getObject().getBooleanProperty(
					"optional_response", false)) {
				minSelect = 1;
			}
		}
		try {
			minSelect = Integer.parseInt(contentObject.getProperty("min_select"));
		} catch (Exception e) {
			// if min_select is not an integer, go with default value
		}
		
		maxSelect = Integer.MAX_VALUE;
		try {
			maxSelect = Integer.parseInt(contentObject.getProperty("max_select"));

		} catch (Exception e) {
			// if max_select is not an integer, go with default value
		}
	}

	public int getMinSelect() {
		return minSelect;
	}

	public int getMaxSelect() {
		return maxSelect;
	}

	/**
	 * Applies the checked state to a row; a null item is ignored. Ordered rows only get the
	 * ranking font and colour and then return, so background, font, disabled alpha and free-text
	 * handling apply only to other rows.
	 */
	private void updateItemUI(ChoiceItemView item, boolean checked, boolean isSelectable) {
		if (item != null) {
			item.getButton().setChecked(checked);

			if(orderedNumericTick) {
				TextProperties prop;
				OrderedChoiceItemButton button = (OrderedChoiceItemButton)item.getButton();
				prop = reactorSection.getStyleFont("ranking-number-font", getStyleClass());
				prop.setTextColor(reactorSection.getStyleColor("ranking-number-clr", getStyleClass(), Color.BLACK));
				prop.setOnTextView(button);
				return;
			} else {
				// The unchecked background falls back from item-bkg-clr to bkg-clr and then to
				// white.
				if (setBkgColorOnCheck) {
					if (checked) {
						item.getContainerFrame().setBackgroundColor(checkedBkgColor);
					} else {
						item.getContainerFrame().setBackgroundColor(
								reactorSection.getStyleColor("item-bkg-clr", getStyleClass(), reactorSection.getStyleColor("bkg-clr", getStyleClass(), Color.WHITE)));
					}
				}
				
				// Both the label and the details label get the same face, size and colour from the
				// checked or unchecked font.
				if (setFontOnCheck) {
					if (checked) {
						item.getLabelView().setTypeface(checkedFont.getFontFace());
						item.getLabelView().setTextSize(checkedFont.getPointSize());
						item.getLabelView().setTextColor(checkedFont.getTextColor());
						item.getDetailsLabelView().setTypeface(checkedFont.getFontFace());
						item.getDetailsLabelView().setTextSize(checkedFont.getPointSize());
						item.getDetailsLabelView().setTextColor(checkedFont.getTextColor());
					} else {
						item.getLabelView().setTypeface(uncheckedFont.getFontFace());
						item.getLabelView().setTextSize(uncheckedFont.getPointSize());
						item.getLabelView().setTextColor(uncheckedFont.getTextColor());
						item.getDetailsLabelView().setTypeface(uncheckedFont.getFontFace());
						item.getDetailsLabelView().setTextSize(uncheckedFont.getPointSize());
						item.getDetailsLabelView().setTextColor(uncheckedFont.getTextColor());					}
				}
			}
			// Only unselectable, unchecked rows are faded. The base colour comes from the style
			// when the background is styled, otherwise from a ColorDrawable background; with
			// neither, the row is left as it is.
			if(setAlphaDisabled && !isSelectable && !checked) {
				Integer bgColor = null;
				if(setBkgColorOnCheck) {
						bgColor = reactorSection.getStyleColor("item-bkg-clr", getStyleClass(), reactorSection.getStyleColor("bkg-clr", getStyleClass(), Color.WHITE));
				} else {
					if(item.getContainerFrame().getBackground() instanceof ColorDrawable) {
						// read the current background color by drawing it into a single pixel
						ColorDrawable bkgDrawable = (ColorDrawable) item.getContainerFrame().getBackground();
						Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
						bkgDrawable.draw(new Canvas(bitmap));
						bgColor = Integer.valueOf(bitmap.getPixel(0, 0));
						bitmap.recycle();
					}
				}
				if(bgColor != null) {
					int defaultTxtColor = item.getLabelView().getTextColors().getDefaultColor();
					// Keeps the RGB and swaps in the configured alpha; for example white with
					// disabledBkgAlpha 0x80 becomes 0x80FFFFFF.
					int bkgColor = Color.argb(disabledBkgAlpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
					int txtColor = Color.argb(disabledTxtAlpha, Color.red(defaultTxtColor), Color.green(defaultTxtColor), Color.blue(defaultTxtColor));
					item.getContainerFrame().setBackgroundColor(bkgColor);
					item.getLabelView().setTextColor(txtColor);
					item.getDetailsLabelView().setTextColor(txtColor);
				}
			}
			// The free-text field is shown only when its item is checked; both branches restore
			// the stored text so it stays the same when the field is shown again.
			if(checked && (item.choiceOtherText != null && item.isOther())) {
				item.choiceOtherText.setVisibility(View.VISIBLE);
				if(choiceOtherText != null) {
					item.choiceOtherText.setText(choiceOtherText);
				}
				
			} else {
				if(item.choiceOtherText != null) {
					item.choiceOtherText.setVisibility(View.GONE);
					if(choiceOtherText != null) {
						item.choiceOtherText.setText(choiceOtherText);
					}
				}
			}
		}
	}

	/**
	 * Does nothing unless ranking numbers are on; a number of zero or less clears the label.
	 */
	private void updateItemOrderNumber(ChoiceItemView item, int orderNumber) {
		if((item != null) && orderedNumericTick) {
			String text;
			if(orderNumber > 0) {
				text = String.valueOf(orderNumber);
			} else {
				text = "";
			}
			OrderedChoiceItemButton button = (OrderedChoiceItemButton)item.getButton();
			button.setChoiceOrderNumber(text);
		}
	}

	/**
	 * Runs only when an item was just checked. If that item is exclusive, every other item is
	 * unchecked; otherwise any checked exclusive item is unchecked. For example, with exclusives
	 * "9", checking 9 clears 1 and 3, and checking 3 clears 9.
	 */
	private void checkExclusiveItem(int position, boolean checked) {
		if(contentObject.getProperty(PROPERTY_EXCLUSIVE) != null) {
			if(checked) {
				String[] exclusives = contentObject.getProperty(PROPERTY_EXCLUSIVE).split(",");
				MenuItem[] items = this.getChoiceItems();
				if(items != null && menuViewItems != null) {
					MenuItem selectedItem = menuViewItems[position].menuItem;
					for(int i = 0; i < exclusives.length; i++) {
						if(exclusives[i].equals(selectedItem.objectId)) { //The item that is added to the selection
							//Clear all other exclusive choices from the displayed list, and set the index value to 0
							for(int k = 0; k < menuViewItems.length; k++) {
								if(!menuViewItems[k].menuItem.objectId.equals(selectedItem.objectId)) {
									ChoiceItemView listItem = (ChoiceItemView) getVisibleMenuItemViewAtIndex(k);
									this.updateItemOrderNumber(listItem, 0);
									this.updateItemUI(listItem, false, selectedItem.isSelectable());
								}
							}
							//Clear the checked items array from all other elements
							for(int k = 0; k < items.length; k++) {
								if(!items[k].objectId.equals(selectedItem.objectId)) {
									this.setCheckedState(items[k].objectId, false);
								}
							}
						} else { //A different (this excluding) item is added to the selection
							//Almost the same here, except if selected items contain none of the exclusions, nothing should be done
							for(int k = 0; k < menuViewItems.length; k++) {
								if(menuViewItems[k].menuItem.objectId.equals(exclusives[i])) {
									if(this.getCheckedState(menuViewItems[k].menuItem.objectId)) {
										ChoiceItemView listItem = (ChoiceItemView) getVisibleMenuItemViewAtIndex(k);
										this.updateItemOrderNumber(listItem, 0);
										this.updateItemUI(listItem, false, selectedItem.isSelectable());
									}
								}
							}
							for(int k = 0; k < items.length; k++) {
								if(items[k].objectId.equals(exclusives[i])) {
									if(this.getCheckedState(items[k].objectId)) {
										this.setCheckedState(items[k].objectId, false);
									}
								}
							}
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Reads the style class before calling the parent, then reloads every styling flag, so a style
	 * change takes effect on the next redraw.
	 */
	public void revalidate() {
		String styleClass = getStyleClass();
		super.revalidate();
		if (menuListView != null) {
			if (isMultiChoice) {
				menuListView.setChoiceMode(android.widget.ListView.CHOICE_MODE_MULTIPLE);
			} else {
				menuListView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
			}
		}
		
		// Either alpha key turns on fading; the missing one keeps its previous value.
		if(reactorSection.getStyleValue("disabled-item-bkg-alpha", styleClass) != null 
				|| reactorSection.getStyleValue("disabled-item-txt-alpha", styleClass) != null) {
			setAlphaDisabled = true;
			disabledBkgAlpha = reactorSection.getStyleInteger("disabled-item-bkg-alpha", styleClass, disabledBkgAlpha);
			disabledTxtAlpha = reactorSection.getStyleInteger("disabled-item-txt-alpha", styleClass, disabledBkgAlpha);
		} else {
			setAlphaDisabled = false;
		}

		if (reactorSection.getStyleValue("checked-item-bkg-clr", styleClass) != null) {
			setBkgColorOnCheck = true;
			checkedBkgColor = reactorSection.getStyleColor("checked-item-bkg-clr", styleClass, checkedBkgColor);
		} else {
			setBkgColorOnCheck = false;
		}

		if (reactorSection.getStyleValue("checked-item-font", styleClass) != null) { 
			setFontOnCheck = true;
			// The checked font uses checked-item-txt-clr, falling back to txt-clr and then black;
			// the unchecked font is the normal text font and colour.
			checkedFont = reactorSection.getStyleFont("checked-item-font", styleClass, new TextProperties());
			checkedFont.setTextColor(reactorSection.getStyleColor("checked-item-txt-clr", styleClass, reactorSection.getStyleColor("txt-clr", styleClass, Color.BLACK)));
			uncheckedFont = reactorSection.getStyleFont("txt-font", styleClass, new TextProperties());
			uncheckedFont.setTextColor(reactorSection.getStyleColor("txt-clr", styleClass, Color.BLACK));

		} else {
			setFontOnCheck = false;
		}
		// Min and max are parsed before the command state is checked, since checkAnswerCommand
		// validates against them.
		parseMinMaxSelect();
		checkAnswerCommand(true);
		checkboxVisible = reactorSection.getStyleFlag("choice-checkbox-flag",styleClass, true);
	}

	
	// /////////////////////////////////////////////////////////////////////////
	// Item sorting and randomization
	// /////////////////////////////////////////////////////////////////////////

	
	public static void randomizeChoiceInput(ContentObject contentObj, String seed, boolean clearExistingOrder) {
		// Acts only when randomize is exactly "1". Each content object is shuffled once, unless
		// clearExistingOrder asks for a fresh shuffle; the items array is reordered in place.
		ChoiceInput cin = null;
		MultiChoiceInput min = null;

		if(contentObj instanceof ChoiceInput) {
			cin = (ChoiceInput)contentObj;
		} else if(contentObj instanceof MultiChoiceInput) {
			min = (MultiChoiceInput)contentObj;
		} else {
			return;
		}
		
		if (contentObj.getProperty(PROPERTY_RANDOMIZE) != null && 
				contentObj.getProperty(PROPERTY_RANDOMIZE).equals("1")) {
			String[] anchors;
			
			if (contentObj.getProperty(PROPERTY_ANCHOR) != null) {
				anchors = contentObj.getProperty(PROPERTY_ANCHOR).split(",");
			} else {
				anchors = new String[0]; 
			}
			if(cin != null && (cin.itemsRandomized == false || clearExistingOrder == true)) {
				randomizeItems(cin.choiceItems, anchors, seed, cin.originalItemOrder);
				cin.itemsRandomized = true;
			} else if(min != null && (min.itemsRandomized == false || clearExistingOrder == true)) {
				randomizeItems(min.choiceItems, anchors, seed, min.originalItemOrder);
				min.itemsRandomized = true;
			}
		}
	}

	@Override
	public MenuViewItem[] createItems() {
		// The steps run in a fixed order. Generated choices are built first so the shuffle
		// includes them; the original order is recorded before any shuffle; sorting runs after
		// randomizing.
		ChoiceInput cin = getChoiceInput();
		MultiChoiceInput min = getMultiChoiceInput();
		if (this.isMultiChoice) {
			String orderType = contentObject.getPropertyString(PROPERTY_TYPE, "");
			if (orderType.equals("ordered")) {
				// Ranking applies only to multi-choice; the numeric tick defaults to on for
				// ordered questions.
				isOrdered = true;
				orderedNumericTick = contentObject.getBooleanProperty(PROPERTY_ORDERED_NUMERIC_TICK, true);
			}
		}
		boolean clearExistingOrder = false;
		//Generated content
		createItemsGeneratedQuestion(min);
		
		
		String seed = null;
		boolean resetChoiceOrder = false;
		// The seed starts as null, which gives an unseeded shuffle, and the
		// getChoiceItemRandomSeed hook may replace it or set reset_choice_order in the same map.
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("randomSeed", seed);
		args.put("view_controller", this);
		args.put("content_object", contentObject);
		getSection()
				.getReactorController()
				.getHookManager()
				.throwHook("getChoiceItemRandomSeed", args);
		seed = (String) args.get("randomSeed");
		
		Boolean resetChoiceOrderObj = (Boolean) args.get("reset_choice_order");
		if (resetChoiceOrderObj != null) {
			resetChoiceOrder = resetChoiceOrderObj.booleanValue(); 
		}
		clearExistingOrder = resetChoiceOrder;
		
		if(cin != null) {
			// The order is recorded only on the first call, so later shuffles restart from the
			// same base.
			cin.originalItemOrder = getOriginalItemOrder(cin.getItems(), cin.originalItemOrder);
		} else if(min != null) {
			min.originalItemOrder = getOriginalItemOrder(min.getItems(), min.originalItemOrder);
		}
		randomizeChoiceInput(contentObject, seed, clearExistingOrder);
		sortChoiceInput(contentObject);
		
		if (cin != null) {
			return createSingleChoiceItems(cin);
		} else if (min != null) {
			return createMultiChoiceItems(min);
		}
		return new MenuViewItem[0];
	}

	
	/**
	 * Keeps an existing non-empty order and otherwise records the current item ids; for example
	 * items 3, 1, 2 give ["3", "1", "2"].
	 */
	private String[] getOriginalItemOrder(MenuItem[] items, String[] originalItemOrder) {
		if(originalItemOrder == null || originalItemOrder.length == 0) {
			originalItemOrder = new String[items.length];
			for(int i = 0; i < items.length; i++) {
				originalItemOrder[i] = items[i].objectId;
			}
		}
		return originalItemOrder;
	}

	/**
	 * Sorts each content object at most once, using itemsSorted, and replaces its choiceItems with
	 * the result.
	 */
	public static void sortChoiceInput(ContentObject contentObj) {
		if(contentObj == null) {
			return;
		}
		String sort = contentObj.getProperty(PROPERTY_CHOICE_SORT);
		if (CHOICE_SORT_NONE.equals(sort))
			sort = null;
		if (sort != null) {
			String numbersLast = contentObj.getProperty("numbers-last");
			boolean numbersOrder = false;
			if(numbersLast != null && numbersLast.equals("1")) {
				numbersOrder = true;
			}
			String[] anchors;
			
			if (contentObj.getProperty(PROPERTY_ANCHOR) != null) {
				anchors = contentObj.getProperty(PROPERTY_ANCHOR).split(",");
			} else {
				anchors = new String[0]; 
			}
			if(contentObj instanceof ChoiceInput) {
				ChoiceInput cin = (ChoiceInput)contentObj;
				if(!cin.itemsSorted) {
					cin.choiceItems = sortMenuItems(sort, cin.choiceItems, anchors, numbersOrder);
					cin.itemsSorted = true;
				}
			} else if(contentObj instanceof MultiChoiceInput) {
				MultiChoiceInput min = (MultiChoiceInput)contentObj;
				if(!min.itemsSorted) {
					min.choiceItems = sortMenuItems(sort, min.choiceItems, anchors, numbersOrder);
					min.itemsSorted = true;
				}
			}
		}
	}
	
	/**
	 * Ascending order uses a Collator; with putNumbersLast, empty labels go last and labels
	 * starting with a letter come before the rest, so "10 km", "car", "Bus" become Bus, car, 10
	 * km. Descending ignores putNumbersLast. Anchored items keep their index.
	 */
	public static MenuItem[] sortMenuItems(String sort, MenuItem[] choiceItems, String[] itemsAnchor, final boolean putNumbersLast) {
		Comparator comp = null;
		final Collator col = Collator.getInstance();
		col.setDecomposition(Collator.CANONICAL_DECOMPOSITION);

		if (CHOICE_SORT_ASC.equals(sort)) {
			comp = new Comparator<MenuItem>() {
				public int compare(MenuItem obj1, MenuItem obj2) {
					if(putNumbersLast) {
						if(obj1.itemLabel.length() == 0) 
							return 1;
						else if(obj2.itemLabel.length() == 0) 
							return -1;
						boolean first = Character.isLetter(obj1.itemLabel.charAt(0));
						boolean second = Character.isLetter(obj2.itemLabel.charAt(0));
						if((first && second) || (!first && !second)) { //Either both or neither start with a letter
							return col.compare(obj1.itemLabel, obj2.itemLabel);
						} else {
							if(first) {
								return -1;
							} else {
								return 1;
							}
						}
					} else {
						return col.compare(obj1.itemLabel, obj2.itemLabel);
					}
				}
			};
		} else if (CHOICE_SORT_DESC.equals(sort)) {
			comp = new Comparator<MenuItem>() {
				public int compare(MenuItem obj1, MenuItem obj2) {
					return col.compare(obj2.itemLabel, obj1.itemLabel);
				}
			};
		}

		if (comp == null)
			return choiceItems;
		
		int size = choiceItems.length;
		MenuItem[] orderedItems = new MenuItem[size];
		List<MenuItem> unanchoredItems = new ArrayList<MenuItem>();
		if (itemsAnchor.length > 0) {
			// Sorts the caller's anchor array in place; the anchor order does not change the
			// result.
			Arrays.sort(itemsAnchor);
			unanchoredItems.addAll(Arrays.asList(choiceItems));
			for(int i = 0; i < itemsAnchor.length; i++) {
				for(int k = 0; k < choiceItems.length; k++) {
					if(choiceItems[k].objectId.equals(itemsAnchor[i])) {
						orderedItems[k] = choiceItems[k];
					}
				}
			}
			// Removes from the highest index down so lower indices stay valid while removing.
			for (int i = size - 1; i >= 0; i--) {
				if (orderedItems[i] != null)
					unanchoredItems.remove(i);
			}
		}
		// With anchors, the rest are sorted and each anchor is put back at its index in rising
		// order; for example [A, B, C, D] with C anchored and the rest sorted to [D, B, A] gives
		// [D, B, C, A]. With no anchors the list stays empty and the whole array is sorted in
		// place.
		if (unanchoredItems.size() > 0) {
			Collections.sort(unanchoredItems, comp);
			for (int i = 0; i < size; i++) {
				if (orderedItems[i] != null)
					unanchoredItems.add(i, orderedItems[i]);
			}
			choiceItems = unanchoredItems.toArray(new MenuItem[unanchoredItems.size()]);
		} else {
			Arrays.sort(choiceItems, comp);
		}
		return choiceItems;
	}

	/**
	 * For a multi-choice question with generate-from-answer, builds its choices from the checked
	 * choices of the named questions' last answers, then appends the question's own original
	 * choices. Items whose numeric id matches an exclusion item are then flagged excluded.
	 */
	private void createItemsGeneratedQuestion(MultiChoiceInput min) {
		String genFromStr = contentObject.getProperty("generate-from-answer");
		String exFromStr = contentObject.getProperty("exclude-from-answer");
		String[] exFromIds = null;
		String[] baseIds;
		if(exFromStr != null)
			exFromIds = ReactorController.splitString(exFromStr, ",");
		Vector excludeItems = getExclusionItems(exFromIds);
		if (min != null && genFromStr != null) {
			Console.println("generate_from: "+genFromStr);
			baseIds = genFromStr.split(",");
			ArrayList items = new ArrayList();
			for(int i = 0; i < baseIds.length; i++) {
				ContentObject obj = reactorSection.getObject(baseIds[i]);
				if (obj == null) {
					Console.println("generate_from object not found");
					continue;
				}	
				if (obj instanceof MultiChoiceInput) {
					MultiChoiceInput mci = (MultiChoiceInput) obj;
					if (mci.lastAnswer != null) {
						// Type 37 answers hold nested packets; only nested packets of type 45 are
						// read.
						if(mci.lastAnswer.getType() == 37) {
							//If MultiAnswerPacket loop each of the packets in the collection
							ReactorPacket[] packet = mci.lastAnswer.ansPackets;
							
							for(int j=0; j < packet.length; j++) {
								AnswerPacket ansPack = (AnswerPacket) packet[j];
								
								//Only parse answerpackets with the type multichoiceanswerpacket.
								if(ansPack.getType() == 45) {
									for(int ansIdx = 0; ansIdx < ansPack.answerIds.length; ansIdx++) {
										int ansId = ansPack.answerIds[ansIdx];
										boolean select = ansPack.answerSelects[ansIdx];
										if(!select) {
											continue;
										}
										String refid = ansPack.answerId;
										Console.println("refid: "+ansPack.answerId);
										
										if(refid != null && refid.length() != 0) {
											String[] refidSplit = ReactorController.splitString(refid, ".");
											// The source question is found by the last
											// dot-separated segment of the answer id under this
											// object's prefix; for example "s.q5" looks up
											// "<prefix>.q5".
											String base_qid = refidSplit[refidSplit.length-1];
											String base_ex_obj_id = SurveyObject.getPreFixItemId(contentObject.objectId)+"."+base_qid;
											Console.println("Retrieving multichoiceinput contentitem from base_qid: "+base_ex_obj_id);
											MultiChoiceInput base_ex_obj = (MultiChoiceInput) reactorSection.getObject(base_ex_obj_id);
											if(base_ex_obj == null) {
												Console.println("createItems mci is null! for base_qid: "+base_ex_obj_id);
												continue;
											}
											MenuItem base_choice_item = base_ex_obj.getMenuItemWithId(ansId);
											String matchQuestion = base_choice_item.getProperty(GEN_ANSWER_QID_PROPERTY);
											base_choice_item.getProperty(GEN_ANSWER_CHOICEID_PROPERTY);
											if (matchQuestion != null && matchQuestion.length() > 0) {
												Console.println("TODO! Implement recursive method for finding out the base question id and choice.");												
											}
											// Generated items are numbered 0, 1, 2 and so on in
											// the order they are added.
											MenuItem mi = new MenuItem((short)items.size());
											mi.itemLabel = base_choice_item.itemLabel;
											mi.itemImage = base_choice_item.itemImage;
											mi.itemShortcuts = base_choice_item.itemShortcuts;
											mi.itemStyle = base_choice_item.itemStyle;
											mi.itemText = base_choice_item.itemText;
											mi.setSelectable(base_choice_item.isSelectable());
											// The question id written on the item is this object's
											// short id plus the full answer id, and the exclusion
											// check below compares against that same value.
											matchQuestion = SurveyObject.getShortItemId(contentObject.objectId)+"."+refid;
											mi.setProperty(GEN_ANSWER_QID_PROPERTY, matchQuestion);
											mi.setProperty(GEN_ANSWER_CHOICEID_PROPERTY, base_choice_item.objectId);
											boolean exclude = false;
											for(int l = 0; l < excludeItems.size(); l++) {
												MenuItem mexi = (MenuItem)excludeItems.elementAt(l);
												String exqid = mexi.getProperty(GEN_ANSWER_QID_PROPERTY);
												String exai = mexi.getProperty(GEN_ANSWER_CHOICEID_PROPERTY);
												String mai = base_choice_item.objectId;
												// Skips a generated choice whose source question and
												// choice id match an excluded item. An excluded item
												// lacking either property never matches.
												if(matchQuestion.equals(exqid) && mai.equals(exai)) {
													Console.println("Skipping item with matchQuestion: "+matchQuestion+", matchChoiceId: "+mai+" Text: "+base_choice_item.itemText);
													exclude = true;
													break;
												}
											}
											if(exclude == false) {
												items.add(mi);
											}
										} else {
											Console.println("createItems refid is null or empty! for answer id: "+ansPack.answerId);
										}
									}
								} else {
									Console.println("Unsupported packet! in content item generation logic.");
								}
							}
						} else {
							for (int j = 0; j < mci.choiceItems.length; j++) {
								boolean exclude = mci.choiceItems[j].getBooleanProperty("autogen-exclude", false);
								boolean included = (mci.lastAnswer.isSelected(mci.choiceItems[j].getNumericId()));
								if (included) {
									if(!exclude) {
										// The source's index times 1000 is added so choices from
										// different sources get different ids; for example choice
										// 7 from the second source becomes 1007.
										MenuItem item = new MenuItem((short) (mci.choiceItems[j].getNumericId() + (i * 1000)));
										item.itemLabel = mci.choiceItems[j].itemLabel;
										item.itemImage = mci.choiceItems[j].itemImage;
										item.itemShortcuts = mci.choiceItems[j].itemShortcuts;
										item.itemStyle = mci.choiceItems[j].itemStyle;
										item.itemText = mci.choiceItems[j].itemText;
										item.setSelectable(mci.choiceItems[j].isSelectable());
										item.setProperty("genansqid", SurveyObject.getShortItemId(min.objectId)+"."+SurveyObject.getShortItemId(obj.objectId));
										item.setProperty("genanscid", mci.choiceItems[j].objectId);
										Console.println("setting id of item "+items.size()+" to "+item.objectId);
										items.add(item);
									}
								}
							}
						}
					}
				} else {
					Console.println("generate_from obj is of unsupported type");
					continue;	
				}
			}
			// The question's own choices are tagged with its short id twice, so getAnswerPacket
			// groups them into a packet of their own.
			for(int i = 0; i < min.originalChoiceItems.length; i++) {
				String questionId = SurveyObject.getShortItemId(min.objectId)+"."+SurveyObject.getShortItemId(min.objectId);
				MenuItem item = min.originalChoiceItems[i];
				item.setProperty("genansqid", questionId);
				item.setProperty("genanscid", item.objectId);
				items.add(item);
			}
			min.choiceItems = (MenuItem[])items.toArray(new MenuItem[items.size()]);
		}
		// Exclusion by numeric id also runs when nothing is generated.
		if(min != null) {
			for(int i = 0; i < min.choiceItems.length; i++) {
				MenuItem mi = min.choiceItems[i];
				for(int k = 0; k < excludeItems.size(); k++) {
					MenuItem exmi = (MenuItem)excludeItems.elementAt(k);
					if(mi.getNumericId() == exmi.getNumericId()) {
						mi.isExcluded = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * Flattens groups separated by colons, dropping brackets; "(1,2):(3)" gives ["1", "2", "3"].
	 * Returns null when the property is missing or empty or yields no ids.
	 */
	public String[] getMandatoryItemIds() {
		String mandatoryItemsStr = contentObject.getProperty("mandatory-answers");
		Vector ids = new Vector();
		String[] idsNew = null;
		if(mandatoryItemsStr != null && mandatoryItemsStr.length() != 0) {
			String[] mandatoryGroups = ReactorController.splitString(mandatoryItemsStr, ":");
			for(int i = 0; i < mandatoryGroups.length; i++) {
				String idString = ReactorController.replaceStr(mandatoryGroups[i], "(", "");
				idString = ReactorController.replaceStr(idString, ")", "");
				String[] grpIds = ReactorController.splitString(idString, ",");
				for(int k = 0; k < grpIds.length; k++) {
					ids.addElement(grpIds[k]);
				}
			}
			if(ids.size() > 0) {
				idsNew = new String[ids.size()];
				for(int i = 0; i < ids.size(); i++) {
					idsNew[i] = (String)ids.elementAt(i);
				}
			}
		}
		return idsNew;
	}
	
	/**
	 * True when generation is configured but the choice count still equals the original count,
	 * meaning no earlier answer added a choice.
	 */
	public boolean isGeneratedQuestionWithNoGeneratedChoices() {
		boolean noGenAnswers = false;
		MultiChoiceInput min = this.getMultiChoiceInput();
		if(min != null) {
			if(min.getProperty("generate-from-answer") != null) {
				if(min.originalChoiceItems.length == min.choiceItems.length) {
					noGenAnswers = true;
				}
			}
		}
		return noGenAnswers;
	}

	/**
	 * The seed string is parsed as a decimal long, so the same seed and base order always give the
	 * same result. Each unanchored index is swapped with a random index that is not an anchor
	 * position.
	 */
	public static void randomizeItems(MenuItem[] items, String[] itemsAnchor, String seedStr, String[] originalItemOrder) {
		int size = items.length;
		// first restore the original order supplied in originalItemOrder, so that
		// the same seed always gives the same result
		if(originalItemOrder != null) {
			MenuItem[] newItems = new MenuItem[size];
			for(int i = 0; i < size; i++) {
				String objId = originalItemOrder[i];
				for(int k = 0; k < size; k++) {
					if(objId.equals(items[k].objectId)) {
						newItems[i] = items[k];
						break;
					}
				}
			}
			for(int i = 0; i < size; i++) {
				items[i] = newItems[i];
			}
		}
		Random rand;
		if (seedStr == null) {
			rand = new Random();
		} else {
			rand = new Random(Long.valueOf(seedStr));
		}

		// now shuffle items that are not anchored

		int anchorsSize = itemsAnchor.length;
		// Anchor positions are looked up after the original order is restored, so they refer to
		// base-order indices.
		int anchors[] = new int[anchorsSize];
		for (int i = 0; i < anchors.length; i++) {
			for (int k = 0; k < items.length; k++) {
				if (items[k].objectId.equals(itemsAnchor[i])) {
					anchors[i] = k;
				}
			}
		}

		for (int i = 0; i < size; i++) {
			boolean anchored = false;
			for (int k = 0; k < anchorsSize; k++) {
				if (i == anchors[k])
					anchored = true;
			}
			if (!anchored) {
				int idx;
				boolean found;
				do {
					idx = rand.nextInt(size);
					found = false;
					for (int k = 0; k < anchorsSize; k++) {
						if (anchors[k] == idx) {
							found = true;
						}
					}
				} while (found);

				MenuItem tmp = items[i];
				items[i] = items[idx];
				items[idx] = tmp;
			}
		}
	}
	
	/**
	 * Collects the MenuItem objects checked in the last answers of the listed multi-choice
	 * questions. Type 37 answers use the same prefix lookup as generation; type 45 answers read
	 * their selected ids directly.
	 */
	public Vector getExclusionItems(String[] exFromIds) {
		String[] baseIds;
		Vector exclusionMenuItems = new Vector();
		if (exFromIds != null) {
			baseIds = exFromIds;
			for(int i = 0; i < baseIds.length; i++) {
				ContentObject obj = reactorSection.getObject(baseIds[i]);
				if (obj == null) {
					Console.println("Exclude base_ex_obj not found!");
					continue;
				}	
				if (obj instanceof MultiChoiceInput) {
					MultiChoiceInput mci = (MultiChoiceInput) obj;
					if (mci == null) {
						Console.println("The Source exclusion ContentObject with id: " + baseIds[i] + ", is null!!!");
					}
					if (mci.lastAnswer != null) {
						if(mci.lastAnswer.getType() == 37) {
							//If MultiAnswerPacket loop each of the packets in the collection
							ReactorPacket[] packet = mci.lastAnswer.ansPackets;
							
							for(int j=0; j < packet.length; j++) {
								AnswerPacket ansPack = (AnswerPacket) packet[j];
								
								if(ansPack.getType() == 45) {
									for(int ansIdx = 0; ansIdx < ansPack.answerIds.length; ansIdx++) {
										int ansId = ansPack.answerIds[ansIdx];
										boolean select = ansPack.answerSelects[ansIdx];
										if(!select) {
											continue;
										}
										
										String refid = ansPack.answerId;
										Console.println("refid: "+ansPack.answerId);
										if(refid != null && refid.length() != 0) {
											String[] refidSplit = ReactorController.splitString(refid, ".");
											String base_qid = refidSplit[refidSplit.length-1];
											String base_ex_obj_id = SurveyObject.getPreFixItemId(contentObject.objectId)+"."+base_qid;
											MultiChoiceInput base_ex_obj = (MultiChoiceInput) reactorSection.getObject(base_ex_obj_id);
											if(base_ex_obj == null) {
												Console.println("Exclude createItems mci is null! for base_qid: "+base_ex_obj_id);
												continue;
											}
											MenuItem base_choice_item = base_ex_obj.getMenuItemWithId(ansId);
											exclusionMenuItems.addElement(base_choice_item);
										} else {
											Console.println("Exclude createItems refid is null or empty! for answer id: "+ansPack.answerId);
										}
									}
								} else {
									Console.println("Unsupported packet! in content item generation logic.");
								}
							}
						} else if(mci.lastAnswer.getType() == 45) {
							int[] selectedItems = mci.lastAnswer.getSelectedAnswers();
							for(int j = 0; j < selectedItems.length; j++) {
								for(int k = 0; k < mci.choiceItems.length; k++) {
									if(mci.choiceItems[k].getNumericId() == selectedItems[j]) {
										MenuItem mi = mci.getMenuItemWithId(selectedItems[j]);
										exclusionMenuItems.addElement(mi);
										Console.println("SvengMultiChoiceList adding exclusion item: "+mi.getNumericId()+", from input: "+mci.getObjectId());
									}
								}
							}	
						} else {
							Console.println("Unsupported packet! in content item exclusion logic. Packet is of type: "+mci.lastAnswer.getType());
						}
					}
				}
			}
		}
		return exclusionMenuItems;
	}
	
	/**
	 * Rebuilds checkedItems from each item's own isSelected flag, skipping excluded and
	 * search-filtered items. With a search bar the earlier checks are put back afterwards, so
	 * filtering does not lose checks on hidden items.
	 */
	public MenuViewItem[] createMenuViewItemsFromChoiceItems(
			MenuItem[] choiceItems) {
		ArrayList res = new ArrayList();
		ArrayList tmpChecked = new ArrayList();
		for(int i = 0; i < checkedItems.size(); i++) {
			tmpChecked.add(checkedItems.get(i));
		}
		checkedItems.clear();
		for (MenuItem item : choiceItems) {
			if (!item.isExcluded && !searchBarFilteredItem(item) ) {
				res.add(new ChoiceMenuViewItem(null, item));
				// For a ChoiceInput whose object type is 6, a positive initialSelection is used as
				// the checked id instead of the item flags.
				if (getChoiceInput() != null && getChoiceInput().getObjectType() == 6) {
					if(getChoiceInput().initialSelection > 0) {
						setCheckedState(Integer.toString(getChoiceInput().initialSelection), true);	
					}
				} else {
					setCheckedState(item.objectId, item.isSelected);	
				}
				
				// Marks the configured item as "other", which later gives its row a free-text
				// field.
				if(this.contentObject.hasProperty(PROPERTY_CHOICE_OTHER) && questionIsValidForTextInput()) {
					String choiceOther = this.contentObject.getProperty(PROPERTY_CHOICE_OTHER);
					if(item.objectId.equals(choiceOther)) {
						item.setProperty("other", true);
					}
				}
			} 
		}
		if(hasSearchBar()) {
			for(int i = 0; i < tmpChecked.size(); i++) {
				setCheckedState((String)tmpChecked.get(i),true);
			}
		}
		
		return (MenuViewItem[]) res.toArray(new MenuViewItem[res.size()]);
	}

	public MenuViewItem[] createSingleChoiceItems(ChoiceInput cin) {
		return createMenuViewItemsFromChoiceItems(cin.choiceItems);
	}

	public MenuViewItem[] createMultiChoiceItems(MultiChoiceInput min) {
		return createMenuViewItemsFromChoiceItems(min.choiceItems);
	}

	/**
	 * Gives the content view a fresh view id on every creation.
	 */
	public View createContentView() {
		View contentView = super.createContentView();
		contentView.setId(ReactorUIController.getNextUniqueViewId());
		return contentView;
	}

	// --------------------------------------------------------------------------
	// Answer retrieval
	// --------------------------------------------------------------------------

	public AnswerPacket getAnswerPacket() {
		return getAnswerPacket(reactorSection.getId());
	}
	
	/**
	 * The getAnswerPacket hook can supply the whole packet. Otherwise single choice adds the free
	 * text only when the "other" item is the answer, and multi-choice builds a grouped, ranked or
	 * plain packet.
	 */
	public AnswerPacket getAnswerPacket(String sectionId) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("view_controller", this);
		args.put("section_id", sectionId);
		getSection().getReactorController().getHookManager().throwHook("getAnswerPacket", args);
		if (args.get("answerpacket") != null) {
			return (AnswerPacket)args.get("answerpacket");
		}

		String choiceOther = null;
		if(this.contentObject.hasProperty(PROPERTY_CHOICE_OTHER)) {
			choiceOther = this.contentObject.getProperty(PROPERTY_CHOICE_OTHER);
		}
		
		// single choice answer, with the "other" text if that choice is selected
		ChoiceInput cin = getChoiceInput();
		if (cin != null) {
			if(choiceOther != null && choiceOther.equals(this.getSingleChoiceAnswerText())) {
				String txt = this.getChoiceOtherTextFromView();
				setChoiceOtherText(txt);
			} else {
				setChoiceOtherText(null);				
			}
			return cin.getAnswer(sectionId, getSingleChoiceAnswer(), choiceOtherText);
		}

		// defer to MultiChoiceInput to construct multi-choice answer packet
		MultiChoiceInput min = getMultiChoiceInput();
		if (min == null)
			return null;
		
		// Used for choice questions that generates choice options from previous answers. 
		String genFromStr = min.getProperty("generate-from-answer");
		if(genFromStr != null) {
			// Groups choices by their source question id; for example two items from x.q1, one
			// checked and one not, and one item from x.x give two nested packets.
			ArrayList<Object[]> items = new ArrayList<Object[]>();
			for(int i = 0; i < min.choiceItems.length; i++) {
				String genQuestionId = min.choiceItems[i].getProperty(GEN_ANSWER_QID_PROPERTY);
				String genChoiceId = min.choiceItems[i].getProperty(GEN_ANSWER_CHOICEID_PROPERTY);
				boolean state = getCheckedState(min.choiceItems[i].objectId);
				addToGroupAnswer(items, genQuestionId, genChoiceId, state);
			}
			
			ReactorPacket[] packets = new ReactorPacket[items.size()];
		
			for(int i = 0; i < items.size(); i++) {
				Object[] objs = items.get(i);
				AnswerPacket ap = getGroupedAnswerPacket(objs, sectionId);
				packets[i] = ap;
			}
			AnswerPacket ap = new AnswerPacket(sectionId, min.objectId, packets);
			return ap;
		} else if ((isOrdered == true)) {	// multi_choice Ordered logic
			boolean oldOrderRankSpec = 	contentObject.getBooleanProperty("ranking-multichoiceanswer", false);
			
			if(oldOrderRankSpec) { //If old ranking spec (ranking-multichoiceanswer == true)
				// Ids are listed in check order with every flag true, so the order carries the
				// ranking; a non-numeric id becomes -1.
				int len = checkedItems.size();
				int[] ids = new int[len];
				boolean[] selected = new boolean[len];
				for(int i = 0; i < len; i++) {
					selected[i] = true;
					try {
						ids[i] = Integer.parseInt(checkedItems.get(i));
					} catch(NumberFormatException nfe) {
						Console.w("non-numeric choice id in "+contentObject.objectId+" "+checkedItems.get(i));
						ids[i] = -1;
					}
					
				}
				// The free-text variant uses the constructor that takes a type of 9 and the text.
				if (choiceOtherText != null) {
					return new AnswerPacket(9, sectionId,
							getMultiChoiceInput().objectId, ids, selected, choiceOtherText);
				}
				return new AnswerPacket(sectionId,	getMultiChoiceInput().objectId, ids, selected);
			} else { //Ranking as a text answer (ranking-multichoiceanswer == false)
				return getTextAnswerPacket(sectionId);
			}
		} else { //Standard multi choice. With Other functionality.
			boolean[] answers = getCheckedStateArray();
			if(choiceOther != null && getCheckedState(choiceOther)) {
				String txt = this.getChoiceOtherTextFromView();
				setChoiceOtherText(txt);
			} else {
				setChoiceOtherText(null);				
			}
			return min.getAnswer(sectionId, answers, choiceOtherText, choiceOther);
		}
	}

	/**
	 * Multi-choice ids are joined in check order without spaces; for example checking 4, then 1,
	 * then 7 gives "4,1,7".
	 */
	public AnswerPacket getTextAnswerPacket(String sectionId) {
		if (getChoiceInput() != null) {
			return new AnswerPacket(sectionId, getChoiceInput().objectId, getSingleChoiceAnswerText());
		} else {
			String answerText = "";
			for(int i = 0; i < checkedItems.size(); i++) {
				if(answerText.equals("")) {
					answerText = checkedItems.get(i);
				} else {
					answerText +=","+checkedItems.get(i);
				}
			}
			return new AnswerPacket(sectionId, getMultiChoiceInput().objectId, answerText);
		}
	}

	/**
	 * Finds the group by a linear search on its id and creates it at the end when missing, so
	 * groups keep the order of their first item.
	 */
	void addToGroupAnswer(ArrayList<Object[]> items, String groupId, String choiceId, boolean state) {
		Object[] item = null; //group id, opt ids, selected
		for(int i = 0; i < items.size(); i++) {
			if(items.get(i)[0].equals(groupId)) {
				item = items.get(i);
				break;
			}
		}
		if(item == null) {
			Vector optIds = new Vector();
			Vector chosens = new Vector();
			item = new Object[] { groupId, optIds, chosens };
			items.add(item);
		}
		((Vector)item[1]).addElement(choiceId);
		((Vector)item[2]).addElement(new Boolean(state));
	}
	
	/**
	 * Each choice id is parsed with Integer.parseInt, so a non-numeric id throws
	 * NumberFormatException.
	 */
	AnswerPacket getGroupedAnswerPacket(Object[] item, String sectionId) {
		Vector ids = (Vector)item[1];
		Vector chosens = (Vector)item[2];
		
		int[] ansids = new int[ids.size()];
		boolean[] chosenb = new boolean[ids.size()];
		
		for(int i = 0; i < ids.size(); i++) {
			String id = (String)ids.elementAt(i);
			ansids[i] = Integer.parseInt(id);
			chosenb[i] = ((Boolean)chosens.elementAt(i)).booleanValue();
		}
		
		return new AnswerPacket(sectionId, (String)item[0], ansids, chosenb);
	}
	
	/**
	 * Returns -1 when there is no answer text or when the text, including the empty string, is not
	 * a number.
	 */
	public int getSingleChoiceAnswer() {
		String answerTxt = getSingleChoiceAnswerText();
		if(answerTxt == null) return -1;
		int ret;
		try {
			ret = Integer.parseInt(answerTxt);
		} catch(NumberFormatException nfe) {
			ret = -1;
		}
		return ret;
	}
	
	/**
	 * Returns the first checked id in item order, not in check order.
	 */
	public String getSingleChoiceAnswerText() {
		ChoiceInput cin = getChoiceInput();
		if (cin == null)
			return null;
		for (int i = 0; i < cin.choiceItems.length; i++) {
			if (getCheckedState(cin.choiceItems[i].objectId)) {
				return cin.choiceItems[i].objectId;
			}
		}
		// Nothing checked: fall back to the item selected in the list view.
		int toId = this.menuListView.getSelectedItemPosition();
		if(toId != -1 && toId >= 0 && toId < this.getItems().length) {
			return this.getItems()[toId].getItemId();
		}
		return "";
	}
	
	// --------------------------------------------------------------------------
	// Initial value
	// --------------------------------------------------------------------------

	public void setInitialValueFromAnswerPacket(AnswerPacket p) {
		// Restores checks from a saved packet. Without has-include the ids and flags are read from
		// the packet; with has-include the packet's input text holds the item ids instead.
		Console.w("ChoiceInputViewController.setInitialValueFromAnswerPacket() - AnswerPacket is "+p);
		if(p == null) {
			Console.w("AnswerPacket is null");
			return;
		}
		ChoiceInput cin = getChoiceInput();
		MultiChoiceInput min = getMultiChoiceInput();
		if (cin != null
				&& (p.getType() == 10 || p
						.getType() == 9)) {
			if(!cin.hasProperty("has-include")) {
				for (int i = 0; i < cin.choiceItems.length; i++) {
					setCheckedState(cin.choiceItems[i].objectId, p.isSelected(cin.choiceItems[i].getNumericId()));
				}
				if(p.inputAnswer != null) {
					this.setChoiceOtherText(p.inputAnswer);
				}
			} else {
				if(p.inputAnswer != null) {
					for (int i = 0; i < cin.choiceItems.length; i++) {
						if(cin.choiceItems[i].objectId.equals(p.inputAnswer)) {
							setCheckedState(cin.choiceItems[i].objectId, true);								
						}
					}
				}
			}
		} else if (min != null
				&& (p.getType() == 45 || p
						.getType() == 9)) {
			if(!min.hasProperty("has-include")) {
				for (int i = 0; i < p.answerIds.length; i++) {
					int id = p.answerIds[i];
					for (int k = 0; k < min.choiceItems.length; k++) {
						if (min.choiceItems[k].getNumericId() == id) {
							setCheckedState(min.choiceItems[k].objectId,p.isSelected(min.choiceItems[k].getNumericId()));
							break;
						}
					}
				}

				if(p.inputAnswer != null) {
					String[] ansSplit = p.inputAnswer.split(",");
					// The last comma-separated part, trimmed, is kept as the free text; for
					// example "3, 5, walking" gives "walking".
					String choiceText = ansSplit[ansSplit.length-1];
					choiceText = choiceText.trim();
					this.setChoiceOtherText(choiceText);
				}
				
			} else {
				if(p.inputAnswer != null) {
					String[] ansSplit = p.inputAnswer.split(",");
					for(int i = 0; i < ansSplit.length; i++) {
						String choiceId = ansSplit[i];
						for (int k = 0; k < min.choiceItems.length; k++) {
							if(min.choiceItems[k].objectId.equals(choiceId)) {
								setCheckedState(min.choiceItems[k].objectId, true);	
							}
						}
					}
				}
			}
		} else if (min != null && p.getType() == 37){
			// For type 37 each item is matched to the nested packet named by its source question
			// id and checked when that packet selects its source choice id. An exception stops the
			// loop, keeping the items already set.
			try {
			for (int i = 0; i < min.choiceItems.length; i++) {
				String refId = min.choiceItems[i].getProperty("genansqid");
				for (int k = 0; k < p.ansPackets.length; k++) {
					AnswerPacket subPack = (AnswerPacket)p.ansPackets[k];
					if(subPack.answerId.equals(refId)) {
						setCheckedState(min.choiceItems[i].objectId, subPack.isSelected(Integer.parseInt(min.choiceItems[i].getProperty("genanscid"))));
					}
				}
			}
			} catch(Exception ee) {
				ee.printStackTrace();
			}
		} else if (min == null) {
			Console.w(
					"AnswerPacket type and input type does not match. " +
					"AnswerPacket type = "+ p.getType() + ", " +
					"input class = "+contentObject.getClass().getName());
		}
	}

	// --------------------------------------------------------------------------
	// Validation
	// --------------------------------------------------------------------------

	public boolean validateAnswer(boolean sendMessage) {
		// The min check runs first and returns at once, so a failing minimum never also shows the
		// max message. A pending scroll requirement fails without a message.
		boolean valid = true;
		if (!validateMinSelect(sendMessage) && !isExclusiveSelected()) {
			return false;
		}
		if (!validateMaxSelect(sendMessage)) {
			valid = false;
		}
		if((mustScrollDown != null) && mustScrollDown) {
			valid = false;
		}
		return valid;
	}

	// --------------------------------------------------------------------------
	//
	// --------------------------------------------------------------------------

	public void setSelectionEnabled(boolean enabled) {
		// Clicks check selectionEnabled, so the choice items' own selectable flags, which other
		// screens of the same question share, are left as they are.
		selectionEnabled = enabled;
	}
	
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}
	
	// --------------------------------------------------------------------------
	//
	// --------------------------------------------------------------------------
	
	public int getQuizNextDelay() {
		// Defaults to 0 when the style is missing.
		return reactorSection.getStyleInteger("choice-quiznext-delay", getStyleClass(),
				0);
	}
	
	/**
	 * True when at least one choice is not excluded.
	 */
	public boolean hasIncludedItems() {
		ChoiceInput cin = getChoiceInput();
		MultiChoiceInput min = getMultiChoiceInput();
		MenuItem[] items = null;
		if(cin != null) items = cin.choiceItems;
		if(min != null) items = min.choiceItems;
		for(int i = 0; i < items.length; i++) {
			if(!items[i].isExcluded) {
				return true;
			}
		}
		Console.println("MultiChoice does not contain any visible items!!!!!!!!!!");
		return false;
	}

	/**
	 * Each item with an if or condition property is evaluated by the checkAlternativeVisibility
	 * hook; when the scope is a SurveyObject its result for the if expression replaces the hook's.
	 * A false result hides the item or greys it out, then rows are rebuilt.
	 */
	public void checkAlternativeVisibility(Object jsScope) {
		ChoiceInput cin = getChoiceInput();
		MultiChoiceInput min = getMultiChoiceInput();
		MenuItem[] items = null;
		if(cin != null) items = cin.choiceItems;
		if(min != null) items = min.choiceItems;
		
		String style = "hide";
		// Only multi-choice reads item-inactive-style; single choice always hides.
		if(min != null) {
			style = reactorSection.getStyleString("item-inactive-style", min.getStyle(), "hide");	
		}
			
		for(int i = 0, l = items.length; i < l; i++) {
			MenuItem item = items[i];
			String ifExpression = item.getProperty("if");
			String expression = item.getProperty("condition");
			if(item != null && (ifExpression != null || expression != null)) {
				
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("view_controller", this);
				args.put("survey_object", jsScope);
				args.put("condition_property", expression);
				args.put("if_property", ifExpression);
				
				getSection().getReactorController().getHookManager().throwHook("checkAlternativeVisibility", args);
				boolean eval = false;
				if(args.get("eval") instanceof Boolean){
					eval = ((Boolean)args.get("eval")).booleanValue();
				}
				if(jsScope instanceof SurveyObject) {
					eval = ((SurveyObject)jsScope).evaluateAndOrExpression(ifExpression);
				}
				
				if(style != null && style.equals("hide")) {
					item.isExcluded = !eval;
				} else if(style != null && style.equals("greyout")) {
					item.setSelectable(eval);

				}
			}
		}

		recreateItems();
	}
	
	/**
	 * Clears the requirement at the end of the list or when the content fits, then refreshes the
	 * command state with the cached ids; for example range 1000, extent 400 and offset 600 clears
	 * it.
	 */
	public void updateMustScrollDown() {
		if((this.mustScrollDown != null) &&
				((verticalScrollOffset + verticalScrollExtent == verticalScrollRange) ||
				(verticalScrollExtent > verticalScrollRange))) {
			this.mustScrollDown = null;
			this.checkAnswerCommand(false);
		}
	}
	
	/**
	 * Sets the scroll requirement while building the root, then checks at once in case the list
	 * already fits.
	 */
	public View createRootView() {
		View root = super.createRootView();
		String styleClass = getStyleClass();
		boolean mustScroll = getSection().getStyleFlag("must-scroll-down-flag", styleClass, false);
		if(mustScroll) {
			this.mustScrollDown = true;
			updateMustScrollDown();
		}
		if(contentObject.hasProperty(PROPERTY_CHOICE_OTHER)) {
			FrameLayout.LayoutParams params = this.getContentViewLayoutParams();
			// -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the content fills its parent when a
			// free-text item exists.
			params.height = -1;
			this.getContentView().setLayoutParams(params);
			this.getContentView().requestLayout();
		}
		return root;
	}
	
	/**
	 * Each scroll rechecks until the requirement is cleared.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if(this.mustScrollDown != null) {
			updateMustScrollDown();
		}
	}
	
	/**
	 * With reloadCommand the command ids are read again; without it the cached ids are used. The
	 * command is enabled only when validateAnswer(false) passes, which shows no message, and the
	 * answerCommandStateChanged hook is then called.
	 */
	public void checkAnswerCommand(boolean reloadCommand) {
		if(reloadCommand) {
			answerCmd = reactorSection.getStyleValue("choice-answer-cmd",
				getStyleClass());
		}
		if (answerCmd != null) {
			setCommandEnabled(answerCmd, validateAnswer(false));
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("view_controller", this);
			getSection().getReactorController().getHookManager().throwHook("answerCommandStateChanged", args);
		} else {
			//getCommand with answer
			if(reloadCommand) {
				answerCmd2 = this.getCommandIdContainingTarget("__answer");
			}
			if(answerCmd2 != null) {
				setCommandEnabled(answerCmd2, validateAnswer(false));
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("view_controller", this);
				getSection().getReactorController().getHookManager().throwHook("answerCommandStateChanged", args);
			}
		}
	}


	
	/**
	 * The free-text field is allowed only when ranking-multichoiceanswer is off, since that packet
	 * format has no text field.
	 */
	private boolean questionIsValidForTextInput() {
		boolean oldOrderRankSpec =contentObject.getBooleanProperty("ranking-multichoiceanswer", false);
		return (!oldOrderRankSpec);
	}

	public boolean currentScreenSupportsInlineTitle() {
		return true;
	}
	
	/**
	 * Row item that adds the inline-alt flag and a choice icon width, which defaults to the
	 * current width when choice-icon-width is unset.
	 */
	public class ChoiceMenuViewItem extends MenuViewItem {
		boolean inlineAlt = false;
		
		public ChoiceMenuViewItem(TargetedMenuItem targetedMenuItem,
				MenuItem menuItem) {
			super(targetedMenuItem, menuItem);
		}

		
		public void revalidate() {
			super.revalidate();
			String styleClass = getStyleClass();
			
			inlineAlt = ChoiceInputViewController.this.getSection().getStyleFlag("inline-alt-flag", styleClass, false);

			int choiceIconSize = ChoiceInputViewController.this.getSection().getStylePixels("choice-icon-width", styleClass, getIconWidth());
			setIconWidth(choiceIconSize);
		}

		
	}
	
	/**
	 * Called from the focus listener set in configureItemView; empty here.
	 */
	public void itemGotFocus(View view, int position) {
		// hook for subclasses
	}
	
	public void itemLostFocus(View view, int position) {
		// hook for subclasses
	}
	
}
