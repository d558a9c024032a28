package testsupport;

import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.TextBox;
import com.dorvovik.survey.CompassSurveyItem;
import com.dorvovik.survey.CompassSurveyObject;
import com.dorvovik.survey.SurveyInstance;
import com.drabevan.lclib.LumiCompassLibPlugin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Surveys made for a test: the survey's XML written as text, run by the LumiCompass plugin.
 */
public final class Surveys {

	private Surveys() {
	}

	/**
	 * The survey object "s1" of survey "1" whose {@code <survey>} element is the XML.
	 */
	public static CompassSurveyObject survey(String surveyXml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(surveyXml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		CompassSurveyObject survey = new CompassSurveyObject("s1");
		survey.xmlElement.addAttribute("survey", "1");
		survey.xmlElement.addAttribute("answer_section_id", "s1");
		survey.xmlElement.setSubElements(new BinaryXmlElement[] { new BinaryXmlElement(json(root)) });
		survey.surveyItemsRoot = CompassSurveyItem.parseFolder(survey.getSurveyXml(), survey);
		return survey;
	}

	private static JSONObject json(Element e) throws Exception {
		JSONObject json = new JSONObject().put("name", e.getTagName());
		JSONObject attributes = new JSONObject();
		for (int i = 0; i < e.getAttributes().getLength(); i++) {
			attributes.put(e.getAttributes().item(i).getNodeName(), e.getAttributes().item(i).getNodeValue());
		}
		JSONArray children = new JSONArray();
		for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				children.put(json((Element) child));
			}
		}
		return json.put("attributes", attributes).put("subelements", children);
	}

	/**
	 * Starts the survey in a section of its own that holds the objects, and a text box for each
	 * item that has none, over a screen of another section (as the landing page is in the app),
	 * as the plugin starts a survey the respondent opens; returns the running survey.
	 */
	public static SurveyInstance start(ReactorController controller, CompassSurveyObject survey, ContentObject... objects) {
		ReactorSection home = TestApp.openSection(controller, "home");
		if (controller.uiController.getStackSize() == 0) {
			home.addReplaceObject(new TextBox("home"));
			home.invokeTarget("home");
		}
		ReactorSection section = TestApp.openSection(controller, "s1");
		section.addReplaceObject(survey);
		addTextBoxes(section, survey.surveyItemsRoot);
		for (ContentObject object : objects) {
			section.addReplaceObject(object);
		}
		LumiCompassLibPlugin compass = (LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class);
		compass.getSurveyHandler().startSurvey(section, survey);
		return compass.getSurveyHandler().getCurrentSurveyInstance();
	}

	private static void addTextBoxes(ReactorSection section, CompassSurveyItem folder) {
		for (CompassSurveyItem item : folder.subItems) {
			if (item.isFolder()) {
				addTextBoxes(section, item);
			} else {
				section.addReplaceObject(new TextBox("s1." + item.itemId));
			}
		}
	}
}
