/*
 * Backs a language-choice screen whose selectable items come from the first ChoiceInput among the
 * form's items. The constructor captures those items and pre-checks the initial selection. Each
 * tap replaces the single checked id, like a radio group. When the title bar's OK button is
 * pressed, the "ok_cmd" target is split into tokens. Each "subanswer" macro token sends an answer
 * carrying the language code of the checked item, and the other tokens are invoked on the section
 * as one target.
 */
package com.drabevan.say.ui.contentmodels;

import android.view.View;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.interfaces.SayUILanguageInterface;
import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.items.SayUITopTitlebar;
import com.dorvovik.Console;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.AnswerPacket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SayUILanguageReactorModel extends SayUIReactorModel implements SayUILanguageInterface, SayUIReactorInterface{

	public Form form;
	/**
	 * Ids of checked choice items; onItemSelected clears it before adding, so it holds at most one
	 * id after a tap.
	 */
	private ArrayList<String> checkedItems = new ArrayList<String>();
	private SayUITopTitlebar topTitleBar;
	/**
	 * Resolved once in the constructor and stays null when the form has no ChoiceInput.
	 */
	private MenuItem[] choiceItems = null;

	public SayUILanguageReactorModel(Form form, ReactorSection reactorSection) {
		this.form = form;
		// Both fields must be set before the next two calls, because getChoiceItems and
		// setInitialValue read form and reactorSection.
		this.reactorSection = reactorSection;
		choiceItems = getChoiceItems();
		setInitialValue();
	}

	@Override
	public String getModelObjectId() {
		return contentObject.objectId;
	}
	
	
	/**
	 * Get the title of the top titlebar.
	 * 
	 * 
	 * @return The title.
	 */
	@Override
	public String getTitleText() {
		
		// Returns an empty title rather than null when there is no displayable form.
		if (form == null) {
			return "";
		}
		else if (! (form instanceof DisplayableObject)) {
			return "";
		}
		DisplayableObject sco = (DisplayableObject)form;

		if (sco.objectTitle != null && 
			!sco.objectTitle.equals(""))  //The object title provided in the question is prioritized over the one defined in the property
		{
			return reactorSection.getCompiledText(sco.objectTitle).toString();
		} 
		else {
			return reactorSection.getCompiledText(sco.getProperty("top-title")).toString();
		}
	}
	
	/**
	 * Get the position of the choice item with the given id.
	 * 
	 * @param itemId The item id.
	 * @return The position, or -1 if not found.
	 */
	private int getItemIndex(String itemId) {
		// Linear search by objectId that returns the first match; getAnswerPacket walks the same
		// array.
		for (int i = 0; i < choiceItems.length; i++) {
			if (choiceItems[i].objectId.equals(itemId)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Based on the selection of an item through the Implemented
	 * method this will hold the reset of the item selected.
	 * 
	 * @param itemId The item id of the selected item.
	 * @return true is selected and false if unselected.
	 */
	@Override
	public boolean onItemSelected(String itemId)
	{
		boolean bRet = false;
		int position = getItemIndex(itemId);
		
		if (position == -1)
		{
			return bRet;
		}
			
		
		Console.println("itemSelected position = " + position);
		if (position >= 0 && position < choiceItems.length) {

			String option = choiceItems[position].objectId;
			// The title bar's custom button is shown only when the tapped id was not already
			// checked, so re-tapping the current choice leaves it untouched.
			if(!checkedItems.contains(itemId)){
				if(topTitleBar != null){
					topTitleBar.setCustomButtonVisibility(true);
				}
			}
			// Clearing first keeps a single selection, for example checked ["en"] then tapping
			// "fr" leaves ["fr"].
			checkedItems.clear();
			setCheckedState(choiceItems[position].objectId, true);
			
			//This list always acts like a radio group.
			bRet = getCheckedState(option);
		}
		return bRet;
	}

	public void setCheckedState(String optionName, boolean bChecked) {
		if (bChecked) {
			// Adding only when absent keeps duplicates out of checkedItems.
			if (!getCheckedState(optionName)) {
				checkedItems.add(optionName);
			}
		} else if (getCheckedState(optionName)) {
			checkedItems.remove(optionName);
		}
	}

	/**
	 * Whether the item is checked or not.
	 * 
	 */
	@Override
	public boolean getCheckedState(String optionName) {
		return (checkedItems.contains(optionName));
	}

	
	/**
	 * Get MenuItem for the objected id of this model.
	 * @return MenuItem
	 */
	public MenuItem[] getChoiceItems() {
		com.dorvovik.content.FormItem item;
		ContentObject obj;
		com.dorvovik.content.ChoiceInput ci;
		
		
		// Returns the items of the first ChoiceInput found; later ChoiceInputs in the form are
		// ignored.
		for (int i = 0; i < form.formItems.length; i++)
		{
			item = form.formItems[i];
			obj = reactorSection.getObject(item.objectId);
			if (obj instanceof com.dorvovik.content.ChoiceInput)
			{
				ci = (com.dorvovik.content.ChoiceInput)obj;
				return ci.choiceItems;
			}
		}
		
		
		return null;
	}
	
	/**
	 * Get the list of choice items.
	 */
	@Override
	public List<JSONObject> getItemList() {
		
		List<JSONObject> itemList = new ArrayList<JSONObject>();
		try {
			// Re-resolves the items instead of using the field, and maps each one to {"id",
			// "itemLabel"}; a JSONException ends the loop but keeps the entries built so far.
			MenuItem[] choiceItems = getChoiceItems();
			for (MenuItem choiceItem : choiceItems) {
				JSONObject item = new JSONObject();

				item.put("id", choiceItem.objectId);
				item.put("itemLabel", choiceItem.itemLabel);
	
				itemList.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return itemList;
	}

	/**
	 * Set the initial selection.
	 */
	@Override
	public void setInitialValue()
	{
		com.dorvovik.content.FormItem item;
		ContentObject obj;
		com.dorvovik.content.ChoiceInput ci;
		
		// Unlike getChoiceItems, this visits every ChoiceInput and checks each one's initial
		// selection.
		for (int i = 0; i < form.formItems.length; i++)
		{
			item = form.formItems[i];
			obj = reactorSection.getObject(item.objectId);
			if (obj instanceof com.dorvovik.content.ChoiceInput)
			{
				ci = (com.dorvovik.content.ChoiceInput)obj;
				int nInitialSel = ci.initialSelection;
				// The selection index is turned into its decimal string, so 2 checks the id "2",
				// which matches only an item whose objectId is "2".
				setCheckedState(Integer.toString(nInitialSel), true);
			}
		}

	}
	
	/**
	 * commandIds and commandTargets are parallel arrays; the target at the matching index is
	 * returned, or null when the id is absent or the content object is not displayable.
	 */
	private String findCommandTarget(String commandId) {
		int nCmd;
		DisplayableObject sco;
		if (!(contentObject instanceof DisplayableObject)) {
			return null;
		}
		sco = (DisplayableObject)contentObject;
		
		for (nCmd = 0; nCmd<sco.commandIds.length; nCmd++) {
			if (sco.commandIds[nCmd].equals(commandId)) {
				return sco.commandTargets[nCmd];
			}
		}
		return null;
	}

	
	public void invokeTarget(String target) {
		// The target is split on runs of whitespace; subanswer macros are handled here and every
		// other token is rejoined with single spaces.
		String[] aToks = target.split("\\s+");
		String pars1, pars2;
		AnswerPacket ans;
		int i;
		StringBuffer stb = new StringBuffer();
		
		for (i = 0; i<aToks.length; i++) {
			if (Script.isMacro(aToks[i], "subanswer")) {
				pars1 = Script.getFirstParameter(aToks[i]);
				pars2 = Script.getSecondParameter(aToks[i]);
				// The first macro parameter is used as the answer id and the second as the
				// section; no packet is sent when nothing is checked.
				ans = getAnswerPacket(pars2, pars1);
				if (ans != null) {
					if (pars2 != null) {
						ans.answerSection = pars2;
					}
					reactorSection.getReactorController().sendPacket(ans);
				}
			}
			else
			{
				if (stb.length() > 0) {
					stb.append(" " + aToks[i]);
				} else {
					stb.append(aToks[i]);
				}
			}
		}
		// Runs even when every token was a subanswer macro, in which case an empty target string
		// is invoked.
		reactorSection.invokeTarget(stb.toString());
	}
	
	public AnswerPacket getAnswerPacket(String section, String answerId) {
		int i;
		
		// The first checked item's numeric id is converted to a language code, which becomes the
		// answer value.
		for (i = 0; i<choiceItems.length; i++) {
			if (getCheckedState(choiceItems[i].objectId)) {
				String lcCode = LumiCompassLibPlugin.getLanguageCodeFromChoiceInput(reactorSection, choiceItems[i].getNumericId());
				return new AnswerPacket(section, answerId, lcCode);
			}
		}
		return null;
	}
	
	@Override
	public View.OnClickListener getOkButtonListener() {
		return onTopTitleBarOKButtonClickListener;
	}
	
	//OK button clicked listener
	private View.OnClickListener onTopTitleBarOKButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Does nothing when the content object defines no "ok_cmd" command.
			String commandTarget = findCommandTarget("ok_cmd");
			if (commandTarget != null)
				invokeTarget(commandTarget);
		}
		
		
	};

	@Override
	public void setTopTitleBar(SayUITopTitlebar topTitlebar) {
		this.topTitleBar = topTitlebar;
		
	}

}
