package standin;

import com.dorvovik.net.SectionPacket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, which can't be had here: the login configuration
 * and the respondent login API, the entrance that issues tickets, the socket gateway that sends
 * sections and takes answers, and the HTTP resource server. It runs on this machine, from the
 * files of a data folder (stubs/standin-data):
 * <ul>
 * <li>login_config.json: the login configuration, as the app reads it; its server_map names the
 * entrance, gateway and domain of this server;</li>
 * <li>users.txt: the respondents, with their passwords and contact information;</li>
 * <li>sections/&lt;id&gt;.xml: the sections (see StandInSections); "2" is the entry section, the
 * login form, and "home" the landing section sent after a login;</li>
 * <li>survey_list.json: the survey list sent after a login;</li>
 * <li>pages/: the web pages the configuration names; resources/: the resources.</li>
 * </ul>
 * The data names the default addresses, HTTP on 127.0.0.2:18080 and the gateway on
 * 127.0.0.2:18081; a server started on other ports serves its own addresses in their place. What
 * the server is told and does (answers, properties, binary packets, tickets, passcodes) goes to
 * the log, standin.log in the data folder unless given.
 *
 * On its own: {@code java -cp ... standin.StandInServer [data folder]}; in-process: start and stop.
 */
public class StandInServer {

	public static final String HOST = "127.0.0.2";
	public static final int HTTP_PORT = 18080;
	public static final int GATEWAY_PORT = 18081;

	/** The section the app opens first, and the one a login leads to. */
	public static final String ENTRY_SECTION = "2";
	public static final String LANDING_SECTION = "home";

	private static StandInServer running;

	final File dataDir;
	/** The tickets the entrance issued, with the user logged in on each ("" for none). */
	final Map<String, String> tickets = new ConcurrentHashMap<String, String>();
	/** The panel's side of the plugins' exchanges. */
	final StandInPanel panel = new StandInPanel(this);
	/** The passcode last sent to each respondent who forgot the password, by lower-case user id. */
	final Map<String, String> passcodes = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final File logFile;
	private final String host;
	private final StandInHttp http;
	private final StandInGateway gateway;

	public static void main(String[] args) throws IOException {
		File dataDir = new File(args.length > 0 ? args[0] : "stubs/standin-data");
		StandInServer server = start(dataDir, new File(dataDir, "standin.log"), HOST, HTTP_PORT, GATEWAY_PORT);
		System.out.println("Stand-in server on http://" + HOST + ":" + server.getHttpPort() + " and socket://" + HOST + ":"
				+ server.getGatewayPort() + ", log " + server.logFile);
	}

	/**
	 * Starts the server on the host's ports (0 lets the system choose) and keeps it as the
	 * running one, stopping the one before.
	 */
	public static synchronized StandInServer start(File dataDir, File logFile, String host, int httpPort, int gatewayPort) throws IOException {
		stop();
		running = new StandInServer(dataDir, logFile, host, httpPort, gatewayPort);
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop();
			running.gateway.stop();
			running = null;
		}
	}

	private StandInServer(File dataDir, File logFile, String host, int httpPort, int gatewayPort) throws IOException {
		this.dataDir = dataDir;
		this.logFile = logFile;
		this.host = host;
		gateway = new StandInGateway(this, host, gatewayPort);
		try {
			http = new StandInHttp(this, host, httpPort);
		} catch (IOException e) {
			gateway.stop();
			throw e;
		}
		log("started on " + host + ", http " + getHttpPort() + ", gateway " + getGatewayPort());
	}

	public int getHttpPort() {
		return http.getPort();
	}

	public int getGatewayPort() {
		return gateway.getPort();
	}

	public File getLogFile() {
		return logFile;
	}

	synchronized void log(String line) {
		System.out.println("[stand-in] " + line);
		try (PrintStream out = new PrintStream(new FileOutputStream(logFile, true), true, "UTF-8")) {
			out.println(line);
		} catch (IOException e) {
			System.out.println("[stand-in] could not write the log: " + e);
		}
	}

	// -- data

	/**
	 * A text of the data folder with the default addresses replaced by this server's.
	 */
	String readText(String path) throws IOException {
		String text = new String(Files.readAllBytes(new File(dataDir, path).toPath()), StandardCharsets.UTF_8);
		return text.replace(HOST + ":" + HTTP_PORT, host + ":" + getHttpPort())
				.replace(HOST + ":" + GATEWAY_PORT, host + ":" + getGatewayPort());
	}

	JSONObject loginConfig() throws IOException {
		try {
			return new JSONObject(readText("login_config.json"));
		} catch (JSONException e) {
			throw new IOException("login_config.json is not JSON", e);
		}
	}

	/**
	 * The domain of this server, that of the first server of the configuration's server_map.
	 */
	String domain() throws IOException {
		JSONObject servers = loginConfig().optJSONObject("server_map");
		return servers.optJSONObject(servers.keys().next()).optString("domain");
	}

	/**
	 * The section of a section file, or null when there is none.
	 */
	SectionPacket section(String sectionId) throws IOException {
		if (!isName(sectionId) || !new File(dataDir, "sections/" + sectionId + ".xml").isFile()) {
			return null;
		}
		return StandInSections.section(sectionId, readText("sections/" + sectionId + ".xml"));
	}

	/**
	 * The bytes of a resource: "__section(id)" is a section, stored as its packet, and any other
	 * id names a file of resources/. Null when there is none.
	 */
	byte[] resource(String resourceId) throws IOException {
		String sectionId = sectionOf(resourceId);
		if (sectionId != null) {
			SectionPacket section = section(sectionId);
			return section == null ? null : section.getPacketAsArray();
		}
		File file = new File(dataDir, "resources/" + resourceId);
		return isName(resourceId) && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	/**
	 * When the resource last changed, in milliseconds since the epoch.
	 */
	long resourceModified(String resourceId) {
		String sectionId = sectionOf(resourceId);
		return new File(dataDir, sectionId != null ? "sections/" + sectionId + ".xml" : "resources/" + resourceId).lastModified();
	}

	private static String sectionOf(String resourceId) {
		return resourceId.startsWith("__section(") && resourceId.endsWith(")") ? resourceId.substring(10, resourceId.length() - 1) : null;
	}

	static boolean isName(String name) {
		return name.matches("[\\w][\\w.-]*");
	}

	/**
	 * The respondent's line of users.txt (user id, password, contact information), or null. User
	 * ids are compared without case, as the app lower-cases what is typed.
	 */
	synchronized String[] user(String userId) throws IOException {
		for (String line : Files.readAllLines(new File(dataDir, "users.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields.length >= 3 && fields[0].equalsIgnoreCase(userId.trim())) {
				return fields;
			}
		}
		return null;
	}

	synchronized boolean checkPassword(String userId, String password) throws IOException {
		String[] user = user(userId);
		return user != null && user[1].equals(password);
	}

	/**
	 * Whether a new password meets the login configuration's minimum requirements (and holds no
	 * white space).
	 */
	boolean meetsRequirements(String password) throws IOException {
		JSONObject requirements = loginConfig().optJSONObject("password_requirements");
		return password != null && !password.isEmpty() && !password.matches(".*\\s.*") && (requirements == null
				|| (password.length() >= requirements.optInt("minimum_password_length", 0)
						&& password.matches(requirements.optString("minimum_password_requirements_regex", ".*"))));
	}

	/**
	 * Sends a new passcode to the respondent's contact information, for the HTTP forgot-password
	 * API (with the language it names) or the gateway's forgot-password form; here, the log
	 * records it, with the note in brackets.
	 */
	void sendPasscode(String[] user, String note) {
		String passcode = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
		passcodes.put(user[0].toLowerCase(Locale.ENGLISH), passcode);
		log("passcode " + passcode + " for " + user[0] + " sent to " + user[2] + " (" + note + ")");
	}

	/**
	 * Stores a new password in users.txt.
	 */
	synchronized void setPassword(String userId, String password) throws IOException {
		File file = new File(dataDir, "users.txt");
		List<String> lines = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.trim().split("\\s+");
			if (!line.startsWith("#") && fields.length >= 3 && fields[0].equalsIgnoreCase(userId.trim())) {
				line = fields[0] + "\t" + password + "\t" + fields[2];
			}
			lines.add(line);
		}
		Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
		log("password of " + userId.toLowerCase(Locale.ENGLISH) + " changed");
	}
}
