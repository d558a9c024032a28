/*
 * Supplies the rows of the main menu list from a list of JSON item objects, recycling each row
 * view through a holder stored in the view's tag. getView hands off to getMenuView, which writes
 * the title in upper case, picks an icon and colors the row from the menu model. Each row's click
 * handler resolves a target string, looking web items up in the survey list of the registered
 * LumiCompassLibPlugin, and passes any non-empty target to the reactor section. getMenuLayoutWidth
 * and correctWidth are separate sizing helpers that read the landing page layout and measure text.
 */
package com.drabevan.say.ui.adapters;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUIViewController;
import com.drabevan.say.ui.helpers.WebItemHelper;
import com.drabevan.say.ui.interfaces.SayUIMenuInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class SayUIMenuAdapter extends BaseAdapter {

    /*
     *  class to boost recycling of views of a menu.
     */
    private static class ViewHolder {

        /**
         * Views looked up once when a row is inflated, so a recycled row skips findViewById.
         */
        public final TextView menuItemTitle;
        public final ImageView menuIconImageView;

        public ViewHolder(TextView menuItemTitle, ImageView menuIconImageView) {
            this.menuIconImageView = menuIconImageView;
            this.menuItemTitle = menuItemTitle;
        }
    }

    // holds the context
    private final Context context;

    // view controller used to apply the custom font
    private final SayUIViewController viewController;

    // reference to the menuModel which has all the data for the menu
    private final SayUIMenuInterface menuModel;

    // actual list of menu items
    private List<JSONObject> itemList = Collections.emptyList();

    /*
     * constructor
     */
    public SayUIMenuAdapter(Context context, List<JSONObject> items,SayUIMenuInterface menuModel, SayUIViewController viewController) {
        this.context = context;
        // updateItemList runs before menuModel and viewController are assigned, so it must not use
        // either field.
        updateItemList(items);
        this.menuModel = menuModel;
        this.viewController = viewController;
    }

    /**
     * Stores the caller's list itself rather than a copy and notifies observers so the list
     * redraws; passing null makes getCount throw.
     */
    public void updateItemList(List<JSONObject> items) {
        itemList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // Positions outside 0..getCount()-1 throw IndexOutOfBoundsException from List.get.
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getMenuView(position,convertView,parent);
    }

    /**
     * <p>Reads the width of the menu ListView from the landing page layout.</p>

     * <p>We use 'XmlResourceParser' to parse the layout file to get the information</p>
     *
     * @return the menu width, or 260 when it cannot be read
     */
    private int getMenuLayoutWidth(){
        // Scans each ListView start tag for layout_width and layout_gravity and returns the width
        // only once both have been seen, in either attribute order; width and hasGravity are not
        // reset between tags.
        float width = -1;
        XmlResourceParser parser = context.getResources().getLayout(R.layout.say_ui_landing_page_layout);
        boolean hasGravity = false;
        try {
            // next() advances before the check, so the loop starts after START_DOCUMENT and stops
            // at END_DOCUMENT.
            while (parser.next()!= XmlResourceParser.END_DOCUMENT ) {
                switch(parser.getEventType()){
                    case XmlResourceParser.START_TAG:
                        if ("ListView".equals(parser.getName())){
                            AttributeSet attr = Xml.asAttributeSet(parser);
                            for (int i = 0; i < attr.getAttributeCount(); i++) {
                                if(attr.getAttributeName(i).equals("layout_width")){
                                    String widthString = attr.getAttributeValue(i);
                                    // Unit suffixes are stripped so only the number is parsed:
                                    // "260dip" becomes "260" and yields 260, while "match_parent"
                                    // or a "px" value fails parsing and leaves width unchanged.
                                    widthString = widthString.replace("dip","");
                                    widthString = widthString.replace("dp","");
                                    try{
                                        width = Float.parseFloat(widthString);
                                        if(width > 0 && hasGravity){
                                            return (int)width;
                                        }
                                    }catch (NumberFormatException e){
                                        e.printStackTrace();
                                    }
                                }
                                if(attr.getAttributeName(i).equals("layout_gravity")){
                                    // Reached with a positive width when layout_width came earlier
                                    // in this or a previous ListView tag; otherwise hasGravity is
                                    // set so a later positive width returns at once.
                                    if(width > 0){
                                        return (int)width;
                                    }
                                    hasGravity = true;
                                }
                            }
                        }
                        break;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        // Fallback when the document ends, or parsing fails, before both attributes were found.
        return 260;
    }
    
    /**
     * <p>This function will resize the TextView when the width isn't enough</p>
     * 
     * @param textView used to resize the text view.
     * @param desiredWidthInPixel the desired width of the TextView
     * @return resized size text.
     */
    public float correctWidth(TextView textView, int desiredWidthInPixel) {
        // Get the text view's current font, size, etc.
        Typeface textFont = textView.getTypeface();
        // getTextSize is in pixels, so the returned size is in pixels too; the TextView itself is
        // not resized, and the caller must apply the result.
        float textSize = textView.getTextSize();

        // Measure the text with a paint using the same font and size
        Paint paint = new Paint();
        Rect bounds = new Rect();
        paint.setTypeface(textFont);
        paint.setTextSize(textSize);
        String text = textView.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Until the desired width is reached, decrease text size
        while (bounds.width() > desiredWidthInPixel) {
            // Shrinks one pixel per step and re-measures: text 330 px wide against a 300 px limit
            // is tried at smaller sizes until the first fits; text that already fits, or empty
            // text, returns the original size.
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }
        return textSize;
    }
    /*
    *
    *  item keys : itemId, itemTitle, itemType, itemIcon, itemTarget
    */
    private View getMenuView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder's views for a recycled row or inflates and tags a new one, then
        // rebinds title, icon, tint, background and listener, since a recycled row still shows the
        // previous item's values.
        ViewHolder holder;
        TextView menuItemTitle = null;
        ImageView menuIconImageView = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.say_ui_menu_item, parent, false);

            menuItemTitle = (TextView) convertView.findViewById(R.id.menuItemTitle);
            viewController.setCustomFontForView(context,menuItemTitle);

            menuIconImageView = (ImageView) convertView.findViewById(R.id.menuIconImageView);

            holder = new ViewHolder(menuItemTitle, menuIconImageView);
            convertView.setTag(holder);
        } else {
            //if recycle an instance of view, we need get the view to sync the changes.
            holder = (ViewHolder) convertView.getTag();
            menuItemTitle = holder.menuItemTitle;
            viewController.setCustomFontForView(context,menuItemTitle);
            
            menuIconImageView = holder.menuIconImageView;
        }

        // optString returns an empty string for a missing key, so itemId and itemType are never
        // null and the contains/equals checks below simply fail to match.
        final JSONObject item = getItem(position);
        final String itemId = item.optString("itemId");
        final String itemTitle = item.optString("itemTitle");
        final String itemType = item.optString("itemType");
        // opt keeps the raw value, which lets an item carry a Bitmap object as well as a String
        // name.
        Object itemIcon = item.opt("itemIcon");

        menuItemTitle.setText(itemTitle.toUpperCase(Locale.getDefault()));

        // set the text color of the menu item title
        menuItemTitle.setTextColor(menuModel.getColorForIdentifier("C5"));
        // means that we need to give an image (or icon) on the viewHolder
        if(itemIcon instanceof Bitmap){
            // A Bitmap stored in the item wins over every other source; next comes a "__"-prefixed
            // name from the reactor section, then a built-in drawable.
            menuIconImageView.setImageBitmap((Bitmap)itemIcon);
        }
        else {
            if (itemIcon instanceof String && ((String) itemIcon).startsWith("__")) {
                // icon names starting with "__" are loaded from the reactor section
                Bitmap bitmap = menuModel.getReactorSection().getBitmapImage((String) itemIcon);
                menuIconImageView.setImageBitmap(bitmap);
            } else {
                // Substring checks run in order and the first match wins: an id such as
                // "settings_help" gets the cog icon, not the info icon.
                if(itemId.contains("survey_list")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.survey));
                }else if(itemId.contains("myprofile")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                }else if(itemId.contains("minipoll")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.minipolls));
                }else if(itemId.contains("myreward_form")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.reward));
                }else if(itemId.contains("rewards")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.reward));
                }else if(itemId.contains("profile")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.profile));
                }else if(itemId.contains("settings")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.cog));
                }else if(itemId.contains("help")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circled_info));
                }else if(itemId.contains("about")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.circled_info));
                }else if(itemId.contains("logout")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.logout));
                }else if(itemId.contains("exit")){
                    menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.exit_door));
                }else{
                    // Items whose id matches none of the names fall back to an icon chosen by
                    // itemType, with the survey icon for any other type.
                    if(itemType.equals("webitem")){
                        menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.sharp_web_white_24));
                    }else if(itemType.equals("tileitem")){
                        menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.reward));
                    }else if(itemType.equals("folder")){
                        menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sharp_folder_24));
                    }else{
                        menuIconImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.survey));
                    }
                }
                // The tint is applied only to built-in drawables; bitmaps from the item or the
                // reactor section keep their own colors.
                menuIconImageView.getDrawable().setColorFilter(menuModel.getColorForIdentifier("C5"), PorterDuff.Mode.MULTIPLY);
            }
        }
        convertView.setBackgroundColor(menuModel.getColorForIdentifier("C1"));

        // A new listener is set on every bind so a recycled row acts on its current item, captured
        // here together with itemId and itemType.
        convertView.setOnClickListener(v -> {
            String itemTarget = item.optString("itemTarget");
            if(itemType.equals("webitem")){
                // web items take their target from the matching survey
                LumiCompassLibPlugin lumiCompassLibPlugin = (LumiCompassLibPlugin) menuModel.getReactorSection().getReactorController().getRegisteredPlugin(LumiCompassLibPlugin.class);
                // A missing "surveys" array leaves jsonArray null, and the loop is then
                // skipped.
                JSONArray jsonArray = lumiCompassLibPlugin.getSurveyListController().getSurveyList().optJSONArray("surveys");
                JSONObject webItemSurvey = null;
                try {
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject survey = jsonArray.getJSONObject(i);
                        // The first survey whose "id" equals this item's itemId is taken.
                        if(survey.optString("id").equals(itemId)){
                            webItemSurvey = survey;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException ends the search before any match, so webItemSurvey stays
                    // null and the target becomes empty.
                    e.printStackTrace();
                }
                if(webItemSurvey != null){
                    itemTarget = WebItemHelper.getWebItemTarget(menuModel.getReactorSection(),webItemSurvey);
                }else{
                    // Without a matching survey the target is cleared, so the click does nothing.
                    itemTarget = "";
                }
            }

            // Empty targets, from a missing itemTarget or an unmatched web item, are not invoked.
            if(!itemTarget.isEmpty()){
                menuModel.getReactorSection().invokeTarget(itemTarget);
            }
        });

        return convertView;
    }
}
