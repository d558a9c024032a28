package testsupport;

import com.dorvovik.content.CommandObject;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.ContentObjectPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.StringPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sections as a server sends them, built with the project's packet classes: a text question
 * (content object type 5) with an OK command whose target is given, as the section's main object.
 */
public class SectionPackets {
	public static SectionPacket question(String sectionId, String questionId, String okTarget, String... properties) throws IOException {
		SectionPacket section = new SectionPacket(sectionId, SectionPacket.SECTION_FILL);
		section.addSectionPacket(new StringPacket(ReactorPacket.PACKET_TYPE_SECTION_MAIN, questionId));
		section.addSectionPacket(textInput(questionId, "Your answer", "ok", okTarget));
		section.addSectionPacket(new ContentObjectPacket(new CommandObject("ok", "OK", 4, 1, "")));
		for (int i = 0; i < properties.length; i += 2) {
			section.addSectionPacket(new PropertyPacket(properties[i], properties[i + 1]));
		}
		return section;
	}

	public static ContentObjectPacket textInput(String id, String title, String commandId, String commandTarget) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(5);
		out.writeUTF(id);
		out.writeUTF(title);
		out.writeUTF("");
		out.writeShort(1000);
		out.writeShort(1);
		out.writeUTF(commandId);
		out.writeUTF(commandTarget);
		out.writeInt(0);
		out.writeUTF("");
		out.writeUTF("");
		out.writeUTF("");
		out.writeShort(0);
		return new ContentObjectPacket(new DataInputWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}
}
