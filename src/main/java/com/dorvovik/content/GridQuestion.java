/*
 * Wraps a binary-XML question whose root type attribute is grid_single or grid_multi and gives
 * typed access to its row and column choice items. The static checks decide whether a content
 * object or an answer packet is a grid. The constructor then takes over the source object's XML
 * element, commands and properties, and parses the rows and columns sections into item arrays.
 * randomizeAndSort may then shuffle the rows with a seed that a hook handler supplies.
 * resolveRowReference maps a row reference to a row id.
 */
package com.dorvovik.content;

import com.dorvovik.ReactorController;
import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.bxml.BinaryXmlObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class GridQuestion extends BinaryXmlObject
{
    public static final String TYPE_GRID_SINGLE = "grid_single";
    public static final String TYPE_GRID_MULTI = "grid_multi";

    public static final GridChoiceItem[] EMPTY_ITEM_ARRAY = new GridChoiceItem[0];

    private boolean isMultiChoice = false;
    private boolean isOptionalResponse = false;

    private GridChoiceItem[] rowItems;
    private GridChoiceItem[] columnItems;

    private String rowOrder;

    /**
     * True only when the object reports type 42, has a question root element and has a type
     * attribute equal to one of the two grid constants; a null object gives false. The cast relies
     * on objects of that type being BinaryXmlObject instances.
     */
    public static boolean isGridQuestion(ContentObject obj)
    {
        if (obj != null && obj.getObjectType() == 42)
        {
            BinaryXmlObject bxmlo = (BinaryXmlObject)obj;
            if (bxmlo.isRootElement("question"))
            {
                if (bxmlo.isRootAttribute("type", TYPE_GRID_SINGLE) || bxmlo.isRootAttribute("type", TYPE_GRID_MULTI))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isGridAnswerPacket(AnswerPacket packet)
    {
        // A packet counts as a grid answer when its nested type packet holds either grid constant.
        // A missing type packet yields null and so false.
        String gridType = getFormAnswerPacketType(packet);
        if (gridType != null && (gridType.equals(TYPE_GRID_MULTI) || gridType.equals(TYPE_GRID_SINGLE)))
        {
            return true;
        }
        return false;
    }

    public static String getFormAnswerPacketType(AnswerPacket packet)
    {
        AnswerPacket typePacket = packet.getAnswerPacketWithObjectId("type");
        if (typePacket == null)
        {
            return null;
        }

        return typePacket.asString();
    }

    public GridQuestion(BinaryXmlObject src)
    {
        super(src.objectId);
        // These fields are taken by reference, so the new object and src share one XML element,
        // the same command arrays and the same property packet.
        xmlElement = src.xmlElement;
        commandIds = src.commandIds;
        commandTargets = src.commandTargets;
        setTitle(xmlElement.getAttribute("text", ""));
        setStyle(src.getStyle());
        propertyPacket = src.propertyPacket;

        rowItems = columnItems = EMPTY_ITEM_ARRAY;
        rowOrder = "";

        // Multi-choice is fixed here from the type attribute, and optional_response is false when
        // the attribute is absent. The order attribute later decides in randomizeAndSort whether
        // the rows are shuffled.
        isMultiChoice = src.isRootAttribute("type", TYPE_GRID_MULTI);
        rowOrder = src.xmlElement.getAttribute("order", "");
        isOptionalResponse = src.xmlElement.getBooleanAttribute("optional_response", false);

        rowItems = this.parseItems("rows");
        columnItems = this.parseItems("columns");
    }

    public void randomizeAndSort(ReactorController controller, Re4ctorViewController viewController)
    {
        // Rows are reordered only when order is exactly randomized; columns always keep document
        // order.
        if (rowOrder.equals("randomized")) {
            // Hook handlers may put a string under randomSeed. If none does, the value stays null
            // and randomizeItems uses an unseeded generator, so the row order differs between
            // runs.
            HashMap params = new HashMap();
            params.put("randomSeed", null);
            params.put("view_controller", viewController);
            params.put("content_object", this);
            controller.getHookManager().throwHook("getChoiceItemRandomSeed", params);
            String seed = (String)params.get("randomSeed");
            randomizeItems(rowItems, seed);
        }
    }

    public boolean isMultiChoice()
    {
        return isMultiChoice;
    }

    public boolean isOptionalResponse()
    {
        return isOptionalResponse;
    }

    public void setOptionalResponse(boolean isOptionalResponse)
    {
        this.isOptionalResponse = isOptionalResponse;
    }

    public String getMinColumnWidth()
    {
        return xmlElement.getAttribute("column_min_width");
    }

    public String getMaxColumnWidth()
    {
        return xmlElement.getAttribute("column_max_width");
    }

    public String getGridType()
    {
        return xmlElement.getAttribute("type");
    }

    public GridChoiceItem[] getRows()
    {
        return rowItems;
    }

    public GridChoiceItem[] getColumns()
    {
        return columnItems;
    }

    public GridChoiceItem getColumnItem(String itemId)
    {
        for (GridChoiceItem i : columnItems) {
            if (i.getId().equals(itemId)) {
                return i;
            }
        }
        return null;
    }

    private GridChoiceItem[] parseItems(String sectionName)
    {
        BinaryXmlElement section = xmlElement.getSubElement(sectionName);

        ArrayList<GridChoiceItem> items = new ArrayList<GridChoiceItem>();
        // Keeps only children named choice, in document order. A section with no choice children
        // gives an empty array.
        for (int i = 0; i < section.getSubElementCount(); ++i) {
            if (section.getSubElement(i).getName().equals("choice")) {
                GridChoiceItem ci = new GridChoiceItem(section.getSubElement(i));
                items.add(ci);
            }
        }
        return items.toArray(new GridChoiceItem[items.size()]);
    }

    /**
     * Sets the row choice items.
     */
    public void setRowItems(GridChoiceItem[] items)
    {
        rowItems = items;
    }

    /**
     * Sets the column choice items.
     */
    public void setColumnItems(GridChoiceItem[] items)
    {
        columnItems = items;
    }

    public String resolveRowReference(String ref)
    {
        // A leading hash marks a literal id, so #r3 gives r3 with no alias lookup. Otherwise the
        // first row whose alias matches, ignoring case, supplies its id, and an unmatched
        // reference is returned unchanged.
        if (ref.startsWith("#"))
        {
            return ref.substring(1);
        }

        for (GridChoiceItem i : rowItems)
        {
            if (i.getAlias() != null && i.getAlias().equalsIgnoreCase(ref))
            {
                return i.getId();
            }
        }

        return ref;
    }

    public static void randomizeItems(GridChoiceItem[] choiceItemArray, String randomSeed)
    {
        int itemCount = choiceItemArray.length;

        Random generator;
        if (randomSeed != null) {
            // A non-null seed must parse as a long, or Long.valueOf throws NumberFormatException.
            // The same seed always gives the same order.
            generator = new Random(Long.valueOf(randomSeed));
        } else {
            generator = new Random();
        }

        int nonAnchored = 0;
        for (int i = 0; i < itemCount; ++i) {
            if (!choiceItemArray[i].isAnchored()) {
                ++nonAnchored;
            }
        }

        if (nonAnchored == 0) {
            return;
        }

        for (int i = 0; i < itemCount; ++i) {
            if (!choiceItemArray[i].isAnchored()) {
                // ind picks the k-th non-anchored slot, so anchored items never move. With A
                // anchored and B, C, D free, nonAnchored is 3. For i=1, a draw of 2 counts down
                // through slots 1, 2 and 3 and reaches -1 at slot 3, so B and D swap.
                int ind = generator.nextInt(nonAnchored);
                for (int j = 0; j < itemCount; ++j) {
                    if (!choiceItemArray[j].isAnchored()) {
                        --ind;
                        // When ind falls below zero, slot j is the chosen one. It swaps with i
                        // once and the search stops.
                        if (ind < 0) {
                            // swap the items
                            GridChoiceItem temp = choiceItemArray[j];
                            choiceItemArray[j] = choiceItemArray[i];
                            choiceItemArray[i] = temp;
                            break;
                        }
                    }
                }
            }
        }
    }
}
