package com.dorvovik.ui.controller.grid;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dorvovik.Script;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.ui.TextProperties;
import com.dorvovik.ui.controller.InputViewController;
import com.dorvovik.ui.controller.Re4ctorViewController;
import com.dorvovik.ui.controller.TextInputController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A number input asked for several rows at once: one number field per "gridquestion<N>" property
 * of the object, each with the object's constraints. The answer holds a number packet per row with
 * the id "<name>.<N>", as the choice grid does.
 */
public class GridNumericInputViewController extends Re4ctorViewController implements InputViewController {
    private static final String ROW_PROPERTY = "gridquestion";

    private ArrayList<GridRow> rows = new ArrayList<GridRow>();
    private ArrayList<EditText> fields = new ArrayList<EditText>();
    private AnswerPacket initialAnswer = null;

    public TextInput getTextInput() {
        return (TextInput) contentObject;
    }

    @Override
    public View createContentView() {
        rows = getRows();
        fields = new ArrayList<EditText>();
        String cl = getStyleClass();
        TextProperties tp = reactorSection.getStyleFont("txt-font", cl, new TextProperties());
        tp.setTextColor(reactorSection.getStyleColor("txt-clr", cl, Color.BLACK));

        ScrollView scroll = new ScrollView(getContext());
        TableLayout table = new TableLayout(getContext());
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);

        TableRow.LayoutParams titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        titleParams.span = 2;
        table.addView(createInlineTitleView(), titleParams);

        for (GridRow row : rows) {
            TableRow tableRow = new TableRow(getContext());
            TextView question = new TextView(getContext());
            tp.setOnTextView(question);
            question.setGravity(Gravity.CENTER_VERTICAL);
            question.setText(getCompiledText(row.getName()));
            tableRow.addView(question);

            EditText field = new EditText(getContext());
            TextInputController.setConstraints(field, getTextInput());
            if (initialAnswer != null) {
                AnswerPacket initial = initialAnswer.getAnswerPacketWithObjectId(getRowAnswerId(row));
                if (initial != null) {
                    field.setText(Integer.toString(initial.answerNumber));
                }
            }
            tableRow.addView(field);
            fields.add(field);
            table.addView(tableRow);
        }
        scroll.addView(table);
        return scroll;
    }

    /**
     * Rows in the sorted order of their property names.
     */
    private ArrayList<GridRow> getRows() {
        ArrayList<GridRow> result = new ArrayList<GridRow>();
        ArrayList<String> names = new ArrayList<String>(Arrays.asList(contentObject.getPropertyNames()));
        Collections.sort(names);
        for (String name : names) {
            if (name.startsWith(ROW_PROPERTY) && !name.contains("-")) {
                result.add(new GridRow(contentObject.getProperty(name), name.substring(ROW_PROPERTY.length())));
            }
        }
        return result;
    }

    private String getRowAnswerId(GridRow row) {
        String objectId = contentObject.getObjectId();
        return objectId.substring(objectId.lastIndexOf(".") + 1) + "." + row.getId();
    }

    @Override
    public void invokeTarget(String target) {
        if (Script.isMacro(target, "answer")) {
            if (validateAnswer(true)) {
                getSection().getReactorController().sendPacket(getAnswerPacket());
            }
        } else {
            super.invokeTarget(target);
        }
    }

    public AnswerPacket getAnswerPacket() {
        return getAnswerPacket(reactorSection.getId());
    }

    /**
     * A row whose text does not parse as a number answers 0.
     */
    public AnswerPacket getAnswerPacket(String qaSetId) {
        AnswerPacket[] packets = new AnswerPacket[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            int number = 0;
            try {
                number = Integer.parseInt(fields.get(i).getText().toString());
            } catch (NumberFormatException ignore) {}
            packets[i] = new AnswerPacket(11, qaSetId, getRowAnswerId(rows.get(i)), number);
        }
        return new AnswerPacket(qaSetId, contentObject.getObjectId(), packets);
    }

    /**
     * Only a grid answer (type 37) carries the rows' numbers.
     */
    public void setInitialValueFromAnswerPacket(AnswerPacket packet) {
        if (packet.getType() == 37) {
            initialAnswer = packet;
        }
    }

    /**
     * Every row must pass the number checks of the input; the first one out of range is
     * explained when tellReason is set.
     */
    public boolean validateAnswer(boolean tellReason) {
        for (EditText field : fields) {
            if (!TextInputController.validateAnswer(reactorSection, getTextInput(), field.getText().toString(), getStyleClass(), tellReason, getContext())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean currentScreenSupportsInlineTitle() {
        return true;
    }
}
