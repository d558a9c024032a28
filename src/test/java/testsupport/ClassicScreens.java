package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.DisplayableObject;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.ui.controller.Re4ctorViewController;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The engine attached to a Re4ctorActivity and connected to a LoopbackServer: sections arrive as
 * the bytes a server sends, a screen of the classic UI is shown for one of their objects, and the
 * packets the engine sends are read at the gateway. A test's rule: connected before each test,
 * closed after it.
 */
public class ClassicScreens extends ExternalResource {

	/** The OK command record (command type 4) that questions name for their answer. */
	public static final Rec OK = new Rec(3, "ok").utf("OK").b(4).b(1).utf("").pairs();

	private ReactorController controller;
	private LoopbackServer gateway;

	@Override
	protected void before() throws IOException {
		controller = TestApp.start();
		gateway = new LoopbackServer();
		gateway.connect(controller);
	}

	/** A section packet with the records as its objects, handed to the engine as the gateway's. */
	public ReactorSection section(String sectionId, Rec... records) throws IOException {
		Rec section = new Rec().utf(sectionId).b(0).i(records.length);
		for (Rec record : records) {
			section.frame(ReactorPacket.PACKET_TYPE_CONTENT_OBJECT, record.bytes());
		}
		byte[] packet = new Rec().frame(ReactorPacket.PACKET_TYPE_SECTION, section.bytes()).bytes();
		controller.packetArrived(ReactorPacket.readParsePacket(new ByteArrayInputStream(packet)));
		idle();
		return controller.getSection(sectionId);
	}

	/** Shows the object's screen from AndroidUIFactory on top of the stack, as sections push screens. */
	public <T extends Re4ctorViewController> T show(ReactorSection section, String objectId) {
		Re4ctorViewController screen = (Re4ctorViewController) controller.uiController.getDefaultUIFactory()
				.createUserInterface((DisplayableObject) section.getObject(objectId), section);
		section.pushScreen(screen);
		idle();
		@SuppressWarnings("unchecked")
		T typed = (T) screen;
		return typed;
	}

	/** Taps the command button of the visible screen. */
	public void tap(Re4ctorViewController screen, String commandId) {
		screen.getCommandButton(commandId).performClick();
		idle();
	}

	/** The next packet of the type that the engine sends, skipping others (pings, plugin packets). */
	public ReactorPacket next(int type) {
		return gateway.next(type);
	}

	/** The target of the next __msg macro the engine sends. */
	public String nextMessage() {
		while (true) {
			PropertyPacket property = gateway.next(PropertyPacket.class);
			if (property.getPropertyName().equals("message")) {
				return property.getPropertyValue();
			}
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Override
	protected void after() {
		try {
			gateway.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** One content object record (type code, id, fields) or packet body, written field by field. */
	public static class Rec {
		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(buffer);

		public Rec() {
		}

		public Rec(int objectType, String objectId) {
			s(objectType).utf(objectId);
		}

		public Rec utf(String... values) {
			try {
				for (String value : values) {
					out.writeUTF(value);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Rec s(int... values) {
			try {
				for (int value : values) {
					out.writeShort(value);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Rec b(int value) {
			return raw(new byte[] { (byte) value });
		}

		public Rec bool(boolean value) {
			return b(value ? 1 : 0);
		}

		public Rec i(int value) {
			try {
				out.writeInt(value);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		public Rec l(long value) {
			try {
				out.writeLong(value);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		/** A list of string pairs: commands (id, target) or properties (name, value). */
		public Rec pairs(String... pairs) {
			return s(pairs.length / 2).utf(pairs);
		}

		public Rec raw(byte[] data) {
			buffer.write(data, 0, data.length);
			return this;
		}

		/** A framed packet: type, body length, body. */
		public Rec frame(int packetType, byte[] body) {
			return s(packetType).i(body.length).raw(body);
		}

		public byte[] bytes() {
			return buffer.toByteArray();
		}
	}
}
