package standin;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.EventPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ResourcePacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.SectionSelectionPacket;
import com.dorvovik.net.TicketPacket;
import com.dorvovik.net.TimePacket;
import com.dorvovik.net.ZstdCompressedPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server (see StandInServer), its socket gateway. Each connection starts with the
 * client info packet (type 3: the ticket and the client's properties); the gateway answers with
 * its time and the entry section, or the landing section when the ticket belongs to a respondent
 * who has logged in. Then each packet goes to the handler of its type (pings, section requests,
 * properties, binary packets, answers), properties to the handler of their name, binary packets
 * to that of their binary type and answers to that of their object; what a client sends is
 * logged. Packets go out zstd-compressed (type 62) when the client info allows it.
 */
final class StandInGateway {

	interface Handler {
		void handle(Client client, ReactorPacket packet) throws IOException;
	}

	private final StandInServer server;
	private final StandInAccount account;
	private final ServerSocket serverSocket;

	private final Map<Integer, Handler> packetHandlers = new HashMap<Integer, Handler>();
	private final Map<String, Handler> propertyHandlers = new HashMap<String, Handler>();
	private final Map<String, Handler> binaryHandlers = new HashMap<String, Handler>();
	private final Map<String, Handler> answerHandlers = new HashMap<String, Handler>();

	private final StandInSurveys surveys;

	StandInGateway(StandInServer server, String host, int port) throws IOException {
		this.server = server;
		account = new StandInAccount(server);
		packetHandlers.put(ReactorPacket.PACKET_TYPE_PING, (client, packet) -> client.send(new ReactorPacket(ReactorPacket.PACKET_TYPE_PING)));
		packetHandlers.put(ReactorPacket.PACKET_TYPE_SECTION_SELECTION, (client, packet) -> client.sendSection(((SectionSelectionPacket) packet).getSectionId()));
		packetHandlers.put(ReactorPacket.PACKET_TYPE_PROPERTY, this::property);
		packetHandlers.put(ReactorPacket.PACKET_TYPE_BINARY, this::binary);
		for (int type = 0; type <= ReactorPacket.PACKET_TYPE_COMPRESSED_ZSTD; type++) {
			if (AnswerPacket.isAnswerPacketType(type)) {
				packetHandlers.put(type, this::answer);
			}
		}

		propertyHandlers.put("resreq", this::resourceRequest);
		propertyHandlers.put("check_section_resources", this::checkSectionResources);

		binaryHandlers.put("compassSurveyListRequest", (client, packet) -> {
			client.sendSurveyList();
			server.panel.sendRespondentData(client);
		});
		surveys = new StandInSurveys(server);
		binaryHandlers.put("compassAnswerPart", surveys::answerPart);
		// The plugins' exchanges get their handlers here.

		answerHandlers.put("login", this::login);
		answerHandlers.put("set_password", account::setPassword);
		answerHandlers.put("forgot_password", account::forgotPassword);
		answerHandlers.put("single_sign_on_packet", server.panel::singleSignOn);
		binaryHandlers.put("compassSetRespondentSample", server.panel::setRespondentSample);
		binaryHandlers.put("clientlog-messages", server.panel::clientLog);

		serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
		Thread accept = new Thread(this::accept, "stand-in gateway");
		accept.setDaemon(true);
		accept.start();
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread thread = new Thread(() -> new Client(socket).run(), "stand-in client " + socket.getPort());
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					server.log("gateway: " + e);
				}
			}
		}
	}

	// -- handlers

	private void property(Client client, ReactorPacket packet) throws IOException {
		PropertyPacket property = (PropertyPacket) packet;
		server.log("property " + property.propertyName + "=" + property.propertyValue);
		Handler handler = propertyHandlers.get(property.propertyName);
		if (handler != null) {
			handler.handle(client, packet);
		}
	}

	private void binary(Client client, ReactorPacket packet) throws IOException {
		BinaryPacket binary = (BinaryPacket) packet;
		byte[] data = binary.getBinaryData();
		boolean json = data.length > 0 && (data[0] == '{' || data[0] == '[');
		server.log("binary " + binary.getBinaryType() + " " + (json ? new String(data, StandardCharsets.UTF_8) : data.length + " bytes"));
		Handler handler = binaryHandlers.get(binary.getBinaryType());
		if (handler != null) {
			handler.handle(client, packet);
		}
	}

	private void answer(Client client, ReactorPacket packet) throws IOException {
		AnswerPacket answer = (AnswerPacket) packet;
		server.log("answer " + answer.toString().replace("\n", " ").replace("\t", ""));
		Handler handler = answerHandlers.get(answer.answerId);
		if (handler != null) {
			handler.handle(client, packet);
		}
	}

	/**
	 * The login form: with the right password, the respondent is logged in on the ticket and gets
	 * the landing section and the survey list; else the form's "login_failed" target runs.
	 */
	private void login(Client client, ReactorPacket packet) throws IOException {
		AnswerPacket form = (AnswerPacket) packet;
		AnswerPacket userId = form.getAnswerPacketWithObjectId("login.userid");
		AnswerPacket password = form.getAnswerPacketWithObjectId("login.password");
		if (userId == null || password == null || !server.checkPassword(userId.asString(), password.asString())) {
			server.log("login refused for " + (userId == null ? null : userId.asString()));
			client.logIn(form.answerSection, null);
			return;
		}
		String user = server.user(userId.asString())[0];
		server.log("login " + user);
		client.logIn(form.answerSection, user);
	}

	/**
	 * "resreq" = {"id", "mod" (the last change of the copy the client holds, -1 for none),
	 * "offset"}: the resource, or a packet of size 0 when the copy is current.
	 */
	private void resourceRequest(Client client, ReactorPacket packet) throws IOException {
		try {
			JSONObject request = new JSONObject(((PropertyPacket) packet).propertyValue);
			sendResource(client, request.getString("id"), request.optLong("mod", -1), true);
		} catch (JSONException e) {
			server.log("resreq not readable: " + e);
		}
	}

	/**
	 * "check_section_resources" = {"sectionid", "resources": [{"id", "mod"}, ...]}: the resources
	 * that changed, then the property again with the section id, which ends the client's update.
	 */
	private void checkSectionResources(Client client, ReactorPacket packet) throws IOException {
		try {
			JSONObject request = new JSONObject(((PropertyPacket) packet).propertyValue);
			JSONArray resources = request.optJSONArray("resources");
			for (int i = 0; resources != null && i < resources.length(); i++) {
				sendResource(client, resources.getJSONObject(i).getString("id"), resources.getJSONObject(i).optLong("mod", -1), false);
			}
			client.send(new PropertyPacket("check_section_resources", request.optString("sectionid")));
		} catch (JSONException e) {
			server.log("check_section_resources not readable: " + e);
		}
	}

	private void sendResource(Client client, String resourceId, long held, boolean sayNotModified) throws IOException {
		byte[] data = server.resource(resourceId);
		long modified = server.resourceModified(resourceId);
		if (data == null) {
			server.log("resource " + resourceId + ": none");
		} else if (held == modified) {
			server.log("resource " + resourceId + ": not modified");
			if (sayNotModified) {
				client.send(new ResourcePacket(resourceId, modified));
			}
		} else {
			server.log("resource " + resourceId + ": " + data.length + " bytes");
			client.send(new ResourcePacket(resourceId, data, modified));
		}
	}

	/**
	 * One connection, read on its own thread; sends may come from any thread.
	 */
	final class Client {
		private final Socket socket;
		private OutputStream out;
		private boolean compression;
		String ticket = "";
		/** The respondent logged in on this connection, or null. */
		String user;

		Client(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try (Socket s = socket) {
				InputStream in = s.getInputStream();
				out = s.getOutputStream();
				identify(in);
				while (true) {
					ReactorPacket packet = ReactorPacket.readParsePacket(in);
					if (packet instanceof ZstdCompressedPacket) {
						packet = ((ZstdCompressedPacket) packet).getDecompressedPacket();
					}
					Handler handler = packet == null ? null : packetHandlers.get(packet.getType());
					if (handler != null) {
						handler.handle(this, packet);
					} else {
						server.log("packet " + (packet == null ? "not readable" : "of type " + packet.getType()));
					}
				}
			} catch (EOFException | SocketException e) {
				server.log("client " + socket.getPort() + " disconnected");
			} catch (Exception e) {
				server.log("client " + socket.getPort() + " failed: " + e);
			}
			surveys.disconnected(this);
		}

		/**
		 * Reads the client info: the ticket, and whether packets may go out compressed.
		 */
		private void identify(InputStream in) throws IOException {
			DataInputStream data = new DataInputStream(in);
			byte[] header = new byte[ReactorPacket.HEADER_SIZE];
			data.readFully(header);
			byte[] body = new byte[ReactorPacket.getPacketSizeFromHeader(header)];
			data.readFully(body);
			if (ReactorPacket.getPacketTypeFromHeader(header) != ReactorPacket.PACKET_TYPE_CLIENT_INFO) {
				throw new IOException("the first packet is not the client info");
			}
			StringBuilder properties = new StringBuilder();
			for (ReactorPacket packet : new ClientInfoPacket(new DataInputWrapper(new DataInputStream(new ByteArrayInputStream(body)))).getNestedPackets()) {
				if (packet instanceof TicketPacket) {
					ticket = ((TicketPacket) packet).ticket;
				} else if (packet instanceof PropertyPacket) {
					PropertyPacket property = (PropertyPacket) packet;
					properties.append(' ').append(property.propertyName).append('=').append(property.propertyValue);
					compression |= property.propertyName.equals("reactor.compression")
							&& property.propertyValue.equals(ZstdCompressedPacket.COMPRESSION_PROPERTY_VALUE);
				}
			}
			user = server.tickets.get(ticket);
			server.log("client " + socket.getPort() + " ticket " + (user == null ? "unknown" : ticket) + properties);
			send(new TimePacket(System.currentTimeMillis()));
			if (user != null && !user.isEmpty()) {
				sendLanding();
			} else {
				user = null;
				sendSection(StandInServer.ENTRY_SECTION);
			}
		}

		/**
		 * Ends a login of the section's form: the respondent, if any, is logged in on the ticket
		 * and gets the landing section, and is then asked for the client's log (StandInPanel);
		 * for none the form's "login_failed" target runs.
		 */
		void logIn(String sectionId, String respondent) throws IOException {
			EventPacket event = new EventPacket();
			event.sectionId = sectionId;
			if (respondent == null) {
				event.eventTarget = "__stoptimeout(start_login) __unload login_failed";
				send(event);
				return;
			}
			user = respondent;
			server.tickets.replace(ticket, user);
			event.eventTarget = "__stoptimeout(start_login)";
			send(event);
			sendLanding();
			server.panel.requestClientLog(this);
		}

		synchronized void send(ReactorPacket packet) throws IOException {
			(compression ? ZstdCompressedPacket.maybeCompress(packet) : packet).writePacket(out);
			out.flush();
		}

		void sendSection(String sectionId) throws IOException {
			SectionPacket section = server.section(sectionId);
			server.log("section " + sectionId + (section == null ? ": none" : ""));
			if (section != null) {
				send(section);
			}
		}

		void sendSurveyList() throws IOException {
			send(new BinaryPacket("compassSurveyList", server.readText("survey_list.json").getBytes(StandardCharsets.UTF_8)));
		}

		/**
		 * What a logged-in respondent gets: the landing section, with the user id as its property
		 * "lc_user_id", then the survey list and the respondent's data (StandInPanel).
		 */
		void sendLanding() throws IOException {
			SectionPacket landing = server.section(StandInServer.LANDING_SECTION);
			landing.addSectionPacket(new PropertyPacket("lc_user_id", user));
			server.log("section " + StandInServer.LANDING_SECTION + " for " + user);
			send(landing);
			sendSurveyList();
			server.panel.sendRespondentData(this);
		}
	}
}
