package com.dorvovik.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.content.ContentObject;
import com.dorvovik.content.Form;
import com.dorvovik.content.GridQuestion;
import com.dorvovik.content.ImageItem;
import com.dorvovik.content.PlatformRequest;
import com.dorvovik.content.SMS;
import com.dorvovik.content.SectionLink;
import com.dorvovik.content.StringItem;
import com.dorvovik.content.StyleClass;
import com.dorvovik.content.Ticker;
import com.dorvovik.content.VideoInput;
import com.dorvovik.io.HuffmanInputStream;
import com.github.luben.zstd.Zstd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Packets as the server frames them (u16 type, u32 body length, body), written byte by byte here
 * and read by ReactorPacket.readParsePacket.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactorPacketTest {

	private interface Body {
		void write(DataOutputStream out) throws IOException;
	}

	private static byte[] packet(int type, Body body) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		body.write(new DataOutputStream(data));
		ByteArrayOutputStream framed = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(framed);
		out.writeShort(type);
		out.writeInt(data.size());
		data.writeTo(out);
		return framed.toByteArray();
	}

	/** A content object packet: the object type code, the object id, then the record. */
	private static byte[] content(int code, String id, Body record) throws IOException {
		return packet(1, out -> {
			out.writeShort(code);
			out.writeUTF(id);
			record.write(out);
		});
	}

	private static byte[] section(byte[]... packets) throws IOException {
		return packet(5, out -> {
			out.writeUTF("sec");
			out.writeByte(SectionPacket.SECTION_FILL);
			out.writeInt(packets.length);
			for (byte[] p : packets) {
				out.write(p);
			}
		});
	}

	private static void utf(DataOutputStream out, String... strings) throws IOException {
		for (String s : strings) {
			out.writeUTF(s);
		}
	}

	/** Commands and properties share this layout: a short count, then UTF pairs. */
	private static void pairs(DataOutputStream out, String... pairs) throws IOException {
		out.writeShort(pairs.length / 2);
		utf(out, pairs);
	}

	/** A zstd packet, type 62: the declared uncompressed size, the compressed size and bytes. */
	private static byte[] zstd(byte[] inner, int declaredSize) throws IOException {
		byte[] compressed = Zstd.compress(inner);
		return packet(62, out -> {
			out.writeInt(declaredSize);
			out.writeInt(compressed.length);
			out.write(compressed);
		});
	}

	private static ReactorPacket read(byte[] bytes) throws IOException {
		return ReactorPacket.readParsePacket(new ByteArrayInputStream(bytes));
	}

	private static ContentObject object(ReactorPacket packet) {
		return ((ContentObjectPacket) packet).getContentObject();
	}

	private static final int[] CODES = {8, 9, 12, 13, 15, 16, 19, 22, 23, 25, 26, 27, 28, 31, 32, 33, 34, 36, 42};

	/** Every record ends with the property k = its type code, so a record read out of step shows. */
	private static byte[] everyContentType() throws IOException {
		return section(
				packet(6, out -> out.writeUTF("form")),
				packet(46, out -> utf(out, "autoupdate", "false")),
				content(8, "link", out -> { utf(out, "other", "start"); out.writeBoolean(true); pairs(out, "k", "8"); }),
				content(9, "form", out -> {
					utf(out, "Title");
					pairs(out, "ok", "link");
					out.writeShort(1);
					utf(out, "text", "Label");
					out.writeInt(0x100);
					out.writeByte(2);
					pairs(out, "tap", "sms");
					utf(out, "tap", "bold", "ok");
					pairs(out, "k", "9");
				}),
				content(12, "web", out -> { utf(out, "https://example.invalid/"); pairs(out, "k", "12"); }),
				content(13, "sms", out -> { utf(out, "+100", "Hi", "sent", "failed"); pairs(out, "k", "13"); }),
				content(15, "photo", out -> { pairs(out, "ok", "next"); utf(out, "Photo", "", "ok"); pairs(out, "k", "15"); }),
				content(16, "video", out -> { pairs(out); utf(out, "Video", "", ""); pairs(out, "k", "16", "front-camera", "true"); }),
				content(19, "audio", out -> { pairs(out); utf(out, "Audio", "", ""); pairs(out, "k", "19"); }),
				content(22, "alert", out -> { utf(out, "Alert", "Text", ""); out.writeInt(-1); pairs(out, "ok", "x"); utf(out, "", "ok"); pairs(out, "k", "22"); }),
				content(23, "ticker", out -> { utf(out, "News"); pairs(out, "k", "23"); }),
				content(25, "text", out -> { utf(out, "Label", "Hello", "bold"); pairs(out, "k", "25"); }),
				content(26, "image", out -> { utf(out, "Label", "img1", "alt", ""); pairs(out, "k", "26"); }),
				content(27, "#form", out -> { utf(out, ""); pairs(out, "k", "27", "color", "#ff0000"); }),
				content(28, "poll", out -> {
					utf(out, "Poll");
					pairs(out);
					out.writeShort(2);
					out.writeUTF("Yes");
					out.writeInt(3);
					out.writeUTF("No");
					out.writeInt(1);
					utf(out, "", "");
					pairs(out, "k", "28");
				}),
				content(31, "count", out -> { utf(out, "Count"); out.writeLong(1700000000000L); utf(out, "done"); pairs(out); utf(out, "", ""); pairs(out, "k", "31"); }),
				content(32, "file", out -> { utf(out, "File", "image/*,application/pdf"); pairs(out); utf(out, "", ""); pairs(out, "k", "32"); }),
				content(33, "album", out -> { out.writeShort(2); utf(out, "img1", "img2"); pairs(out, "k", "33"); }),
				content(34, "viewer", out -> { utf(out, "Album", "album"); pairs(out); utf(out, "", ""); pairs(out, "k", "34"); }),
				content(36, "spin", out -> {
					utf(out, "How many");
					out.writeInt(0);
					out.writeInt(10);
					out.writeInt(2);
					out.writeInt(4);
					utf(out, "");
					pairs(out, "k", "36");
				}),
				content(42, "grid", out -> {
					pairs(out, "ok", "next");
					utf(out, "", "");
					// <question type="grid_single" text="Rate"><rows><choice id="r1" alias="a1" anchored="1"/></rows>
					// <columns><choice id="c1"/></columns></question>, names as indexes into the table that follows
					out.writeInt(0x5242586C);
					out.writeShort(1);
					out.writeShort(0);
					out.writeByte(2);
					out.writeShort(1);
					out.writeUTF("grid_single");
					out.writeShort(2);
					out.writeUTF("Rate");
					out.writeShort(2);
					out.writeShort(3);
					out.writeByte(0);
					out.writeShort(1);
					out.writeShort(4);
					out.writeByte(3);
					out.writeShort(5);
					out.writeUTF("r1");
					out.writeShort(6);
					out.writeUTF("a1");
					out.writeShort(7);
					out.writeUTF("1");
					out.writeShort(0);
					out.writeShort(8);
					out.writeByte(0);
					out.writeShort(1);
					out.writeShort(4);
					out.writeByte(1);
					out.writeShort(5);
					out.writeUTF("c1");
					out.writeShort(0);
					out.writeShort(9);
					utf(out, "question", "type", "text", "rows", "choice", "id", "alias", "anchored", "columns");
					pairs(out, "k", "42");
				}));
	}

	private static void checkSection(ReactorPacket packet) {
		SectionPacket section = (SectionPacket) packet;
		assertEquals("sec", section.getSectionId());
		ReactorPacket[] packets = section.getPackets();
		assertEquals(2 + CODES.length, packets.length);
		assertEquals("form", ((StringPacket) packets[0]).getString());
		assertEquals("autoupdate", ((PropertyPacket) packets[1]).propertyName);
		ContentObject[] objects = new ContentObject[CODES.length];
		for (int i = 0; i < CODES.length; i++) {
			objects[i] = object(packets[2 + i]);
			assertEquals(CODES[i], objects[i].getObjectType());
			assertEquals(String.valueOf(CODES[i]), objects[i].getProperty("k"));
		}

		SectionLink link = (SectionLink) objects[0];
		assertEquals("other", link.linkedSection);
		assertEquals("start", link.entryPoint);
		assertTrue(link.persistentSection);

		Form form = (Form) objects[1];
		assertEquals("Title", form.getTitle());
		assertEquals("link", form.getDefaultTarget());
		assertEquals("#form bold", form.getStyle());
		assertEquals("text", form.formItems[0].objectId);
		assertEquals("Label", form.formItems[0].itemLabel);
		assertTrue(form.formItems[0].hasLayout(0x100));
		assertTrue(form.formItems[0].isButton());
		assertEquals("sms", form.formItems[0].getDefaultCommandTarget());

		assertEquals("https://example.invalid/", ((PlatformRequest) objects[2]).requestUrl);
		SMS sms = (SMS) objects[3];
		assertEquals("+100 Hi sent failed", sms.smsNumber + " " + sms.smsText + " " + sms.successTarget + " " + sms.failTarget);
		assertTrue(((VideoInput) objects[5]).useFrontFacingCamera());
		assertEquals("Hello", ((StringItem) objects[9]).itemText);
		assertEquals("img1", ((ImageItem) objects[10]).itemImage);
		assertEquals("#ff0000", ((StyleClass) objects[11]).getValue("color"));

		GridQuestion grid = (GridQuestion) objects[18];
		assertEquals("Rate", grid.getTitle());
		assertFalse(grid.isMultiChoice());
		assertEquals("r1", grid.getRows()[0].getId());
		assertEquals("a1", grid.getRows()[0].getAlias());
		assertTrue(grid.getRows()[0].isAnchored());
		assertEquals("c1", grid.getColumns()[0].getId());
		assertEquals("next", grid.getCommandTarget("ok"));
	}

	@Test
	public void readsASectionWithEveryContentTypePlainAndZstdCompressed() throws IOException {
		byte[] section = everyContentType();
		checkSection(read(section));

		checkSection(((ZstdCompressedPacket) read(zstd(section, section.length))).getDecompressedPacket());
	}

	@Test
	public void readsPropertiesAndKeepsARecordThatEndsBeforeThem() throws IOException {
		ContentObject ticker = object(read(content(23, "t", out -> {
			utf(out, "News");
			pairs(out, "n", " 7", "bad", "x", "on", "TRUE", "one", "1", "list", "a,b");
		})));
		assertEquals(7, ticker.getPropertyInt("n", 0));
		assertEquals(3, ticker.getPropertyInt("bad", 3));
		assertTrue(ticker.getBooleanProperty("on", false) && ticker.getBooleanProperty("one", false));
		assertFalse(ticker.getBooleanProperty("bad", true));
		assertTrue(ticker.getBooleanProperty("missing", true));
		assertArrayEquals(new String[] {"a", "b"}, ticker.getPropertyArray("list"));

		// an older server ends the record before the property list
		Ticker bare = (Ticker) object(read(content(23, "t", out -> utf(out, "News"))));
		assertEquals("News", bare.tickerText);
		assertEquals(0, bare.getPropertyNames().length);
	}

	/** Huffman codes of the table, most significant bit first, the last byte padded with zeros. */
	private static byte[] huffman(byte[] data) {
		StringBuilder bits = new StringBuilder();
		for (byte b : data) {
			search:
			for (int length = 0; length < HuffmanInputStream.SORTED_HUFFMAN_2D_TABLE_1.length; length++) {
				for (int i = 0; i < HuffmanInputStream.SORTED_HUFFMAN_2D_TABLE_1_BYTES[length].length; i++) {
					if (HuffmanInputStream.SORTED_HUFFMAN_2D_TABLE_1_BYTES[length][i] == b) {
						// drop the marker bit in front of the code
						bits.append(Integer.toBinaryString(HuffmanInputStream.SORTED_HUFFMAN_2D_TABLE_1[length][i]).substring(1));
						break search;
					}
				}
			}
		}
		while (bits.length() % 8 != 0) {
			bits.append('0');
		}
		byte[] coded = new byte[bits.length() / 8];
		for (int i = 0; i < coded.length; i++) {
			coded[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
		}
		return coded;
	}

	@Test
	public void unwrapsCompressedPacketsAndDropsBrokenOnes() throws IOException {
		byte[] property = packet(46, out -> utf(out, "lobby", "home"));
		PropertyPacket huffman = (PropertyPacket) ((CompressionPacket) read(packet(54, out -> out.write(huffman(property))))).getDecompressedPacket();
		assertEquals("lobby", huffman.propertyName);
		assertEquals("home", huffman.propertyValue);

		// a zstd packet whose inner size is not the declared one gives an empty packet of type 0
		ReactorPacket wrongSize = read(zstd(property, property.length + 1));
		assertEquals(0, ((ZstdCompressedPacket) wrongSize).getDecompressedPacket().getType());

		// an inner SMS record that ends after its number cannot be read: the controller drops the
		// packet instead of failing on the UI thread
		byte[] sms = content(13, "sms", out -> utf(out, "+100"));
		ReactorPacket unreadable = read(zstd(sms, sms.length));
		assertNull(((ZstdCompressedPacket) unreadable).getDecompressedPacket());
		new ReactorController().packetArrived(unreadable);
	}

	@Test
	public void skipsUnknownTypesAndStaysInStep() throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(packet(0x7000, out -> utf(out, "unknown")));
		stream.write(content(14, "x", out -> utf(out, "unknown object")));
		stream.write(packet(46, out -> utf(out, "lobby", "home")));
		InputStream in = new ByteArrayInputStream(stream.toByteArray());

		ReactorPacket unknown = ReactorPacket.readParsePacket(in);
		assertEquals(ReactorPacket.class, unknown.getClass());
		assertEquals(0x7000, unknown.getType());
		assertNull(object(ReactorPacket.readParsePacket(in)));
		assertEquals("home", ((PropertyPacket) ReactorPacket.readParsePacket(in)).propertyValue);
	}

	@Test
	public void dropsATruncatedRecordAndThrowsOnATruncatedPacket() throws IOException {
		// an SMS record that ends after its number: the section keeps a null in its place and
		// the objects after it
		SectionPacket packet = (SectionPacket) read(section(
				content(13, "sms", out -> utf(out, "+100")),
				content(23, "ticker", out -> { utf(out, "News"); pairs(out); })));
		assertNull(packet.getPackets()[0]);
		ReactorSection section = new ReactorSection(new ReactorController(), packet);
		assertNull(section.getObject("sms"));
		assertEquals("News", ((Ticker) section.getObject("ticker")).tickerText);

		byte[] property = packet(46, out -> utf(out, "lobby", "home"));
		try {
			read(Arrays.copyOf(property, property.length - 1));
			fail("a packet shorter than its header says was read");
		} catch (EOFException expected) {
		}
	}
}
