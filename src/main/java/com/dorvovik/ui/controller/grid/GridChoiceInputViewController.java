/*
 * Builds a scrollable grid of radio buttons, one table row per question parsed from the content
 * object's "gridquestion" properties and one column per choice item, and records at most one
 * chosen choice per row. The selection model is the per-row lists in checkedItems; clicks go
 * through itemClicked and itemSelected, which rewrite a row's list and then redraw that row from
 * it. revalidate reapplies fonts, reads the min/max limits and enables the answer command only
 * while every row passes validation. getAnswerPacket turns each row's selection into a sub-packet
 * keyed "objectName.rowId", the same key format used to restore answers stored by
 * setInitialValueFromAnswerPacket before createContentView runs.
 */
package com.dorvovik.ui.controller.grid;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovik.Console;
import com.dorvovik.FormFileStore;
import com.dorvovik.MidpResource;
import com.dorvovik.Script;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.MenuItem;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.controller.FormViewController;
import com.dorvovik.ui.controller.InputViewController;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.dorvovik.ui.view.VerticalTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * UI implementation of radio button choices in a grid to allow users to select one item per question
 *
 */
public class GridChoiceInputViewController extends Re4ctorViewController implements InputViewController {
    /**
     * Row background colour used when the style class defines no "choice-style-grid-item-bkg-clr".
     */
    private static final int DEF_ITEM_BKG = 0x50FFFFFF;
    public static final String GEN_ANSWER_QID_PROPERTY = "genansqid";
    public static final String GEN_ANSWER_CHOICEID_PROPERTY = "genanscid";
    /**
     * Per-row answer packets held until createContentView applies them; set only by
     * setInitialValueFromAnswerPacket.
     */
    private AnswerPacket[] initial_faps = null;
    /**
     * Id of the command whose target contains "__answer"; stays null until revalidate looks it up,
     * so selections made earlier do not toggle any command.
     */
    protected String answerCmd = null;
    private int minSelect = 0;
    private int maxSelect = 1;
    private boolean isEditable = true;
    private boolean isMultiChoice = false;
    private boolean isAnswered = false;
    /**
     * One list per question row, indexed like rowInfo, holding the numeric ids (as strings) of
     * that row's checked choices; allocated in createContentView, so every method that indexes it
     * needs that call first.
     */
    private ArrayList<String>[] checkedItems;
    /**
     * Header row at index 0, then one row per question, which is why question row idx is found at
     * idx+1.
     */
    private ArrayList<TableRow> tableRows = new ArrayList<TableRow>();
    private int itemBkgClr = DEF_ITEM_BKG;
    private ArrayList<GridRow> rowInfo;

    /**
     * Constructor for creating an instance of a single or multiple choice list item.
     * @param isMultiChoice true if this is created as a multiple choice question
     *        rather than single choice
     */
    public GridChoiceInputViewController(boolean isMultiChoice) {
        super();
        this.isMultiChoice = isMultiChoice;
    }

    public GridChoiceInputViewController() {
        this(false);
    }

    /**
     * Rebuilds all state on every call: rowInfo, a fresh checkedItems array and a fresh tableRows
     * list, so selections from a previous view are dropped unless restored from initial_faps.
     */
    public View createContentView() {
        this.itemBkgClr = reactorSection.getStyleColor("choice-style-grid-item-bkg-clr", this.getStyleClass(), DEF_ITEM_BKG);
        rowInfo = getRowInfoFromContentObject();
        checkedItems = new ArrayList[rowInfo.size()];
        tableRows = new ArrayList<TableRow>();

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                                  FrameLayout.LayoutParams.FILL_PARENT);
        FrameLayout.LayoutParams table_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                                      FrameLayout.LayoutParams.FILL_PARENT);
        TableLayout.LayoutParams row_params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                                                  TableLayout.LayoutParams.FILL_PARENT);
        row_params.weight = 1;

        // fillViewport lets the table stretch to the viewport height when its rows are shorter
        // than the screen.
        ScrollView sv = new ScrollView(getContext());
        sv.setLayoutParams(params);
        sv.setFillViewport(true);

        TableLayout table = new TableLayout(getContext());
        table.setLayoutParams(table_params);
        // Stretching and shrinking every column makes the choice columns share the available width
        // instead of growing past it.
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        table.setScrollContainer(true);
        table.setVerticalScrollBarEnabled(true);
        table.setHorizontalScrollBarEnabled(true);

        TableRow.LayoutParams lcParams = new TableRow.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                                                 FrameLayout.LayoutParams.WRAP_CONTENT);
        lcParams.weight = 1;
        lcParams.span = rowInfo.size()+1;

        table.addView(createInlineTitleView(), lcParams);

        TableRow.LayoutParams lc = new TableRow.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Header row: an empty vertical text cell above the question column, then one vertical
        // label per choice item, so label columns line up with the radio button columns below.
        TableRow tr = new TableRow(getContext());
                
        VerticalTextView txt = new VerticalTextView(getContext(), null);
        txt.setLayoutParams(lc);
        String key = getStyleClass();
        TextProperties tp = reactorSection.getStyleFont("txt-font", key, new TextProperties());
        tp.setTextColor(reactorSection.getStyleColor("txt-clr", key, Color.BLACK));
        tp.setOnTextView(txt);
        txt.setGravity(Gravity.CENTER);
        txt.setHorizontallyScrolling(false);
    
        tr.addView(txt, lc);
    

        // getChoiceItems is called on each pass and logs every time; it returns null when the
        // content object is not a ChoiceInput.
        for (int i = 0; i < getChoiceItems().length; i++) {
            VerticalTextView vt = new VerticalTextView(getContext(), null);
            vt.setLayoutParams(lc);
            tp.setOnTextView(vt);
            vt.setGravity(Gravity.CENTER);
            vt.setHorizontallyScrolling(false);
            vt.setText(getChoiceItems()[i].getLabel());
            vt.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            vt.setMaxWidth(120);
            tr.addView(vt, lc);
        }

        tr.setLayoutParams(row_params);
        tr.setBackgroundColor(this.itemBkgClr);
        table.addView(tr, row_params);
        tableRows.add(tr);

        int rowCtr = 0;
        // Each question row gets a question label followed by one RadioButton per choice. The
        // buttons share no RadioGroup, so keeping one selection per row is left to itemSelected
        // and updateItemUI.
        for (final GridRow r : rowInfo) {
            checkedItems[rowCtr] = new ArrayList<String>();
            TableRow tr2 = new TableRow(getContext());
            tr2.setGravity(Gravity.LEFT);

            TextView q = new TextView(getContext());
            q.setLayoutParams(lc);
            tp.setOnTextView(q);
            q.setGravity(Gravity.CENTER);
            q.setHorizontallyScrolling(false);
            q.setText(r.getName());
            q.setMaxWidth(50);
            tr2.addView(q, lc);

            for (int i = 0; i < getChoiceItems().length; i++) {
                final MenuItem item = getChoiceItems()[i];
                RadioButton cb = new RadioButton(getContext());
                cb.setClickable(true);
                cb.setGravity(Gravity.LEFT);
                // Copied into a final local so the click listener keeps this row's index rather
                // than the loop counter's later value.
                final int idx = rowCtr;
                cb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        itemClicked(idx, String.valueOf(item.getNumericId()));
                    }
                });
                tr2.addView(cb, lc);
            }

            tr2.setLayoutParams(row_params);
            tr2.setBackgroundColor(this.itemBkgClr);
            table.addView(tr2, row_params);
            tableRows.add(tr2);

            rowCtr++;
        }

        // Restores saved answers by rebuilding the same answer id used in getAnswerPacket: for
        // object id "a.b.grid1" and row id "3" the key is "grid1.3".
        if(initial_faps != null) {
            String objectId = getContentObject().getObjectId();
            String contentObjectName = objectId.substring(objectId.lastIndexOf(".") + 1);
            for(int i = 0; i < rowInfo.size(); i++) {
                itemSelected(i, getAnswerFromAP(contentObjectName + "." + rowInfo.get(i).getId(), initial_faps));
            }
        }
        sv.addView(table);
        return sv;
    }

    /**
     * Linear search for the packet whose answerId matches; returns its answerNumber as text, or
     * "0" when none matches, which then checks only a choice whose numeric id is 0.
     */
    private String getAnswerFromAP(String ansId, AnswerPacket[] faps) {
        for(int i = 0; i < faps.length; i++) 
            if(faps[i].answerId.equals(ansId)) 
                return String.valueOf(faps[i].answerNumber);
        return "0";
    }

    /**
     * Sorting the property names puts "gridquestion1" before "gridquestion1-if" and
     * "gridquestion1-deny-if", because a shorter prefix sorts first and '-' sorts below digits, so
     * each row's clause properties follow its own name. For names gridquestion1, gridquestion1-if
     * and gridquestion2, two rows with ids "1" and "2" result and row "1" gets an if clause.
     */
    private ArrayList<GridRow> getRowInfoFromContentObject() {
        ArrayList<GridRow> rowInfo = new ArrayList<GridRow>();

        ChoiceInput ci = getContentObject();

        ArrayList<String> pns = new ArrayList<String>(Arrays.asList(ci.getPropertyNames()));
        Collections.sort(pns);

        String rowMatch = null;
        GridRow grr = null;
        for(String i : pns) {
            if(i.startsWith("gridquestion")) {
                // A name without a dash starts a new row: the previous row is stored, the property
                // value becomes the row's label and the remaining suffix its id.
                if(!i.contains("-")) {
                    if(grr!=null) rowInfo.add(grr);
                    grr = new GridRow(ci.getProperty(i), i.replace("gridquestion", ""));
                    rowMatch = i;
                    continue;
                }
                if(i.startsWith(rowMatch)) {
                    // "-deny-if" also ends with "-if", so it has to be checked first
                    if(i.endsWith("-deny-if")) grr.setDenyClause(ci.getProperty(i));
                    else if(i.endsWith("-if")) grr.setIfClause(ci.getProperty(i));
                }
            }
        }
        // The last row is still pending after the loop and is added here.
        if(grr!=null) rowInfo.add(grr);
        return rowInfo;
    }

    /**
     * Reapplies text style to every TextView in the tracked rows; RadioButton is a TextView
     * subclass in Android, so the radio cells get the font too. Then it reloads the limits and
     * sets the answer command state.
     */
    public void revalidate() {
        super.revalidate();

        TextProperties tp;
        String s;
        String key = getStyleClass();

        {//props
            tp = reactorSection.getStyleFont("txt-font", key, new TextProperties());
            tp.setTextColor(reactorSection.getStyleColor("txt-clr", key, Color.BLACK));

            for(final TableRow row : tableRows) {
                for(int j = 0; j < row.getChildCount(); j++) {
                    if(row.getChildAt(j) instanceof VerticalTextView) {
                        tp.setOnTextView(((VerticalTextView)row.getChildAt(j)));
                    } else if(row.getChildAt(j) instanceof TextView) {
                        tp.setOnTextView(((TextView)row.getChildAt(j)));
                    }
                }
            }
        }
        {//validation
            // Limits must be parsed before validateAnswer, which reads minSelect and maxSelect.
            parseMinMaxSelect();
            s = getCommandIdContainingTarget("__answer");
            answerCmd = s;
            if (s != null) {
                setCommandEnabled(s, validateAnswer(false));
            }
        }
    }

    /**
     * Entry point for radio button clicks; ignored when the grid is not editable.
     */
    public void itemClicked(int idx, String selItemId) {
        if (!isEditable)
            return;

        itemSelected(idx, selItemId);
    }

    /**
     * Resolves the content object's default command id to its target and routes it through
     * invokeTarget, so macros handled here apply to it too; an empty defaultCommand does nothing.
     */
    public void invokeDefaultCommand() {
        DisplayableObject displayable = (DisplayableObject) contentObject;
        if (displayable.defaultCommand.length() > 0) {
            // Assume that the method with id .defaultCommand is located in this
            // displayable and call its command target.
            String id = displayable.defaultCommand;
            String target = displayable.getCommandTarget(id);
            invokeTarget(target);
        }
    }

    /**
     * Marks exactly the choice whose numeric id equals selItemId and clears every other choice in
     * row idx; an id that matches nothing leaves the row empty. The row is then redrawn and the
     * answer command re-enabled or disabled.
     */
    public void itemSelected(int idx, String selItemId) {
        if (!isEditable)
            return;

        Console.println("itemSelected id = " + selItemId);
        for (int i = 0; i < getChoiceItems().length; i++) {
            int numId = (getChoiceItems()[i].getNumericId());
            String curItemId = String.valueOf(numId);
            setCheckedState(idx, curItemId, curItemId.equals(selItemId));
        }

        updateItemUI(idx);

        String s = answerCmd;
        if (s != null) {
            setCommandEnabled(s, validateAnswer(false));
        }
    }

    public void resourceLoaded(MidpResource resource) {
        super.resourceLoaded(resource);
    }

    /**
     * Only packets of type 37 are taken; their ansPackets array is kept as the per-row answers
     * applied later in createContentView.
     */
    public void setInitialValueFromAnswerPacket(AnswerPacket initValue) {
        if (initValue.getType() == 37) {
            initial_faps = (AnswerPacket[])initValue.ansPackets;
        }
    }

    /**
     * Keeps each id at most once per row: adding an id already present or removing one that is
     * absent changes nothing.
     */
    public void setCheckedState(int idx, String itemId, boolean checked) {
        if (checked) {
            if (!getCheckedState(idx, itemId)) {
                checkedItems[idx].add(itemId);
            }
        } else {
            if (getCheckedState(idx, itemId)) {
                checkedItems[idx].remove(itemId);
            }
        }
    }

    /**
     * Configure the item's ui to reflect the item's model
     */
    private void updateItemUI(int idx) {
        // Child 0 is the question label, so radio button i sits at child position i and is checked
        // when the string of i is in the row's list, which lines up with items whose numeric ids
        // run 1, 2, 3 in choice order.
        TableRow tr = tableRows.get(idx+1);
        int childCnt = tr.getChildCount();
        for(int i = 1; i < childCnt; i++) { //start at one because first text view is question text
            if(tr.getChildAt(i) instanceof RadioButton) {
                RadioButton rb = (RadioButton)tr.getChildAt(i);
                if (checkedItems[idx].contains(String.valueOf(i))) {
                    rb.setChecked(true);
                } else {
                    rb.setChecked(false);
                }
            }
        }
    }

    public boolean getCheckedState(int idx, String id) {
        return checkedItems[idx].contains(id);
    }

    /**
     * Builds a flag per choice item in choice order by looking each item's objectId up in row
     * idx's list.
     */
    public boolean[] getCheckedStateArray(int idx) {
        MenuItem[] items = getChoiceItems();
        int len = items.length;
        boolean[] out = new boolean[len];
        for (int i = 0; i < len; i++) {
            out[i] = getCheckedState(idx, items[i].objectId);
        }
        return out;
    }

    /**
     * Returns null for any content object that is not a ChoiceInput, which callers treat as "no
     * choices".
     */
    public ChoiceInput getContentObject() {
        boolean isChoiceInput = contentObject instanceof ChoiceInput;
        if (isChoiceInput) {
            return (ChoiceInput) contentObject;
        }
        return null;
    }

    /** @return an array of the choice items associated with this instance. */
    public MenuItem[] getChoiceItems() {
        if (getContentObject() != null) {
            MenuItem[] choiceItems = getContentObject().choiceItems;
            Console.println("Setting initial selection "
                    + getContentObject().getInitiallySelectedIndex());
            return choiceItems;
        }
        return null;
    }

    public AnswerPacket getAnswerPacket() {
        return getAnswerPacket(reactorSection.getId());
    }
    
    /**
     * Builds one sub-packet per row, with code 10, the key "objectName.rowId" and the row's chosen
     * numeric id, then wraps them in a single packet under the choice input's object id.
     */
    public AnswerPacket getAnswerPacket(String qaSetId) {
        AnswerPacket[] faps = new AnswerPacket[rowInfo.size()];
        ChoiceInput ci = getContentObject();

        String objectId = getContentObject().getObjectId();
        String contentObjectName = objectId.substring(objectId.lastIndexOf(".") + 1);

        if(ci != null) {
            for(int i = 0; i < rowInfo.size(); i++) {
                faps[i] = new AnswerPacket(10, qaSetId, contentObjectName + "." + rowInfo.get(i).getId(), getSingleChoiceAnswer(i));
            }
            return new AnswerPacket(qaSetId, ci.getObjectId(), faps);
        } else {
            return null;
        }
    }

    /**
     * Returns the numeric id of the first choice item whose objectId is in row idx's list, or -1
     * when none matches or there is no ChoiceInput.
     */
    public int getSingleChoiceAnswer(int idx) {
        ChoiceInput ci = getContentObject();
        if(ci == null) {
            return -1;
        }
        for(int i = 0; i < ci.choiceItems.length; i++) {
            if(getCheckedState(idx, ci.choiceItems[i].objectId)) 
                return ci.choiceItems[i].getNumericId();
        }
        return -1;
    }

    /**
     * The minimum check runs first, so when both would fail only the minimum message is shown.
     */
    public boolean validateAnswer(boolean doCountErrors) {
        if (!validateMinSelect(doCountErrors))
            return false;

        if (!validateMaxSelect(doCountErrors))
            return false;
        
        return true;
    }

    /**
     * Fails on the first row with more checked items than maxSelect; with doCountErrors set, a
     * toast shows the styled message with "$max" replaced. With zero rows it always passes.
     */
    public boolean validateMaxSelect(boolean doCountErrors) {
        for(int i = 0; i < checkedItems.length; i++) {
            if(getCheckedCount(i) > getMaxSelect()) {
                if(doCountErrors) {
                    String errmsg = reactorSection.getStyleString("max-select-txt", getStyleClass(),
                                       "You cannot select more than $max items");
                    errmsg = errmsg.replace("$max", Integer.toString(getMaxSelect()));
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
                return false;         
            }
        }
        return true;
    }

    /**
     * Fails on the first row with fewer checked items than minSelect, e.g. with the single-choice
     * default of 1 any unanswered row fails; the toast replaces "$min" with the limit.
     */
    public boolean validateMinSelect(boolean doCountErrors) {
        for(int i = 0; i < checkedItems.length; i++) {
            if(getCheckedCount(i) < getMinSelect()) {
                if(doCountErrors) {
                    String errmsg = reactorSection.getStyleString("min-select-txt", getStyleClass(),
                                       "You must select at least $min items per question");
                    errmsg = errmsg.replace("$min", Integer.toString(getMinSelect()));
                    Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    public int getCheckedCount(int idx) {
        return checkedItems[idx].size();
    }

    public int getMinSelect() {
        return minSelect;
    }
    
    public int getMaxSelect() {
        return maxSelect;
    }

    /**
     * Handles the grid's own macros and passes any other target to the superclass. "answer"
     * validates with toasts, sends the packet and marks the grid answered only on success.
     */
    public void invokeTarget(String target) {
        if ( Script.isMacro(target, "answer") ) {
            if (validateAnswer(true)) {
                getSection().getReactorController().sendPacket( getAnswerPacket() );
                isAnswered = true;
            }
        } else if (Script.isMacro(target, "setanswered")) {
            isAnswered = Script.parseBoolean(Script.getFirstParameter(target));
        } else if (Script.isMacro(target, "ifanswered")) {
            if (isAnswered) {
                String s = Script.getFirstParameter(target);
                if (s != null) {
                    invokeTarget(s);
                }
            } else {
                String s = Script.getSecondParameter(target);
                if (s != null) {
                    invokeTarget(s);
                }
            }
        } else if (Script.isMacro(target, "saveform")) {
            // The saved record holds the client timestamp, a FormSaveId entry only when formSaveId
            // is positive, and then the answer packet, all wrapped under the answer's id and
            // stored with the same timestamp.
            long store_time = System.currentTimeMillis();
            AnswerPacket ans = getAnswerPacket();
            ReactorPacket[] content;
            if (FormViewController.formSaveId > 0) {
                content = new ReactorPacket[3];
                content[0] = new AnswerPacket(getSection().getId(),
                                              "ClientStartTime",
                                              Long.toString(store_time));
                content[1] = new AnswerPacket(getSection().getId(),
                                              "FormSaveId",
                                              Long.toString(FormViewController
                                                            .formSaveId));
                content[2] = ans;
            } else {
                content = new ReactorPacket[2];
                content[0] = new AnswerPacket(getSection().getId(),
                                              "ClientStartTime",
                                              Long.toString
                                              (store_time));
                content[1] = ans;
            }
            AnswerPacket wrapper = new AnswerPacket(getSection().getId(),
                                                    ans.answerId, content);
            FormFileStore.saveForm(wrapper, store_time);
        } else if ( Script.isMacro(target, "checkanswer") ) {
            String successTarget = Script.getParameter(target, 0);
            String wrongTarget = Script.getParameter(target, 1);
            String correctTarget = Script.getParameter(target, 2);

            String correctStr = contentObject.getProperty("correct-answer");

            if (correctStr==null || correctStr.length()==0) {
                this.invokeTarget(correctTarget);
            } else {
                if (correctStr.equals(""+getAnswerPacket().getChoiceAnswerId() )) {
                    this.invokeTarget(successTarget);
                } else {
                    this.invokeTarget(wrongTarget);
                }
            }
        } else
            super.invokeTarget(target);
    }

    /**
     * For the default command returns 1 only for single choice with the
     * "choice-show-default-command" flag set, else 0; other commands use the superclass rule.
     */
    public int getCommandDisplayMethod(CommandObject c, String target) {
        DisplayableObject displayable = (DisplayableObject) contentObject;
        if (c.objectId.equals(displayable.defaultCommand)) {
            if (!isMultiChoice && getSection().getStyleFlag("choice-show-default-command", getStyleClass(), false )) {
                return 1;
            }
            return 0;
        } else {
            return super.getCommandDisplayMethod(c, target);
        }
    }

    /**
     * Defaults are a minimum of 0 for multiple choice and 1 for single choice and no maximum; a
     * missing or non-numeric "min_select" or "max_select" makes parseInt throw, and the catch
     * keeps the default.
     */
    protected void parseMinMaxSelect() {
        minSelect = (isMultiChoice) ? 0 : 1;
        try {
            minSelect = Integer.parseInt(contentObject.getProperty("min_select"));
        } catch (Exception e) {  }

        maxSelect = Integer.MAX_VALUE;
        try {
            maxSelect = Integer.parseInt(contentObject.getProperty("max_select"));
        } catch (Exception e) {  }
    }

    @Override
    public boolean currentScreenSupportsInlineTitle() {
        return true;
    }
}
