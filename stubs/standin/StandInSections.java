package standin;

import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.bxml.BinaryXmlObject;
import com.dorvovik.content.ChoiceInput;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.DateInput;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.FormItem;
import com.dorvovik.content.ImageInput;
import com.dorvovik.content.Menu;
import com.dorvovik.content.MenuItem;
import com.dorvovik.content.MultiChoiceInput;
import com.dorvovik.content.ResourceObject;
import com.dorvovik.content.SectionLink;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.StyleClass;
import com.dorvovik.content.SurveyObject;
import com.dorvovik.content.Table;
import com.dorvovik.content.TargetedMenuItem;
import com.dorvovik.content.TextBox;
import com.dorvovik.content.TextInput;
import com.dorvovik.content.VideoInput;
import com.dorvovik.content.VideoPlayer;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.ContentObjectPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.StringPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.survey.CompassSurveyObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in server (see StandInServer): builds a section packet from a section file of the data
 * folder, with the app's own content classes, which write themselves in the wire layouts the app
 * reads.
 *
 * A section file is XML: the root {@code <section main="object id">} holds {@code <property
 * name value/>} elements (section properties) and one element per content object, named by its
 * type (see BUILDERS). Every object has an "id"; displayable ones also take "title", "style" and
 * "default" (the default command), and any object may hold {@code <property name value/>} and
 * {@code <command id target/>} elements; a {@code <style id theme>} is a style class whose
 * properties are its values (the object of style "x" takes them from the style "x"). A new content
 * type is one more builder.
 */
final class StandInSections {

	interface Builder {
		ContentObject build(Element e);
	}

	private static final Map<String, Builder> BUILDERS = new HashMap<String, Builder>();

	static {
		BUILDERS.put("menu", StandInSections::menu);
		BUILDERS.put("menuitem", StandInSections::menuItem);
		BUILDERS.put("textbox", StandInSections::textBox);
		BUILDERS.put("textinput", StandInSections::textInput);
		BUILDERS.put("numericinput", StandInSections::numericInput);
		BUILDERS.put("choice", StandInSections::choice);
		BUILDERS.put("multichoice", StandInSections::multiChoice);
		BUILDERS.put("date", StandInSections::date);
		BUILDERS.put("form", StandInSections::form);
		BUILDERS.put("stringitem", StandInSections::stringItem);
		BUILDERS.put("imageinput", e -> new ImageInput(e.getAttribute("id")));
		BUILDERS.put("videoinput", e -> new VideoInput(e.getAttribute("id")));
		BUILDERS.put("videoplayer", StandInSections::videoPlayer);
		BUILDERS.put("table", StandInSections::table);
		BUILDERS.put("sectionlink", StandInSections::sectionLink);
		BUILDERS.put("bxml", StandInSections::binaryXml);
		BUILDERS.put("xml", StandInSections::xmlObject);
		BUILDERS.put("video", StandInSections::video);
		BUILDERS.put("survey", StandInSections::survey);
		BUILDERS.put("cmd", StandInSections::command);
		BUILDERS.put("quiz", StandInSections::quiz);
		BUILDERS.put("barcodeinput", StandInBarcodeInput::build);
		BUILDERS.put("style", e -> {
			StyleClass style = new StyleClass(e.getAttribute("id"));
			style.styleTheme = attr(e, "theme", "");
			return style;
		});
		BUILDERS.put("composite", StandInPanel::compositeTarget);
	}

	private StandInSections() {
	}

	/**
	 * The section packet of a section file's text: its main object, its properties and its
	 * objects, in the file's order.
	 */
	static SectionPacket section(String sectionId, String xml) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Section " + sectionId + " is not readable XML", e);
		}
		SectionPacket packet = new SectionPacket(sectionId, SectionPacket.SECTION_FILL);
		packet.addSectionPacket(new StringPacket(ReactorPacket.PACKET_TYPE_SECTION_MAIN, root.getAttribute("main")));
		for (Element e : children(root, null)) {
			if (e.getTagName().equals("property")) {
				packet.addSectionPacket(new PropertyPacket(e.getAttribute("name"), e.getAttribute("value")));
				continue;
			}
			Builder builder = BUILDERS.get(e.getTagName());
			if (builder == null) {
				throw new IOException("Section " + sectionId + ": no content type <" + e.getTagName() + ">");
			}
			ContentObject object = builder.build(e);
			for (Element property : children(e, "property")) {
				object.setProperty(property.getAttribute("name"), property.getAttribute("value"));
			}
			if (object instanceof DisplayableObject) {
				DisplayableObject displayable = (DisplayableObject) object;
				displayable.setTitle(attr(e, "title", displayable.getTitle()));
				displayable.setStyle(attr(e, "style", ""));
				displayable.defaultCommand = attr(e, "default", "");
				for (Element command : children(e, "command")) {
					displayable.addCommand(command.getAttribute("id"), command.getAttribute("target"));
				}
			}
			packet.addSectionPacket(new ContentObjectPacket(object));
		}
		return packet;
	}

	// -- one builder per content type

	private static ContentObject menu(Element e) {
		Menu menu = new Menu(e.getAttribute("id"));
		List<Element> items = children(e, "item");
		menu.menuItems = new TargetedMenuItem[items.size()];
		for (int i = 0; i < items.size(); i++) {
			menu.menuItems[i] = new TargetedMenuItem(items.get(i).getAttribute("id"), items.get(i).getAttribute("target"));
		}
		return menu;
	}

	private static ContentObject menuItem(Element e) {
		MenuItem item = new MenuItem(e.getAttribute("id"));
		item.itemLabel = attr(e, "label", "");
		item.itemImage = attr(e, "image", "");
		item.itemText = attr(e, "text", "");
		item.itemStyle = attr(e, "style", "");
		List<Element> commands = children(e, "command");
		item.commandIds = new String[commands.size()];
		item.commandTargets = new String[commands.size()];
		for (int i = 0; i < commands.size(); i++) {
			item.commandIds[i] = commands.get(i).getAttribute("id");
			item.commandTargets[i] = commands.get(i).getAttribute("target");
		}
		item.defaultCommand = attr(e, "default", "");
		return item;
	}

	private static ContentObject textBox(Element e) {
		TextBox box = new TextBox(e.getAttribute("id"));
		box.setText(text(e));
		return box;
	}

	/**
	 * "constraints" names the kind of text (any, email, numeric, phone, url, decimal), with
	 * "password" added after a space when it is one.
	 */
	private static ContentObject textInput(Element e) {
		int constraints = 0;
		for (String name : attr(e, "constraints", "any").split(" ")) {
			constraints |= name.equals("password") ? TextInput.MIDP_TEXTFIELD_PASSWORD
					: List.of("any", "email", "numeric", "phone", "url", "decimal").indexOf(name);
		}
		TextInput input = new TextInput(e.getAttribute("id"), 5, constraints);
		input.initialText = text(e);
		input.inputMaxSize = intAttr(e, "max", 100);
		return input;
	}

	private static ContentObject numericInput(Element e) {
		TextInput input = new TextInput(e.getAttribute("id"), 7, TextInput.MIDP_TEXTFIELD_NUMERIC);
		input.inputMin = intAttr(e, "min", 0);
		input.inputMaxSize = intAttr(e, "max", Integer.MAX_VALUE);
		input.initialText = attr(e, "value", "0");
		return input;
	}

	private static ContentObject choice(Element e) {
		ChoiceInput choice = new ChoiceInput(e.getAttribute("id"));
		choice.choiceItems = options(e);
		choice.selectCommand = attr(e, "select", "");
		choice.initialSelection = intAttr(e, "initial", 0);
		return choice;
	}

	private static ContentObject multiChoice(Element e) {
		MultiChoiceInput choice = new MultiChoiceInput(e.getAttribute("id"));
		choice.choiceItems = options(e);
		choice.selectCommand = attr(e, "select", "");
		return choice;
	}

	/**
	 * The {@code <option id label image text style selected/>} elements of a choice; ids are
	 * numbers.
	 */
	private static MenuItem[] options(Element e) {
		List<Element> options = children(e, "option");
		MenuItem[] items = new MenuItem[options.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (MenuItem) menuItem(options.get(i));
			items[i].isSelected = Boolean.parseBoolean(options.get(i).getAttribute("selected"));
			for (Element property : children(options.get(i), "property")) {
				items[i].setProperty(property.getAttribute("name"), property.getAttribute("value"));
			}
		}
		return items;
	}

	/**
	 * "mode" is date, time or datetime; "value" the initial date in milliseconds since the epoch.
	 */
	private static ContentObject date(Element e) {
		int mode = List.of("date", "time", "datetime").indexOf(attr(e, "mode", "date")) + 1;
		DateInput date = new DateInput(e.getAttribute("id"), mode);
		date.initialDate = Long.parseLong(attr(e, "value", "0"));
		return date;
	}

	/**
	 * {@code <item object label layout appearance default/>} names each object the form shows.
	 */
	private static ContentObject form(Element e) {
		Form form = new Form(e.getAttribute("id"));
		List<Element> items = children(e, "item");
		form.formItems = new FormItem[items.size()];
		for (int i = 0; i < items.size(); i++) {
			Element item = items.get(i);
			FormItem formItem = new FormItem();
			formItem.objectId = item.getAttribute("object");
			formItem.itemLabel = attr(item, "label", "");
			formItem.itemLayout = intAttr(item, "layout", 0);
			formItem.appearanceMode = intAttr(item, "appearance", FormItem.PLAIN);
			formItem.defaultCommand = attr(item, "default", "");
			form.formItems[i] = formItem;
		}
		return form;
	}

	private static ContentObject stringItem(Element e) {
		StringItem item = new StringItem(e.getAttribute("id"));
		item.itemLabel = attr(e, "label", "");
		item.itemText = text(e);
		item.itemStyle = attr(e, "style", "");
		return item;
	}

	private static ContentObject videoPlayer(Element e) {
		VideoPlayer player = new VideoPlayer(e.getAttribute("id"));
		player.playerTitle = attr(e, "title", "");
		player.playerVideo = attr(e, "video", "");
		return player;
	}

	/**
	 * {@code <row>} elements of {@code <cell>} texts; "header-row" and "header-column" mark the
	 * first row and column as headers.
	 */
	private static ContentObject table(Element e) {
		Table table = new Table(e.getAttribute("id"));
		table.tableTitle = attr(e, "title", "");
		table.firstRowIsHeader = Boolean.parseBoolean(e.getAttribute("header-row"));
		table.firstColumnIsHeader = Boolean.parseBoolean(e.getAttribute("header-column"));
		table.headerStyle = attr(e, "header-style", "");
		table.alternativeRowStyle = attr(e, "alt-row-style", "");
		List<Element> rows = children(e, "row");
		table.tableData = new String[rows.size()][];
		for (int r = 0; r < rows.size(); r++) {
			List<Element> cells = children(rows.get(r), "cell");
			table.tableData[r] = new String[cells.size()];
			for (int c = 0; c < cells.size(); c++) {
				table.tableData[r][c] = text(cells.get(c));
			}
		}
		int columns = rows.isEmpty() ? 0 : table.tableData[0].length;
		table.columnMinWidth = new int[columns];
		table.columnMaxWidth = new int[columns];
		return table;
	}

	private static ContentObject sectionLink(Element e) {
		SectionLink link = new SectionLink(e.getAttribute("id"));
		link.linkedSection = e.getAttribute("section");
		link.entryPoint = attr(e, "entry", "");
		link.persistentSection = Boolean.parseBoolean(e.getAttribute("persistent"));
		return link;
	}

	/**
	 * A binary XML object (type 42) whose XML is the element's first child other than a property
	 * or command; a {@code <question type="grid_single|grid_multi">} makes it a grid question.
	 */
	private static ContentObject binaryXml(Element e) {
		BinaryXmlObject object = new BinaryXmlObject(e.getAttribute("id"));
		object.xmlElement = firstXml(e);
		return object;
	}

	/**
	 * An XML object (type 38) whose XML is the element's first child other than a property or
	 * command, as text; the app takes its title, style and commands ({@code <cmd id target/>})
	 * from that XML, and shows a root holding {@code <image id minzoommode minzoomlevel
	 * maxzoomlevel/>}, the id a resource, as a zoomable image. Written in the layout the app's
	 * XmlObject reads (that class parses the XML as it is made, which logs through Android).
	 */
	private static ContentObject xmlObject(Element e) {
		StringWriter xml = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(xmlChild(e)), new StreamResult(xml));
		} catch (Exception ex) {
			throw new IllegalArgumentException("<xml id=" + e.getAttribute("id") + "> is not writable", ex);
		}
		return new DisplayableObject(e.getAttribute("id")) {
			@Override
			public void writeObjectToStream(DataOutputStream out) throws IOException {
				super.writeObjectToStream(out);
				out.writeUTF(xml.toString());
			}

			@Override
			public int getObjectType() {
				return 38;
			}
		};
	}

	/**
	 * A video resource object (type 17): "src" the resource id (a file of resources/) or a URL,
	 * "content-type" its type. A video player names it by its id; the app loads it when the
	 * player asks for it. Read from its record, as the app reads it.
	 */
	private static ContentObject video(Element e) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(e.getAttribute("id"));
			out.writeUTF(e.getAttribute("src"));
			out.writeUTF(attr(e, "content-type", "video/mp4"));
			out.writeBoolean(false); // preload
			out.writeBoolean(true); // may be cached
			out.writeInt(0); // width
			out.writeInt(0); // height
			out.writeLong(-1); // duration
			out.writeBoolean(false); // file system
			out.writeBoolean(false); // direct file system
			out.writeShort(0); // cache priority
			out.writeShort(0); // properties
			return new ResourceObject(new DataInputWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))), 17);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * A survey (type 41) whose XML is the element's first child, as binaryXml.
	 */
	private static ContentObject survey(Element e) {
		CompassSurveyObject survey = new CompassSurveyObject(e.getAttribute("id"));
		survey.xmlElement = firstXml(e);
		return survey;
	}

	/**
	 * A command (type 3): "label", and "type" the kind of command by name (screen, back, cancel,
	 * ok, help, stop, exit or item). It is named by the {@code <command id target/>} elements of
	 * the objects that offer it.
	 */
	private static ContentObject command(Element e) {
		int type = List.of("", "screen", "back", "cancel", "ok", "help", "stop", "exit", "item").indexOf(attr(e, "type", "screen"));
		return new CommandObject(e.getAttribute("id"), attr(e, "label", ""), type, 0, "");
	}

	/**
	 * A quiz (type 35) that the section's quiz macros walk through: "answers" names the section
	 * its answers go to, each {@code <item id object/>} an item and the object shown for it. Read
	 * from its record, as the app reads it.
	 */
	private static ContentObject quiz(Element e) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(e.getAttribute("id"));
			out.writeUTF(attr(e, "answers", e.getAttribute("id")));
			List<Element> items = children(e, "item");
			out.writeShort(items.size());
			for (Element item : items) {
				out.writeUTF(item.getAttribute("id"));
				out.writeUTF(item.getAttribute("object"));
			}
			out.writeShort(0);
			return new SurveyObject(new DataInputWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private static BinaryXmlElement firstXml(Element e) {
		return new BinaryXmlElement(toJSON(xmlChild(e)));
	}

	private static Element xmlChild(Element e) {
		for (Element child : children(e, null)) {
			if (!child.getTagName().equals("property") && !child.getTagName().equals("command")) {
				return child;
			}
		}
		throw new IllegalArgumentException("<" + e.getTagName() + " id=" + e.getAttribute("id") + "> holds no XML");
	}

	/**
	 * The JSON form that BinaryXmlElement builds itself from: name, attributes, sub-elements and
	 * the element's own text.
	 */
	private static JSONObject toJSON(Element e) {
		try {
			JSONObject json = new JSONObject();
			json.put("name", e.getTagName());
			JSONObject attributes = new JSONObject();
			for (int i = 0; i < e.getAttributes().getLength(); i++) {
				Node a = e.getAttributes().item(i);
				attributes.put(a.getNodeName(), a.getNodeValue());
			}
			json.put("attributes", attributes);
			JSONArray subElements = new JSONArray();
			for (Element child : children(e, null)) {
				subElements.put(toJSON(child));
			}
			json.put("subelements", subElements);
			json.put("content", text(e));
			return json;
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
	}

	// -- XML helpers

	/**
	 * The child elements with the tag name, or all of them for null.
	 */
	private static List<Element> children(Element e, String tagName) {
		List<Element> result = new ArrayList<Element>();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && (tagName == null || ((Element) nodes.item(i)).getTagName().equals(tagName))) {
				result.add((Element) nodes.item(i));
			}
		}
		return result;
	}

	/**
	 * The element's own text (not its children's), trimmed.
	 */
	private static String text(Element e) {
		StringBuilder text = new StringBuilder();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.TEXT_NODE || nodes.item(i).getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(nodes.item(i).getNodeValue());
			}
		}
		return text.toString().trim();
	}

	private static String attr(Element e, String name, String defaultValue) {
		return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
	}

	private static int intAttr(Element e, String name, int defaultValue) {
		return e.hasAttribute(name) ? Integer.parseInt(e.getAttribute(name).trim()) : defaultValue;
	}
}
