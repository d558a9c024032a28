package standin;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.content.CompositeTarget;
import com.dorvovik.content.ContentObject;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ReactorPacket;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Stand-in server (see StandInServer), the panel's side of the app's plugins, from the files of
 * the data folder's panel/:
 * <ul>
 * <li>after a login and with a survey list the app asks for, the respondent's samples (&lt;user&gt;_samples.json, binary packet
 * "compassRespondentSamples"), GPM profile (&lt;user&gt;_profile.json, "gpm-profile") and GPM
 * incentives (&lt;user&gt;_incentives.json, "gpm-incentives"), each when the file is there; a
 * "compassSetRespondentSample" packet ({"alias", "value"}) changes the samples file;</li>
 * <li>the answer "single_sign_on_packet": its field "kwp_single_sign_on.encodedurl" is a
 * single sign-on token of sso.txt (token, user id, one a line), and logs its respondent in as the
 * login form does;</li>
 * <li>once after a login, a request for the client's log ("clientlog-request", the body
 * clientlog.json, {"log_level"}: the lines up to that level) when the file is there; the lines
 * that come back ("clientlog-messages") go to the log;</li>
 * <li>POST /panelhome/token, the panel home API: with the "x-api-key" header of panelhome.json
 * and a JSON body {"panelist_id", "country_code"} of one of its panelists, a new
 * {"scope_token"}; else {"error"}, with status 403 for a wrong key and 400 for a body that is not
 * such JSON, 200 for a panelist it does not know.</li>
 * </ul>
 * Section files name the "composite" content type (a CompositeTarget, "targets" separated by
 * spaces) through this class.
 */
final class StandInPanel {

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();

	StandInPanel(StandInServer server) {
		this.server = server;
	}

	/**
	 * What a respondent gets after the landing section: samples, GPM profile and incentives.
	 */
	void sendRespondentData(StandInGateway.Client client) throws IOException {
		sendFile(client, "compassRespondentSamples", client.user + "_samples.json");
		sendFile(client, "gpm-profile", client.user + "_profile.json");
		sendFile(client, "gpm-incentives", client.user + "_incentives.json");
	}

	private void sendFile(StandInGateway.Client client, String binaryType, String name) throws IOException {
		if (new File(server.dataDir, "panel/" + name).isFile()) {
			server.log("send " + binaryType + " to " + client.user);
			client.send(new BinaryPacket(binaryType, server.readText("panel/" + name).getBytes(StandardCharsets.UTF_8)));
		}
	}

	/**
	 * "compassSetRespondentSample" = {"alias", "value"}: the logged-in respondent's sample changes.
	 */
	synchronized void setRespondentSample(StandInGateway.Client client, ReactorPacket packet) throws IOException {
		if (client.user == null) {
			return;
		}
		File file = new File(server.dataDir, "panel/" + client.user + "_samples.json");
		try {
			JSONObject change = new JSONObject(new String(((BinaryPacket) packet).getBinaryData(), StandardCharsets.UTF_8));
			JSONObject samples = file.isFile() ? new JSONObject(server.readText("panel/" + file.getName())) : new JSONObject();
			samples.put(change.getString("alias"), change.getString("value"));
			Files.write(file.toPath(), samples.toString(2).getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			server.log("sample of " + client.user + " not readable: " + e);
		}
	}

	/**
	 * After a login: the request for the client's log, at the level clientlog.json names.
	 */
	void requestClientLog(StandInGateway.Client client) throws IOException {
		sendFile(client, "clientlog-request", "clientlog.json");
	}

	/**
	 * "clientlog-messages" = [{"_id", "log_level", "log_tag", "log_message", "log_timestamp"},
	 * ...]: the client's log lines, one a line in the log.
	 */
	void clientLog(StandInGateway.Client client, ReactorPacket packet) throws IOException {
		try {
			JSONArray lines = new JSONArray(new String(((BinaryPacket) packet).getBinaryData(), StandardCharsets.UTF_8));
			StringBuilder text = new StringBuilder("client log of " + client.user + ", " + lines.length() + " lines");
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				text.append("\n  ").append(line.optInt("log_level")).append(' ').append(line.optString("log_tag"))
						.append(": ").append(line.optString("log_message"));
			}
			server.log(text.toString());
		} catch (JSONException e) {
			server.log("client log of " + client.user + " not readable: " + e);
		}
	}

	/**
	 * The single sign-on answer: a known token logs its respondent in on the ticket, who gets the
	 * landing section; any other runs the login form's "login_failed".
	 */
	void singleSignOn(StandInGateway.Client client, ReactorPacket packet) throws IOException {
		AnswerPacket answer = (AnswerPacket) packet;
		AnswerPacket field = answer.getAnswerPacketWithObjectId("kwp_single_sign_on.encodedurl");
		String user = field == null ? null : ssoUser(field.asString());
		server.log(user == null ? "single sign-on refused" : "single sign-on " + user);
		client.logIn(answer.answerSection, user);
	}

	private String ssoUser(String token) throws IOException {
		String decoded = URLDecoder.decode(token, "UTF-8").trim();
		for (String line : Files.readAllLines(new File(server.dataDir, "panel/sso.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields.length >= 2 && fields[0].equals(decoded) && server.user(fields[1]) != null) {
				return server.user(fields[1])[0];
			}
		}
		return null;
	}

	/**
	 * The panel home API: a scope token for a known panelist of its country.
	 */
	void panelhome(HttpExchange exchange) throws IOException {
		JSONObject config;
		try {
			config = new JSONObject(server.readText("panel/panelhome.json"));
		} catch (JSONException e) {
			throw new IOException("panelhome.json is not JSON", e);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		JSONObject answer = new JSONObject();
		int status = 200;
		try {
			if (!config.getString("api_key").equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
				status = 403;
				answer.put("error", "Invalid API key");
			} else {
				JSONObject request;
				try {
					request = new JSONObject(body.toString("UTF-8"));
					request.getString("panelist_id");
					request.getString("country_code");
				} catch (JSONException e) {
					request = null;
				}
				String country = request == null ? null : config.getJSONObject("panelists").optString(request.getString("panelist_id"), null);
				if (request == null) {
					status = 400;
					answer.put("error", "Bad request");
				} else if (!request.getString("country_code").equals(country)) {
					answer.put("error", "Panelist not found");
				} else {
					answer.put("scope_token", Long.toHexString(random.nextLong()));
				}
			}
		} catch (JSONException e) {
			throw new IOException("panelhome.json lacks api_key or panelists", e);
		}
		server.log("panelhome " + body.toString("UTF-8") + ": " + status + " " + answer);
		StandInHttp.reply(exchange, status, "application/json", answer.toString());
	}

	/**
	 * A CompositeTarget, read from its wire layout (the app's class has no other constructor).
	 */
	static ContentObject compositeTarget(Element e) {
		try {
			String[] targets = e.getAttribute("targets").trim().split("\\s+");
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(e.getAttribute("id"));
			out.writeShort(targets.length);
			for (String target : targets) {
				out.writeUTF(target);
			}
			return new CompositeTarget(new DataInputWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
		} catch (IOException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
