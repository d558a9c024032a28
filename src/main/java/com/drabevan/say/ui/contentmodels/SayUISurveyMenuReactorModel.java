package com.drabevan.say.ui.contentmodels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.drabevan.say.ui.interfaces.SayUIReactorInterface;
import com.drabevan.say.ui.interfaces.SayUISurveyMenuInterface;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.survey.SurveyController;
import com.dorvovik.util.HtmlHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View model for a survey menu whose displayed rows can skip hidden items, so display positions
 * are mapped to data positions.
 */
public class SayUISurveyMenuReactorModel extends SayUIReactorModel  implements SayUISurveyMenuInterface, SayUIReactorInterface  {

    public Menu menu;
    public boolean addInlineTitle = false;
    /**
     * Maps a display position (as a string key) to a data position; rebuilt by each
     * getMenuItemList call.
     */
    public JSONObject itemIndex = new JSONObject();

    public SayUISurveyMenuReactorModel (ContentObject co,ReactorSection reactorSection, Menu menu, SurveyController srvController, boolean addInlineTitle) {
        this.contentObject = co;
        this.reactorSection = reactorSection;
        this.menu = menu;
        this.addInlineTitle = addInlineTitle;
        this.srvController = srvController;
    }

    @Override
    public String getModelObjectId() {
        return null;
    }

    @Override
    public Bitmap getQuestionImage(Context pContext) {
        return null;
    }

    @Override
    public void invokeNextButton(Object pData, String text) {}

    @Override
    public void setImageViewed(boolean imageViewed) {

    }

    @Override
    public String setInitialValueFromAnswerPacket() {
        return null;
    }

    @Override
    public boolean isBackButtonDisabled() {
        //retrieve the override on the contentobject
        //first check if disable back button is turned on  on the content object.
        if(this.menu.getBooleanProperty("disable_back_button", false)) {
            return true;
        }
        //otherwise find the option in the surveycontroller
        return srvController.isBackButtonDisabled();
    }

    @Override
    public boolean showFullImage() {
        return false;
    }

    @Override
    public void invokeMenuButton() {
        openSurveyOptionsMenu();
    }

    @Override
    public void invokePreviousButton() {
        srvController.previous(contentObject, false);
    }

    @Override
    public void invokeMenuItem(int pIndex) {

        //dont adjust if add inline title is not applied.
        if (addInlineTitle == true) {
            pIndex = pIndex - 1;
        }

        // A negative index (tapping the inline title) does not pass this check.
        if(pIndex >= 0 && pIndex < menu.menuItems.length) {


            int targetedMenuItemIndex=getTargeteMenuItemIndex(pIndex);
            TargetedMenuItem menuItem =  menu.menuItems[targetedMenuItemIndex];
            reactorSection.invokeTarget(menuItem.itemTarget);

        }

    }

    private int getTargeteMenuItemIndex(int pIndex) {
        // optInt returns 0 for a missing key, so a stored mapping to 0 and a missing key are
        // treated alike: pIndex is used.
        int targetedMenuItemIndex= itemIndex.optInt(String.valueOf(pIndex));
        if (targetedMenuItemIndex!=0) {
            return  targetedMenuItemIndex;
        }else {
            //no index found, just return pIndex as return index
            return pIndex;
        }
    }

    @Override
    public List<JSONObject> getMenuItemList() {
        //uses a JSONObject to make it easier to pass on data to be displayed from the menuitem.
        List<JSONObject> menuItemList=new ArrayList<JSONObject>();
        int displayItemIndex=0;
        int dataItemIndex=0;
        // Resetting here keeps the mapping in step with the list just returned; invokeMenuItem
        // depends on this having run.
        this.itemIndex=new JSONObject();
        try {
            if(addInlineTitle==true)
            {
                JSONObject pO=new JSONObject();
                pO.put("type","inline");
                menuItemList.add(pO);
            }

            //loop thru data array,
            TargetedMenuItem[] tmA=menu.menuItems;
            for(TargetedMenuItem tm:tmA) {
                JSONObject pO=new JSONObject();
                //get data from object
                MenuItem mi=(MenuItem)reactorSection.getObject(tm.itemId);
                // Items that do not resolve to a MenuItem are not displayed but still advance
                // dataItemIndex, so data positions match entries in menu.menuItems.
                if(null!=mi) {
                    if (shouldDisplayMenuItem(mi)) {
                        pO.put("type", "menuitem");
                        CharSequence itemName=	reactorSection.getCompiledText(mi.itemLabel);
                        pO.put("itemTitle", itemName);
                        Drawable itemImage=	reactorSection.getDrawable(mi.itemImage);
                        // Only bitmap drawables are passed on; other drawable types leave the item
                        // without an image.
                        if(null!=itemImage && itemImage instanceof BitmapDrawable) {
                            pO.put("itemImage",itemImage);
                        }
                        pO.put("itemTarget", tm.itemTarget);
                        menuItemList.add(pO);
                        //map the displayed position to the data position
                        itemIndex.put(String.valueOf(displayItemIndex),dataItemIndex);
                        displayItemIndex=displayItemIndex+1;

                    }
                }
                dataItemIndex=dataItemIndex+1;
            }
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return menuItemList;
    }

    @Override
    public String getQuestionText() {
        if (menu instanceof DisplayableObject) {
            //do what we need to do.
            DisplayableObject disObj = (DisplayableObject) menu;
            CharSequence str = this.reactorSection.getCompiledText(disObj.objectTitle);
            return str.toString();
        }
        return "";
    }

    @Override
    public CharSequence getHtmlQuestionText() {
        if (menu instanceof DisplayableObject) {
            // remove all style tags except default styles
            String s = HtmlHelper.removeAllHtmlExceptDefaults(menu.objectTitle);
            return this.reactorSection.getCompiledText(s);
        }
        return "";
    }


    /**
     * An item is shown only if its state check passes and ls-visible is not false.
     */
    public boolean shouldDisplayMenuItem(MenuItem menuItem) {
        boolean result = true;
        result = checkStates(menuItem);
        if (result) {
            result = menuItem.getBooleanProperty("ls-visible", true);
        }
        return result;
    }

    /**
     * Checks to see if the menu item should be displayed
     */
    public boolean checkStates(MenuItem menuItem) {
        String ls_menu_id = menuItem.getProperty("ls-menu-id");
        String ls_item_id = menuItem.getProperty("ls-item-id");
        String ls_state_id = menuItem.getProperty("ls-state-id");
        // An empty or missing stored state counts as "1".
        String resultFromAnswer = srvController.getSurveyMenuItemStateFromAnswer(ls_menu_id, ls_item_id, false);
        if (resultFromAnswer == null || resultFromAnswer.equals(""))
            resultFromAnswer = "1";
        // Items with no ls-state-id are always shown; otherwise the state must match, ignoring
        // case.
        boolean result = (ls_state_id == null || ls_state_id.equalsIgnoreCase(resultFromAnswer));
        return result;
    }




}
