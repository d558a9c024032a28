/*
 * Shows the items of a single- or multi-choice content object as a grid of tappable cells inside a
 * scroll view, keeps the ids of the checked items and turns that selection into answer packets.
 * createContentView builds a table with an inline title row. It calls createCellItems, which makes
 * one icon-and-label cell per item and routes taps to itemClicked. itemSelected updates the shared
 * checkedItems list, repaints the cells and enables the answer command only while the min/max
 * rules pass. invokeTarget handles the answer, setanswered, ifanswered, saveform and checkanswer
 * macros and passes other targets to the superclass. createContentView must run before revalidate,
 * itemSelected or resourceLoaded, because they loop over cellItems.
 */
package com.dorvovik.ui.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.dorvovik.Console;
import com.dorvovik.FormFileStore;
import com.dorvovik.MidpResource;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.StyleClass;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.Insets;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.view.ReactorTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

/**
 * Works for both single and multi choice. The boolean passed to the constructor picks
 * toggle-versus-exclusive selection, the default min_select and how the default command is
 * displayed, while the content object's own type decides how answers are read and written.
 */
public class ChoiceInputPickController extends Re4ctorViewController implements InputViewController{

    /**
     * Default padding value; the methods here do not read it.
     */
    private static final int DEF_PADDING = 10;
    /**
     * Default inset, in pixels, on every side of a cell and of its content when the style gives no
     * grid insets.
     */
    private static final int DEF_INSET = 5;
    /**
     * ARGB background applied to every grid row when the style has no
     * choice-style-grid-item-bkg-clr; the low alpha lets the view behind show through.
     */
    private static final int DEF_ITEM_BKG = 0x50FFFFFF;
    /**
     * ARGB background for checked cells when the style has no sel-clr; translucent so the row
     * colour still shows.
     */
    private static final int DEF_SEL_CLR = 0x5000FF00;
    
    /**
     * Choice-item property naming the question id an item belongs to when the multi-choice input
     * generates its answer from other answers; items sharing this value form one grouped answer.
     */
    public static final String GEN_ANSWER_QID_PROPERTY = "genansqid";
    /**
     * Choice-item property holding the numeric choice id within that question; it is read with
     * Integer.parseInt, so it must be a decimal integer.
     */
    public static final String GEN_ANSWER_CHOICEID_PROPERTY = "genanscid";

    /**
     * Object ids of the checked items in the order they were checked. setCheckedState keeps it
     * free of duplicates, and it is separate from the views, so the selection survives a rebuild
     * of the cells.
     */
    private ArrayList<String> checkedItems = new ArrayList<String>();

    /**
     * Command id taken from the style value choice-answer-cmd in revalidate; when it is set, its
     * enabled state follows validateAnswer after each selection.
     */
    protected String answerCmd = null;
    /**
     * Fallback command found by the "__answer" target; it is only looked up, and used, when
     * answerCmd is null.
     */
    protected String answerCmd2 = null;

    /**
     * Bounds on the number of checked items. parseMinMaxSelect in revalidate replaces these
     * initial values.
     */
    private int minSelect = 0;
    private int maxSelect = 1;

    /**
     * Read from the content object's editable property in createContentView; when false, taps
     * change nothing.
     */
    private boolean isEditable = true;
    private boolean isMultiChoice = false;
    /**
     * Set by the answer macro after a packet is sent, or directly by setanswered; ifanswered
     * branches on it.
     */
    private boolean isAnswered = false;
    
    /**
     * Parallel arrays filled by createCellItems: index i in both refers to the same choice item,
     * in the order getChoiceItems returned them.
     */
    private LinearLayout[] cellItems;
    private String[] cellItemIds;
    /**
     * Table rows that hold the cells, recreated on each createContentView.
     */
    private ArrayList<TableRow> pickRows = new ArrayList<TableRow>();

    private int itemBkgClr = DEF_ITEM_BKG;
    private int selClr = DEF_SEL_CLR;
    /**
     * Number of columns in the grid. It is re-read from choice-style-grid-cols in
     * createContentView and createCellItems, with a default of 2.
     */
    private int nCols = 2;
    /**
     * Icon size in pixels from style; -1 means unset and leaves the icon at its natural size under
     * imgLP.
     */
    private int iconWidth = -1;
    private int iconHeight = -1;
    private String iconMode = "";

    /**
     * Defaults to single choice.
     */
    public ChoiceInputPickController(){
        this(false);
    }

    public ChoiceInputPickController(boolean isMultiChoice){
        this.isMultiChoice = isMultiChoice;
    }
 
    /**
     * Reads grid, selection and icon style for the current style class and then builds one
     * vertical cell per choice item: an icon over a centred label, with a click listener carrying
     * the item's object id. The content object must be a ChoiceInput or MultiChoiceInput, since
     * items.length is read directly. getChoiceItems may check an initial item as a side effect,
     * and the final background pass makes that visible.
     */
    public void createCellItems(){
        MenuItem[] items = getChoiceItems();
        cellItems = new LinearLayout[items.length];
        cellItemIds = new String[items.length];
        String styleClass = getStyleClass();
        nCols = reactorSection.getStyleInteger("choice-style-grid-cols", styleClass, 2);
        Insets selInsets = reactorSection.getStyleInsets("choice-style-grid-selector-insets", styleClass, new Insets(DEF_INSET, DEF_INSET, DEF_INSET, DEF_INSET));
        Insets itemInsets = reactorSection.getStyleInsets("choice-style-grid-item-insets", styleClass, new Insets(DEF_INSET, DEF_INSET, DEF_INSET, DEF_INSET));
        selClr = reactorSection.getStyleColor("sel-clr", styleClass, DEF_SEL_CLR);
        int iconSize = reactorSection.getStyleInteger("menu-icon-size",styleClass,-1);
        iconWidth = reactorSection.getStyleInteger("menu-icon-width",styleClass,iconSize);
        iconHeight = reactorSection.getStyleInteger("menu-icon-height",styleClass,iconSize);
        iconMode = getSection().getStyleString("menu-icon-mode",styleClass,"");

        // Width 0 keeps a cell's content from setting its column width; the table built in
        // createContentView stretches all columns, so the columns share the row width.
        TableRow.LayoutParams rowLP = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        rowLP.width = 0;
        rowLP.setMargins(selInsets.left(), selInsets.top(), selInsets.right(), selInsets.bottom());

        LinearLayout.LayoutParams txtLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // A fixed 2 px top margin here and a 2 px bottom margin on the icon leave a 4 px gap
        // between icon and label, whatever the item insets are.
        txtLP.setMargins(itemInsets.left(), 2, itemInsets.right(), itemInsets.bottom());

        LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLP.setMargins(itemInsets.left(), itemInsets.top(), itemInsets.right(), 2);

        for(int i=0; i<items.length; i++){
           final MenuItem item = items[i];
           LinearLayout cell = new LinearLayout(getContext());
           ImageView img = new ImageView(getContext());

            Drawable d = getSection().getDrawable(item.itemImage);
            if(d != null)
            {
                img.setImageDrawable(d);
            }
            // With a positive column count the icon is capped at its share of the screen width.
            // For example, a 1080 px wide display with 2 columns gives 540, and default selector
            // insets of 5 + 5 bring it to 530. A column count of 0 or less skips the cap.
            if(nCols>0){
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                int imgMaxWidth = (dm.widthPixels / nCols);
                imgMaxWidth = imgMaxWidth - selInsets.left() - selInsets.right();
                // With neither menu-icon-width nor menu-icon-height (nor menu-icon-size) styled,
                // the icon simply fills the cell width and wraps its height.
                if(iconWidth == -1 && iconHeight == -1)
                    img.setLayoutParams(imgLP);
                else{
                    // menu-icon-mode picks one gravity, used both in the icon's layout params and
                    // as the cell's gravity; an unknown or empty mode centres.
                    int gravity;
                    if(iconMode.equalsIgnoreCase("bottom")){
                        gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    }else if(iconMode.equalsIgnoreCase("bottomleft") ||
                             iconMode.equalsIgnoreCase("bottomright")){
                        gravity = Gravity.LEFT | Gravity.BOTTOM;
                    }else if(iconMode.equalsIgnoreCase("center")){
                        gravity = Gravity.CENTER;
                    }else if(iconMode.equalsIgnoreCase("left")){
                        gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    }else if(iconMode.equalsIgnoreCase("right")){
                        gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    }else if(iconMode.equalsIgnoreCase("top")){
                        gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    }else if(iconMode.equalsIgnoreCase("topleft")){
                        gravity = Gravity.LEFT | Gravity.TOP;
                    }else if(iconMode.equalsIgnoreCase("topright")){
                        gravity = Gravity.RIGHT | Gravity.TOP;
                    }else{ //default
                        gravity = Gravity.CENTER;
                    }

                    // A styled size of 0 or more is used as pixels; a negative one becomes
                    // WRAP_CONTENT. For example, width 48 with height unset gives 48 px by wrap.
                    int width = iconWidth<0 ? LinearLayout.LayoutParams.WRAP_CONTENT : iconWidth;
                    int height = iconHeight<0 ? LinearLayout.LayoutParams.WRAP_CONTENT : iconHeight;
                    FrameLayout.LayoutParams frameImgLP = new FrameLayout.LayoutParams(width,height,gravity);

                    img.setLayoutParams(frameImgLP);
                    cell.setGravity(gravity);

                    // The same mode string also picks the scale type; modes that only name a
                    // position fall through to CENTER_INSIDE.
                    if(iconMode.equals("aspectfill"))
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    else if(iconMode.equalsIgnoreCase("aspectfit"))
                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    else if(iconMode.equalsIgnoreCase("center"))
                        img.setScaleType(ImageView.ScaleType.CENTER);
                    else if(iconMode.equalsIgnoreCase("centerinside"))
                        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    else if(iconMode.equalsIgnoreCase("scalefill"))
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                    else
                        img.setScaleType(ImageView.ScaleType.CENTER_INSIDE); //default
               }
                // adjustViewBounds together with the max width lets the icon shrink to the column
                // width while keeping its aspect ratio.
                img.setAdjustViewBounds(true);
                img.setMaxWidth(imgMaxWidth);
            }
            else
                img.setLayoutParams(imgLP);
            
            cell.addView(img);

           // Labels are styled from txt-font and txt-clr, with opaque black as the fallback
           // colour.
           ReactorTextView tv = new ReactorTextView(getContext());
           tv.setLayoutParams(txtLP);

           String styleClass2 = getStyleClass();
          
           TextProperties defFont = new TextProperties();
           defFont = reactorSection.getStyleFont("txt-font", styleClass2, defFont);
           defFont.setTextColor(reactorSection.getStyleColor("txt-clr", styleClass2, 0xFF000000));
           defFont.setOnTextView(tv);
                
           tv.setGravity(Gravity.CENTER);
           
           tv.setText(item.itemLabel);
           // Turning horizontal scrolling off lets long labels wrap onto several lines inside the
           // cell.
           tv.setHorizontallyScrolling(false);           
           cell.addView(tv);
           
           cell.setLayoutParams(rowLP);
           cell.setOrientation(LinearLayout.VERTICAL);
           cell.setVisibility(View.VISIBLE);
           // The listener captures the final item, so each cell reports its own object id even
           // though the loop variable changes.
           cell.setOnClickListener(new View.OnClickListener(){
              @Override
              public void onClick(View view){
                ChoiceInputPickController.this.itemClicked(item.getObjectId());
              }
           });
           cellItems[i] = cell;
           cellItemIds[i] = item.getObjectId();
        }
        // Paints the cells after they exist, so items that were already checked (an initial
        // selection or an earlier answer) show the selection colour.
        setBackgroundForCheckedAlternative();
    }


    /**
     * Builds ScrollView > TableLayout: a title row spanning every column, then the cells from
     * createCellItems packed nCols per row, each row with the item background colour and equal
     * weight. It also reads editable from whichever input type the content object is.
     */
    @Override
    public View createContentView(){

        nCols = reactorSection.getStyleInteger("choice-style-grid-cols", getStyleClass(), 2);
        itemBkgClr = reactorSection.getStyleColor("choice-style-grid-item-bkg-clr", getStyleClass(), DEF_ITEM_BKG);
        pickRows = new ArrayList<TableRow>();

        if(isMultiChoice){
            isEditable = getMultiChoiceInput().getBooleanProperty("editable", true);
            getCompiledText(getMultiChoiceInput().getTitle());
        }else{
            isEditable = getChoiceInput().getBooleanProperty("editable", true);
            getCompiledText(getChoiceInput().getTitle());
        }

        FrameLayout.LayoutParams svLP = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        FrameLayout.LayoutParams tblLP = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        TableLayout.LayoutParams rowLP = new TableLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        rowLP.weight = 1f;

        // The anonymous ScrollView keeps the page buttons in step: after each scroll, and after
        // each measure pass using measured heights, because real heights are not yet set during
        // layout.
        final ScrollView sv = new ScrollView(getContext()) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
               super.onScrollChanged(l, t, oldl, oldt);
               updatePageUpDownButtons();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
               super.onMeasure(widthMeasureSpec, heightMeasureSpec);
               int contentViewHeight = ((ScrollView)contentView).getChildAt(0).getMeasuredHeight();
               int viewHeight = contentView.getMeasuredHeight();
               updatePageUpDownButtons(contentViewHeight, viewHeight);
            }
        };

        sv.setLayoutParams(svLP);
        // fillViewport stretches the table to at least the visible height, so the rows, each with
        // weight 1, share a short grid's spare space.
        sv.setFillViewport(true);

        TableLayout table = new TableLayout(getContext());
        table.setLayoutParams(tblLP);
        table.setStretchAllColumns(true);
        table.setScrollContainer(true);
        table.setVerticalScrollBarEnabled(true);
        
        TableRow.LayoutParams titleLP = new TableRow.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        titleLP.weight = 1f;
        // Spanning nCols lets the title cover the whole grid width.
        titleLP.span = nCols; 
        table.addView(createInlineTitleView(), titleLP);

        createCellItems();
        TableRow newRow = new TableRow(getContext());
        int col=0;

        // A row is flushed when it is full at the start of the next item, and the last, possibly
        // partial, row is added after the loop. For example, 5 items and 2 columns give rows
        // [0,1], [2,3], [4]. With no items, only the title is added.
        if(cellItems!=null && cellItems.length>0)
        {
            for(int i=0; i<cellItems.length; i++){

                if(col>=nCols){
                    newRow.setLayoutParams(rowLP);
                    newRow.setBackgroundColor(itemBkgClr);
                    table.addView(newRow, rowLP);
                    pickRows.add(newRow);
                    newRow = new TableRow(getContext());
                    col=0;
                }
                newRow.addView(cellItems[i]);
                col++;
            }

            newRow.setLayoutParams(rowLP);
            newRow.setBackgroundColor(itemBkgClr);
            table.addView(newRow, rowLP);
            pickRows.add(newRow);
        }
        sv.addView(table);
        return sv;
    }


    /**
     * Adds the page up/down buttons after the superclass has built the root, but only when the
     * style flag show-page-scroll-buttons is set.
     */
    @Override
    public View createRootView() {
        View rootView = super.createRootView();
        String styleClass = getStyleClass();

        if(getSection().getStyleFlag("show-page-scroll-buttons", styleClass, false)){
           createPageScrollButtons();
           updatePageUpDownButtons();
        }

        return rootView;
    }
 
    /**
     * Stay null until createPageScrollButtons runs; updatePageUpDownButtons returns early while
     * either is null.
     */
    ImageButton pageUpButton=null;
    ImageButton pageDownButton=null;

    /**
     * Buttons are placed by RelativeLayout rules against the content container, so nothing is
     * created unless controllerView is a RelativeLayout and contentContainer exists.
     */
    public void createPageScrollButtons(){
       RelativeLayout relLayout = null;
       if(controllerView instanceof RelativeLayout){
          relLayout = (RelativeLayout)controllerView;
       }

       ViewGroup contentView = this.contentContainer;
       
       if(relLayout == null || contentView == null)
          return;

       createPageScrollButtons(relLayout, contentView);
    }
   
    /**
     * Creates both buttons and adds each to relLayout only if its page-scroll-*-enabled flag is
     * on. The up button is aligned to the content's top and the down button to its bottom, and
     * each is placed horizontally by its align style (left, right or center, default right).
     * Background colour, alpha and padding are applied to both buttons even when they are not
     * added.
     */
    public void createPageScrollButtons(RelativeLayout relLayout, View contentView){
        String styleClass = getStyleClass();
        ReactorSection section = getSection();

        int scrollImgMargin = section.getStyleInteger("page-scroll-img-margin", styleClass, 5);
        int scrollImgPadding = section.getStyleInteger("page-scroll-img-padding", styleClass, 10);
        
        pageUpButton = new ImageButton(this.getContext());
        pageUpButton.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View arg0) {
            scrollPageUp();
          }
        });
        Drawable img = section.getStyleDrawable("page-scroll-up-img", styleClass);
        // A styled drawable wins; otherwise the platform's up arrow is used.
        if(img!=null)
           pageUpButton.setImageDrawable(img);
        else
           pageUpButton.setImageResource(android.R.drawable.arrow_up_float);
      
        RelativeLayout.LayoutParams scrollUpLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        if(section.getStyleFlag("page-scroll-up-enabled", styleClass, true)){
           scrollUpLp.addRule(RelativeLayout.ALIGN_TOP, contentView.getId());
           String Align = section.getStyleString("page-scroll-up-align", styleClass, "right");
           // Any value other than left, right or center adds no horizontal rule, so the button
           // falls to the layout's default horizontal position.
           if (Align.equals("left"))
              scrollUpLp.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
           else if (Align.equals("right"))
              scrollUpLp.addRule(RelativeLayout.ALIGN_RIGHT, contentView.getId());
           else if (Align.equals("center"))
              scrollUpLp.addRule(RelativeLayout.CENTER_HORIZONTAL, contentView.getId());

           scrollUpLp.setMargins(scrollImgMargin, scrollImgMargin, scrollImgMargin, scrollImgMargin);
           relLayout.addView(pageUpButton, scrollUpLp);

        }

        pageDownButton = new ImageButton(this.getContext());
        pageDownButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
               scrollPageDown();
            }
        });
        img = section.getStyleDrawable("page-scroll-down-img", styleClass);
        if(img!=null)
           pageDownButton.setImageDrawable(img);
        else
           pageDownButton.setImageResource(android.R.drawable.arrow_down_float);

        if(section.getStyleFlag("page-scroll-down-enabled", styleClass, true)){
           RelativeLayout.LayoutParams scrollDownLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
           scrollDownLp.addRule(RelativeLayout.ALIGN_BOTTOM, contentView.getId());
           String Align2 = section.getStyleString("page-scroll-down-align", styleClass, "right");
           if (Align2.equals("left"))
              scrollDownLp.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
           else if (Align2.equals("right"))
              scrollDownLp.addRule(RelativeLayout.ALIGN_RIGHT, contentView.getId());
           else if (Align2.equals("center"))
              scrollDownLp.addRule(RelativeLayout.CENTER_HORIZONTAL, contentView.getId());

           scrollDownLp.setMargins(scrollImgMargin, scrollImgMargin, scrollImgMargin, scrollImgMargin);
           relLayout.addView(pageDownButton, scrollDownLp);
        }

        String bkgClr = section.getStyleString("page-scroll-bkg-clr", styleClass, "");
        // An empty style string keeps the buttons' default background; StyleClass.parseColor gets
        // 0 as its fallback.
        if(bkgClr.length()>0){
           int color = StyleClass.parseColor(bkgClr, 0);
           pageUpButton.setBackgroundColor(color);
           pageDownButton.setBackgroundColor(color);
        }
        // ImageView image alpha from 0 to 255; the default 255 leaves the arrows opaque.
        int opacity = section.getStyleInteger("scroll-img-transparency", styleClass, 255);
        pageUpButton.setAlpha(opacity);
        pageDownButton.setAlpha(opacity);

        pageUpButton.setPadding(scrollImgPadding, scrollImgPadding, scrollImgPadding, scrollImgPadding);
        pageDownButton.setPadding(scrollImgPadding, scrollImgPadding, scrollImgPadding, scrollImgPadding);
    }

    /**
     * Scroll-position flags written by updateScrollInfo and read by updatePageUpDownButtons; both
     * true means all content fits.
     */
    boolean positionSetToTop = false;
    boolean positionSetToBottom = false;
    /**
     * fullScroll jumps straight to the top edge rather than one page, then the buttons are
     * updated.
     */
    public void scrollPageUp(){
        if(contentView instanceof ScrollView)
           ((ScrollView)contentView).fullScroll(ScrollView.FOCUS_UP);
        updatePageUpDownButtons();
    }
    
    public void scrollPageDown(){
        if(contentView instanceof ScrollView)
           ((ScrollView)contentView).fullScroll(ScrollView.FOCUS_DOWN);
        updatePageUpDownButtons();
    }

    /**
     * Uses the laid-out heights of the scroll view and its single child; contentView is cast to
     * ScrollView, so it must be one.
     */
    public void updatePageUpDownButtons(){
       int contentViewHeight = ((ScrollView)contentView).getChildAt(0).getHeight();
       int viewHeight = contentView.getHeight();
       updatePageUpDownButtons(contentViewHeight, viewHeight);
    }
  
    /**
     * Visibility follows position: content fits, both hidden; at top, only down shown; at bottom,
     * only up shown; in between, both shown. Buttons are made INVISIBLE, not GONE, so they keep
     * their place in the layout.
     */
    public void updatePageUpDownButtons(int contentViewHeight, int viewHeight){

       if(pageDownButton==null || pageUpButton==null)
          return;

       updateScrollInfo(contentViewHeight, viewHeight);

       if(positionSetToTop && positionSetToBottom){
          pageUpButton.setVisibility(ImageButton.INVISIBLE);
          pageDownButton.setVisibility(ImageButton.INVISIBLE);
       }else if(positionSetToTop){
          pageUpButton.setVisibility(ImageButton.INVISIBLE);
          pageDownButton.setVisibility(ImageButton.VISIBLE);
       }else if(positionSetToBottom){
          pageUpButton.setVisibility(ImageButton.VISIBLE);
          pageDownButton.setVisibility(ImageButton.INVISIBLE);
       }else{
          pageUpButton.setVisibility(ImageButton.VISIBLE);
          pageDownButton.setVisibility(ImageButton.VISIBLE);
       }
    }

    /**
     * Equal heights mean everything fits. Otherwise scrollY 0 means the top, and scrollY plus view
     * height equal to content height means the bottom. For example, content 2000, view 800 and
     * scrollY 1200 give 1200 + 800 = 2000, which is the bottom. Exact comparisons are used, so any
     * gap of one pixel counts as the middle.
     */
    public void updateScrollInfo(int contentViewHeight, int viewHeight){
       if(contentViewHeight==viewHeight){
          positionSetToTop = true;
          positionSetToBottom = true;
       }else if(((ScrollView)contentView).getScrollY() == 0){
          positionSetToTop = true;
          positionSetToBottom = false;
       }else if(((ScrollView)contentView).getScrollY()+viewHeight == contentViewHeight){
          positionSetToTop = false;
          positionSetToBottom = true;
       }else{
          positionSetToTop = false;
          positionSetToBottom = false;
       }
    }
   
   /**
    * Re-applies every cell icon from the section, re-reads icon style and min/max selection, finds
    * the answer command and sets its enabled state from the current selection without showing a
    * message. It uses cellItems, so the content view must already exist.
    */
   @Override
   public void revalidate(){
      super.revalidate();
      String styleClass = getStyleClass();
      MenuItem[] items = getChoiceItems();
      // Images are looked up by position, so items[i] must still match cellItems[i]; the items are
      // only randomized once, which keeps the order stable.
      for(int i=0; i<cellItems.length; i++){
         LinearLayout ll = cellItems[i];
         for(int k=0; k<ll.getChildCount(); k++){
            View child = ll.getChildAt(k);
            if(child instanceof ImageView)
               ((ImageView)ll.getChildAt(k)).setImageDrawable(getSection().getDrawable(items[i].itemImage));
         }
      }

      int iconSize = reactorSection.getStyleInteger("menu-icon-size",styleClass,-1);
      iconWidth = reactorSection.getStyleInteger("menu-icon-width",styleClass,iconSize);
      iconHeight = reactorSection.getStyleInteger("menu-icon-height",styleClass,iconSize);
      iconMode = reactorSection.getStyleString("menu-icon-mode",styleClass,"");
      
      parseMinMaxSelect();
      answerCmd = reactorSection.getStyleValue("choice-answer-cmd", styleClass);

      if(answerCmd!=null)
         setCommandEnabled(answerCmd, validateAnswer(false));
      else{
         answerCmd2 = getCommandIdContainingTarget("__answer");
         if(answerCmd2!=null)
            setCommandEnabled(answerCmd2, validateAnswer(false));
      }
      
   }


    /**
     * Taps on a read-only grid are logged and ignored; otherwise the selection changes first and
     * the default command then sees the new state.
     */
    public void itemClicked(String objectId){
      Console.println(objectId + " clicked");


      if(!isEditable){
         return;
      }
      
      itemSelected(objectId);
      invokeDefaultCommand();
    }

    /**
     * An empty defaultCommand does nothing. The command's target goes through this class's
     * invokeTarget, so a default command can run macros such as answer.
     */
    public void invokeDefaultCommand() {
        DisplayableObject dispObj = (DisplayableObject)contentObject;
        if(dispObj.defaultCommand.length()>0){
           String cmd = dispObj.getCommandTarget(dispObj.defaultCommand);
           invokeTarget(cmd);
        }
    }
    
    /**
     * Multi choice toggles the tapped id and then applies single_choice exclusivity. Single choice
     * checks only the tapped id and unchecks every other cell, so tapping a checked item leaves it
     * checked. Both paths repaint the cells and refresh the answer command's enabled state.
     */
    public void itemSelected(String objectId){
        if(isEditable){
           if(isMultiChoice){
              //the item eddded as "checked" - has not been set to CHECK yet .. (it is changed in setCheckedState)
              //so etAccording to that it will be removed or added
              boolean isAdded = true;

              // isAdded stays true only if the id is not yet checked, so the same tap checks an
              // unchecked item and unchecks a checked one.
              for(int j = 0; j < checkedItems.size(); j++){
                  if(checkedItems.get(j).equals(objectId)){
                     isAdded=false;
                  }
              }
              if(isAdded){
                 setCheckedState(objectId, true);
              }else{
                 setCheckedState(objectId, false);
              }

              checkExclusiveItem(objectId, isAdded);
           }else{
               Console.println("itemSelected id = " + objectId);

               for(int i=0; i<cellItems.length; i++){
                  String itemId = cellItemIds[i];
                  setCheckedState(itemId, itemId.equals(objectId));
               }
           }

           setBackgroundForCheckedAlternative();

           if(answerCmd!=null)
              setCommandEnabled(answerCmd, validateAnswer(false));
           else if(answerCmd2!=null)
              setCommandEnabled(answerCmd2, validateAnswer(false));
        }
    }
    
    /**
     * Checked cells get the selection colour; the others get 0, which is fully transparent, so the
     * row background shows through.
     */
    private void setBackgroundForCheckedAlternative(){
        for(int i=0; i<cellItems.length; i++){
           if(checkedItems.contains(cellItemIds[i]))
               cellItems[i].setBackgroundColor(selClr);
           else
               cellItems[i].setBackgroundColor(Color.alpha(0));            
        }
    }
  
    /**
     * Sets an image only on cells whose item image id equals the loaded resource id, so other
     * cells keep their current drawables.
     */
    @Override
    public void resourceLoaded(MidpResource resource){
        super.resourceLoaded(resource);
        MenuItem[] items = getChoiceItems();
        for(int i=0; i<cellItems.length; i++){
           LinearLayout ll = cellItems[i];
           for(int k=0; k<ll.getChildCount(); k++){
              View child = ll.getChildAt(k);
              if(child instanceof ImageView && items[i].itemImage.equals(resource.getResourceId()))
                 ((ImageView)ll.getChildAt(k)).setImageDrawable(getSection().getDrawable(items[i].itemImage));
          }
        }
    }
    
    /**
     * Restores the selection from a saved answer. Type 10 applies to a ChoiceInput and types 45
     * and 37 to a MultiChoiceInput; each item is checked or unchecked by its numeric id. Only
     * checkedItems changes here; the cells show it the next time
     * setBackgroundForCheckedAlternative runs.
     */
    @Override
    public void setInitialValueFromAnswerPacket(AnswerPacket ansPacket){
        Console.w("ChoiceInputViewController.setInitialValueFromAnswerPacket() - AnswerPacket is " + ansPacket);

        if(ansPacket==null){
            Console.w("AnswerPacket is null");
            return;
        }
        ChoiceInput choiceInput = this.getChoiceInput();
        MultiChoiceInput multiChoiceInput = this.getMultiChoiceInput();


        // Every item is set from the packet, so an initial selection made by getChoiceItems is
        // cleared when the packet does not select it.
        if(choiceInput!=null && ansPacket.getType() == 10){
           for(int i=0; i<choiceInput.choiceItems.length; i++){
              setCheckedState(choiceInput.choiceItems[i].objectId, ansPacket.isSelected(choiceInput.choiceItems[i].getNumericId()));
            }
        }else if(multiChoiceInput!=null){
            if(ansPacket.getType() == 45){
                for(int i=0; i<multiChoiceInput.choiceItems.length; i++)
                   setCheckedState(multiChoiceInput.choiceItems[i].objectId, ansPacket.isSelected(multiChoiceInput.choiceItems[i].getNumericId()));
            }else if(ansPacket.getType() == 37){
               // Type 37 holds one nested packet per question: each item is matched by its qid
               // property and checked by its parsed choice id. A parse failure stops the loop, and
               // items handled before it keep their new state.
               try{
                  //iterate the choices to be displayed
                  for(int i = 0; i < multiChoiceInput.choiceItems.length; i++){
                     //get the value of the question id to be matched against the packet
                     String answerId = multiChoiceInput.choiceItems[i].getProperty(GEN_ANSWER_QID_PROPERTY);

                     for(int j = 0; j < ansPacket.ansPackets.length; j++){
                        AnswerPacket p = (AnswerPacket)ansPacket.ansPackets[j];
                        if(p.answerId.equals(answerId)){
                           setCheckedState(multiChoiceInput.choiceItems[i].objectId, p.isSelected(Integer.parseInt(multiChoiceInput.choiceItems[i].getProperty(GEN_ANSWER_CHOICEID_PROPERTY))));
                        }
                     }
                  }
               }catch(Exception e){
                  e.printStackTrace();
               }
            }
        }else{
            // A packet that fits neither input type changes no selection and is only logged.
            Console.w("AnswerPacket type and input type does not match. AnswerPacket type = " + ansPacket.getType() + ", input class = " + contentObject.getClass().getName());
        }
    }
  
    /**
     * Idempotent: checking an id twice stores it once, and unchecking an absent id does nothing.
     * For example, add "a", add "a", then remove "a" leaves the list empty.
     */
    public void setCheckedState(String objectId, boolean state){
        if(state){
           if(!getCheckedState(objectId))
              checkedItems.add(objectId);
        }else{
           if(getCheckedState(objectId)){
              checkedItems.remove(objectId);            
            }
        }
    }

    public boolean getCheckedState(String objectId){
        return checkedItems.contains(objectId);
    }

    /**
     * Flags follow the current order of getChoiceItems, which may be randomized, so index i
     * belongs to items[i] and not to an item's numeric id.
     */
    public boolean[] getCheckedStateArray(){
        MenuItem[] items = getChoiceItems();
        int len = items.length;
        boolean[] retArr = new boolean[len];
        for(int i=0; i<len; i++){
           retArr[i] = getCheckedState(items[i].objectId);
        }
        return retArr;
    }

    public ChoiceInput getChoiceInput(){
       if(contentObject instanceof ChoiceInput)
          return (ChoiceInput)contentObject;
       else
          return null;
    }

    public MultiChoiceInput getMultiChoiceInput(){
       if(contentObject instanceof MultiChoiceInput)
          return (MultiChoiceInput)contentObject;
       else
          return null;
    }

     /**
      * Hook listeners may write a "randomSeed" entry into the map, which starts as null. That seed
      * applies only to the first randomization of the content object, because later calls see
      * itemsRandomized and keep the order. Returns null when the content object is neither choice
      * type.
      */
     public MenuItem[] getChoiceItems(){
        String randomSeed = null;
        HashMap<String, Object> hookParams = new HashMap<String, Object>();
        hookParams.put("randomSeed", randomSeed);
        hookParams.put("view_controller", this);
        hookParams.put("content_object", contentObject);
        getSection().getReactorController().getHookManager().throwHook("getChoiceItemRandomSeed", hookParams);
        randomSeed = (String)hookParams.get("randomSeed");

        if(getChoiceInput() != null){
            randomizeChoiceInput(getChoiceInput(), randomSeed);
            MenuItem[] items = getChoiceInput().choiceItems;
            int initialSelected = getChoiceInput().getInitiallySelectedIndex();
            Console.println( "Setting initial selection " + initialSelected);
            // This runs on every call. The initial item is checked only while no item is checked,
            // so a later pick by the user is kept.
            if(initialSelected > -1 && checkedItems.isEmpty())
               this.setCheckedState(items[initialSelected].getObjectId(), true);
            return items;
        }else if(getMultiChoiceInput() != null){
            randomizeChoiceInput(getMultiChoiceInput(), randomSeed);
            return getMultiChoiceInput().choiceItems;
        }else{
            return null;
        }
    }
    
     /**
      * Shuffles only when the randomize property is exactly "1". The comma-separated anchor
      * property lists object ids whose positions must not move. The itemsRandomized flag on the
      * content object makes this a one-time change to its shared array.
      */
     public static void randomizeChoiceInput(ContentObject choiceMenu, String randomSeed){
        ChoiceInput choiceInput = null;
        MultiChoiceInput multiChoiceInput = null;

        if(choiceMenu instanceof ChoiceInput){
            choiceInput = (ChoiceInput)choiceMenu;
        }else if(choiceMenu instanceof MultiChoiceInput){
            multiChoiceInput = (MultiChoiceInput)choiceMenu;
        }else{
            return;
        }
        
        if(choiceMenu.getProperty("randomize") != null &&
           choiceMenu.getProperty("randomize").equals("1")){

              String[] anchor;
              if(choiceMenu.getProperty("anchor") != null)
                 anchor = choiceMenu.getProperty("anchor").split(",");
              else
                 anchor = new String[0];

           if(choiceInput != null && !choiceInput.itemsRandomized){
              randomizeItems(choiceInput.choiceItems, anchor, randomSeed);
              choiceInput.itemsRandomized = true;
           }
           if(multiChoiceInput != null && !multiChoiceInput.itemsRandomized){
              randomizeItems(multiChoiceInput.choiceItems, anchor, randomSeed);
              multiChoiceInput.itemsRandomized = true;
           }
        }
    }
    
     /**
      * The seed, when given, must be a decimal long, or Long.valueOf throws NumberFormatException;
      * the same seed and starting order give the same result.
      */
     public static void randomizeItems(MenuItem[] items, String[] anchor, String seed){
        int len = items.length;
        Random random;
        if(seed != null)
           random = new Random(Long.valueOf(seed).longValue());
        else
           random=new Random();
        
        // tmp[i] records the index of the item whose id is anchor[i].
        int ancLen = anchor.length;
        int[] tmp = new int[ancLen];
        for(int i=0; i<ancLen; i++){
            for(int j=0; j<len; j++){
                if(items[j].objectId.equals(anchor[i]))
                    tmp[i] = j;
            }
        }

        // Each free position swaps with a random index, and draws that land on an anchored index
        // are retried, so anchored items keep their place. For example, with 4 items and anchor
        // "d" at index 3, indices 0 to 2 each swap within 0 to 2.
        for(int i=0; i<len; i++){
            boolean anchored = false;
            for(int k=0; k<ancLen; k++)
                if(i==tmp[k])
                    anchored = true;

            if(!anchored){
                int nx;
                boolean dup;
                do{
                   dup = false;
                   nx = random.nextInt(len);
                   for(int k=0; k<ancLen; k++)
                       if(tmp[k]==nx)
                          dup = true;
                }while(dup);
                MenuItem menuItem = items[i];
                items[i] = items[nx];
                items[nx] = menuItem;
            }
        }
    }
    
    /**
     * Answers under the section's id.
     */
    @Override
    public AnswerPacket getAnswerPacket(){
       return getAnswerPacket(reactorSection.getId());
    }
   
    /**
     * Single choice sends the numeric id of the checked item. A multi-choice input without
     * generate-from-answer sends one flag per item. With generate-from-answer it sends one nested
     * packet per qid group, wrapped in a packet named after the input's object id. Any other
     * content object gives null.
     */
    public AnswerPacket getAnswerPacket(String answerId){
        ChoiceInput choiceInput = getChoiceInput();
        if(choiceInput!=null)
            return choiceInput.getAnswer(answerId, getSingleChoiceAnswer());
        else{
            MultiChoiceInput multiChoiceInput = getMultiChoiceInput();
            if(multiChoiceInput == null)
                return null;
            else{
               if(multiChoiceInput.getProperty("generate-from-answer") == null)
                  return multiChoiceInput.getAnswer(answerId, getCheckedStateArray());
               else{
                  ArrayList<Object[]> groups = new ArrayList<Object[]>();
                  for(int i = 0; i < multiChoiceInput.choiceItems.length; i++){
                      String qId = multiChoiceInput.choiceItems[i].getProperty(GEN_ANSWER_QID_PROPERTY);
                      String cId = multiChoiceInput.choiceItems[i].getProperty(GEN_ANSWER_CHOICEID_PROPERTY);
                      boolean checkedState = getCheckedState(multiChoiceInput.choiceItems[i].objectId);
                      addToGroupAnswer(groups, qId, cId, checkedState);
                  }
                  ReactorPacket[] answers = new ReactorPacket[groups.size()];
                  for(int i = 0; i < answers.length; i++){
                      answers[i] = getGroupedAnswerPacket(groups.get(i), answerId);
                  }
                  return new AnswerPacket(answerId, multiChoiceInput.objectId, answers);
               }
            }
        }
    }
    
    /**
     * Each group is an Object[3] of qId, the choice ids and their checked flags, and groups keep
     * first-seen order. For example, items with qids q1, q2, q1 give q1 with two entries and q2
     * with one.
     */
    void addToGroupAnswer(ArrayList<Object[]> groups, String qId, String cId, boolean state){
        Object[] group = null;

        for(int i = 0; i < groups.size(); i++){
           Object[] group2 = groups.get(i);

           if(group2[0].equals(qId)){
              group = group2;
              break;
           }
        }

        if(group == null){
           group = new Object[3];
           group[0] = qId;
           group[1] = new Vector<String>();
           group[2] = new Vector<Boolean>();
           groups.add(group);
        }
        ((Vector<String>)group[1]).addElement(cId);
        ((Vector<Boolean>)group[2]).addElement(new Boolean(state));
    }

    /**
     * Turns one group into a packet for question group[0]. Each choice id string must parse as an
     * int, or NumberFormatException leaves getAnswerPacket.
     */
    AnswerPacket getGroupedAnswerPacket(Object[] group, String answerId){
        Vector<String> cIds = (Vector<String>)group[1];
        Vector<Boolean> states = (Vector<Boolean>)group[2];
        int size = cIds.size();
        int[] choiceIds = new int[size];
        boolean[] selected = new boolean[size];
        for(int j = 0; j < size; j++){
           choiceIds[j] = Integer.parseInt(cIds.elementAt(j));
           selected[j] = states.elementAt(j).booleanValue();
        }
        return new AnswerPacket(answerId, (String)group[0], choiceIds, selected);
    }
    
    /**
     * Scans in current item order and returns the first checked item's numeric id; -1 when nothing
     * is checked or the input is not single choice.
     */
    public int getSingleChoiceAnswer(){
       ChoiceInput choiceInput = getChoiceInput();
        
       if(choiceInput == null)
          return -1;
       else{
           for(int i=0; i<choiceInput.choiceItems.length; i++){
               
              if(this.getCheckedState(choiceInput.choiceItems[i].objectId))
              {
                return choiceInput.choiceItems[i].getNumericId();
               }
            }
            return -1;
        }
    }
  
     /**
      * The minimum is checked first, so at most one toast appears per call.
      */
     @Override
     public boolean validateAnswer(boolean showMessage){
        if(!validateMinSelect(showMessage))
            return false;
        if(!validateMaxSelect(showMessage))
            return false;
        
        return true;
    }

    public boolean validateMaxSelect(boolean showMessage){
       if(getCheckedCount() > getMaxSelect()){

           if(showMessage){
              // The template's $max is replaced with the limit. For example, max 3 with 4 checked
              // shows "You cannot select more than 3 items".
              String msg = this.reactorSection.getStyleString("max-select-txt", getStyleClass(), "You cannot select more than $max items");
              msg = msg.replace("$max", Integer.toString(getMaxSelect()));
              Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
           }

           return false;
        }else{
            return true;
        }

    }
    
    public boolean validateMinSelect(boolean showMessage){
        if(getCheckedCount() < getMinSelect()){
            if(showMessage){
               // Same pattern as the max check, with $min replaced by the minimum.
               String msg = this.reactorSection.getStyleString("min-select-txt", getStyleClass(), "You must select at least $min item");
               msg = msg.replace("$min", Integer.toString(getMinSelect()));
               Toast.makeText(this.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
            return false;
        }else{
          return true;
        }
    }
    
     public int getCheckedCount(){
        return checkedItems.size();
    }

    public int getMinSelect(){
        return this.minSelect;
    }

    public int getMaxSelect(){
        return this.maxSelect;
    }
    
     /**
      * Handles the choice macros locally and returns after each one; any other target goes to the
      * superclass. answer sends only when validation passes, and on failure the validation toast
      * is the only feedback.
      */
     @Override
     public void invokeTarget(String targetId){
        if(Script.isMacro(targetId, "answer")){
            if(validateAnswer(true)){
               AnswerPacket packet = getAnswerPacket();
                getSection().getReactorController().sendPacket(packet);
                isAnswered = true;
            }
            return;
        }else if(Script.isMacro(targetId, "setanswered")){
                String macParam = Script.getFirstParameter(targetId);

                isAnswered = Script.parseBoolean(macParam);

                return;
        
        }else if(Script.isMacro(targetId, "ifanswered")){
                // ifanswered runs its first parameter when answered and its second when not; a
                // missing parameter means nothing runs.
                if(isAnswered){
                   String macParam = Script.getFirstParameter(targetId);
                   if(macParam!=null){
                      invokeTarget(macParam);
                      return;
                   }
                }else{
                   String macParam = Script.getSecondParameter(targetId);
                   if(macParam!=null){
                      invokeTarget(macParam);
                      return;
                   }
                }

                return;

        }else if(Script.isMacro(targetId, "saveform")){
            // One timestamp is taken up front and used both inside the packet and as the save key,
            // so the two agree.
            long clientStartTime = System.currentTimeMillis();
            AnswerPacket answerPacket = getAnswerPacket();
    
            ReactorPacket[] ansRPackets;
            // A FormSaveId entry is added only when FormViewController.formSaveId is positive;
            // either way the start time comes first and the answer last.
            if(FormViewController.formSaveId > 0){
                ansRPackets = new ReactorPacket[3];
                ansRPackets[0] = new AnswerPacket(this.getSection().getId(), "ClientStartTime", Long.toString(clientStartTime));
                ansRPackets[1] = new AnswerPacket(this.getSection().getId(), "FormSaveId", Long.toString(FormViewController.formSaveId));
                ansRPackets[2] = answerPacket;                
            }else{
                ansRPackets = new ReactorPacket[2];
                ansRPackets[0] = new AnswerPacket(this.getSection().getId(), "ClientStartTime", Long.toString(clientStartTime));
                ansRPackets[1] = answerPacket;
            }
            answerPacket = new AnswerPacket(this.getSection().getId(), answerPacket.answerId, ansRPackets);
            FormFileStore.saveForm(answerPacket, clientStartTime);
            return;
        }else if (Script.isMacro(targetId, "checkanswer")){
			// checkanswer runs its third parameter when the content object has no correct-answer.
			// Otherwise the answer's choice id, turned into a string, must equal that property
			// exactly to run the first parameter; any other value runs the second.
			String correctMsg = Script.getParameter(targetId, 0);
			String wrongMsg = Script.getParameter(targetId, 1);
			String noMsg = Script.getParameter(targetId, 2);
			
			String correct = contentObject.getProperty("correct-answer");
			if (correct == null || correct.length() == 0){
				invokeTarget(noMsg);
				return;
			}

			if (correct.equals(""+getAnswerPacket().getChoiceAnswerId()))
				invokeTarget(correctMsg);
			else
				invokeTarget(wrongMsg);
			
			return;
		}
        
        super.invokeTarget(targetId);
    }
    
    /**
     * Returns the display method for the command object.
     */
    @Override
    public int getCommandDisplayMethod(CommandObject cmd, String targetId) {

        DisplayableObject dispObj = (DisplayableObject)contentObject;
        // Only the default command gets special handling: multi choice always returns 0, and
        // single choice returns 1 only when choice-show-default-command is set.
        if(cmd.objectId.equals(dispObj.defaultCommand)){
            if(isMultiChoice){
               return 0;
            }

            return getSection().getStyleFlag("choice-show-default-command", getStyleClass(), false)
            ? 1
            : 0;
        }
        return super.getCommandDisplayMethod(cmd, targetId);
    }
    
    /**
     * Defaults are at least 1 for single choice, 0 for multi choice and no upper limit. A missing
     * or non-numeric property makes Integer.parseInt throw, and the empty catch keeps the default.
     * For example, min_select "2" with no max_select gives 2 to Integer.MAX_VALUE.
     */
    protected void parseMinMaxSelect(){
        minSelect = 0;
        if(!isMultiChoice)
           minSelect = 1; //default for choice items

        try{
           minSelect = Integer.parseInt(contentObject.getProperty("min_select"));
        }catch(Exception e){}

        maxSelect = Integer.MAX_VALUE;

        try{
           maxSelect = Integer.parseInt(contentObject.getProperty("max_select"));
        }catch(Exception e){}
    }
    /**
     * single_choice lists comma-separated exclusive ids, and the rule acts only when an item
     * becomes checked. Checking a listed id unchecks every other item; checking any other item
     * unchecks the listed ones. For example, with "none" listed, checking none clears a and b, and
     * checking a clears none.
     */
    private void checkExclusiveItem(String itemId, boolean isChecked){
         
         if(contentObject.getProperty("single_choice") != null )
         {
             if(isChecked){
               String obj = contentObject.getProperty("single_choice");
               String[] objIds = obj.split(",");
               MenuItem[] items = getChoiceItems();
               
               if(items!=null){
                    for(int j = 0; j<objIds.length; j++){
                      if(objIds[j].equals(itemId)){
                          for(int k=0; k<items.length; k++){
                           String id = items[k].objectId;
                           if(!id.equals(itemId))
                              setCheckedState(id, false);
                          }
                      }else{
                          for(int k=0; k<items.length; k++){
                              if(items[k].objectId.equals(objIds[j])&& getCheckedState(items[k].objectId))
                                  setCheckedState(items[k].objectId, false);
                          }
                      }
                    }

               }
            } 
         }
    }

   /**
    * Tells the base controller that the title is drawn inside this view; createContentView places
    * it as the first table row.
    */
   @Override
   public boolean currentScreenSupportsInlineTitle(){
      return true;
   }
}
