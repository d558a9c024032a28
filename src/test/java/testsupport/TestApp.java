package testsupport;

import com.dorvovik.Re4ctorActivity;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.bxml.BinaryXmlElement;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.survey.CompassSurveyItem;
import com.dorvovik.survey.CompassSurveyObject;
import com.dorvovik.survey.SurveyInstance;
import com.drabevan.lclib.LumiCompassLibPlugin;

import org.robolectric.Robolectric;

/**
 * Starts the engine the way its activity does, without connecting.
 */
public class TestApp {

    public static ReactorController start() {
        Re4ctorActivity activity = Robolectric.buildActivity(Re4ctorActivity.class).create().get();
        activity.startReactor(null, false);
        return ReactorController.reactorController;
    }

    /**
     * An empty section, arrived as from the server and shown as the current one.
     */
    public static ReactorSection openSection(ReactorController controller, String sectionId) {
        controller.packetArrived(new SectionPacket(sectionId, SectionPacket.SECTION_FILL));
        return controller.getSection(sectionId);
    }

    /**
     * A survey of one item, q1, started in a section of its own; its conditions' actions can be
     * run on it.
     */
    public static SurveyInstance startSurvey(ReactorController controller) {
        BinaryXmlElement item = new BinaryXmlElement("item");
        item.addAttribute("id", "q1");
        BinaryXmlElement surveyXml = new BinaryXmlElement("survey");
        surveyXml.setSubElements(new BinaryXmlElement[] {item});
        CompassSurveyObject surveyObject = new CompassSurveyObject("s1");
        surveyObject.xmlElement.addAttribute("survey", "1");
        surveyObject.xmlElement.setSubElements(new BinaryXmlElement[] {surveyXml});
        surveyObject.surveyItemsRoot = CompassSurveyItem.parseFolder(surveyXml, surveyObject);
        LumiCompassLibPlugin lumiCompass = (LumiCompassLibPlugin) controller.getRegisteredPlugin(LumiCompassLibPlugin.class);
        SurveyInstance survey = new SurveyInstance(surveyObject, openSection(controller, "survey"), lumiCompass.getSurveyHandler());
        survey.startSurvey();
        return survey;
    }
}
