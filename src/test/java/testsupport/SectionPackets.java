package testsupport;

import com.dorvovik.content.CommandObject;
import com.dorvovik.content.TextInput;
import com.dorvovik.net.ContentObjectPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.StringPacket;

/**
 * Sections as a server sends them, built with the project's packet classes: a text question
 * (content object type 5) with an OK command whose target is given, as the section's main object.
 */
public class SectionPackets {
	public static SectionPacket question(String sectionId, String questionId, String okTarget, String... properties) {
		SectionPacket section = new SectionPacket(sectionId, SectionPacket.SECTION_FILL);
		section.addSectionPacket(new StringPacket(ReactorPacket.PACKET_TYPE_SECTION_MAIN, questionId));
		section.addSectionPacket(textInput(questionId, "Your answer", "ok", okTarget));
		section.addSectionPacket(new ContentObjectPacket(new CommandObject("ok", "OK", 4, 1, "")));
		for (int i = 0; i < properties.length; i += 2) {
			section.addSectionPacket(new PropertyPacket(properties[i], properties[i + 1]));
		}
		return section;
	}

	public static ContentObjectPacket textInput(String id, String title, String commandId, String commandTarget) {
		TextInput input = new TextInput(id, 5, 0);
		input.setTitle(title);
		input.inputMaxSize = 1000;
		input.addCommand(commandId, commandTarget);
		return new ContentObjectPacket(input);
	}
}
