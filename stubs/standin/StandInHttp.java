package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in server (see StandInServer), its HTTP side:
 * <ul>
 * <li>GET /login_config.json, and the pages of pages/ (GET /terms.html, ...);</li>
 * <li>POST /reactor3-entrance/ with domain and gateway: a ticket, {"ticket_id", "ticket"};</li>
 * <li>POST /reactor-webapp/pt/&lt;domain&gt;/pn/lumicompass/api/&lt;call&gt;: the respondent API
 * (one handler per call, API below);</li>
 * <li>GET /resources/&lt;id&gt;: a resource, or 304 when it has not changed since If-Modified-Since.</li>
 * </ul>
 */
final class StandInHttp {

	interface ApiCall {
		Answer handle(Map<String, String> form) throws IOException;
	}

	/** The status and JSON body an API call answers with. */
	record Answer(int status, JSONObject body) {
	}

	private final StandInServer server;
	private final HttpServer http;
	private final Map<String, ApiCall> api = new HashMap<String, ApiCall>();
	private final AtomicInteger ticketIds = new AtomicInteger(1000);
	private final SecureRandom random = new SecureRandom();

	StandInHttp(StandInServer server, String host, int port) throws IOException {
		this.server = server;
		api.put("respondent_auth", this::auth);
		api.put("respondent_forgotpass_username", this::forgotUsername);
		api.put("respondent_forgotpass_contact_info", this::forgotContactInfo);
		api.put("respondent_forgotpass_passcode", this::forgotPasscode);
		api.put("respondent_forgotpass_set_password", this::forgotSetPassword);

		http = HttpServer.create(new InetSocketAddress(host, port), 0);
		http.createContext("/", logged(this::page));
		http.createContext("/reactor3-entrance/", logged(this::entrance));
		http.createContext("/reactor-webapp/pt/", logged(this::api));
		http.createContext("/resources/", logged(this::resource));
		http.createContext("/panelhome/", logged(server.panel::panelhome));
		http.start();
	}

	int getPort() {
		return http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}

	private void page(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		if (name.equals("login_config.json")) {
			reply(exchange, 200, "application/json", server.readText("login_config.json"));
		} else if (StandInServer.isName(name) && new File(server.dataDir, "pages/" + name).isFile()) {
			reply(exchange, 200, name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", server.readText("pages/" + name));
		} else {
			reply(exchange, 404, "text/plain", "Not found");
		}
	}

	/**
	 * Issues a ticket for this server's domain, as TicketManager asks for it; the gateway knows
	 * the client by it.
	 */
	private void entrance(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		if (!"POST".equals(exchange.getRequestMethod()) || !server.domain().equals(form.get("domain"))) {
			reply(exchange, 403, "text/plain", "No entrance for domain " + form.get("domain"));
			return;
		}
		int ticketId = ticketIds.incrementAndGet();
		String ticket = Long.toHexString(random.nextLong());
		server.tickets.put(ticket, "");
		server.log("ticket " + ticketId + " for gateway " + form.get("gateway") + ", client "
				+ exchange.getRequestHeaders().getFirst("Reactor-Client-Properties"));
		reply(exchange, 200, "application/json", "{\"ticket_id\": " + ticketId + ", \"ticket\": \"" + ticket + "\"}");
	}

	private void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String prefix = "/reactor-webapp/pt/" + server.domain() + "/pn/lumicompass/api/";
		ApiCall call = path.startsWith(prefix) ? api.get(path.substring(prefix.length())) : null;
		if (call == null) {
			reply(exchange, 404, "text/plain", "No API " + path);
			return;
		}
		Map<String, String> form = readForm(exchange);
		Answer answer = call.handle(form);
		server.log("api " + path.substring(prefix.length()) + " " + form.get("respondent") + ": " + answer.status());
		reply(exchange, answer.status(), "application/json", answer.body().toString());
	}

	// -- the API, one handler per call

	private Answer auth(Map<String, String> form) throws IOException {
		if (server.checkPassword(form.get("respondent"), form.get("password"))) {
			return answer(200, "respondent", form.get("respondent"));
		}
		return answer(401, "error", "wrong user id or password");
	}

	/**
	 * The contact information of the respondent, masked: the app asks for an e-mail address in
	 * full and for the last four digits of a phone number, which the mask hides.
	 */
	private Answer forgotUsername(Map<String, String> form) throws IOException {
		String[] user = server.user(form.get("respondent"));
		if (user == null) {
			return answer(404, "error", "unknown respondent");
		}
		String contact = user[2];
		if (!contact.contains("@")) {
			return answer(200, "contact_info", contact.substring(0, contact.length() - 4) + "****");
		}
		return answer(200, "contact_info", contact.substring(0, 1) + "***" + contact.substring(Math.max(1, contact.indexOf('@'))));
	}

	/**
	 * Sends a passcode to the contact information when it is the respondent's (for a phone
	 * number, its last four digits); here, the log records it.
	 */
	private Answer forgotContactInfo(Map<String, String> form) throws IOException {
		String[] user = server.user(form.get("respondent"));
		String given = form.getOrDefault("contact_info", "");
		if (user == null || !(user[2].contains("@") ? user[2].equalsIgnoreCase(given) : given.length() == 4 && user[2].endsWith(given))) {
			return answer(403, "error", "contact information does not match");
		}
		server.sendPasscode(user, form.get("language"));
		return answer(200, "respondent", user[0]);
	}

	private Answer forgotPasscode(Map<String, String> form) {
		if (!isPasscode(form)) {
			return answer(403, "error", "wrong passcode");
		}
		return answer(200, "respondent", form.get("respondent"));
	}

	/**
	 * Sets the password when the passcode is right and the password meets the configuration's
	 * minimum requirements; the passcode is then used up.
	 */
	private Answer forgotSetPassword(Map<String, String> form) throws IOException {
		if (!isPasscode(form)) {
			return answer(403, "error", "wrong passcode");
		}
		if (!server.meetsRequirements(form.get("password"))) {
			return answer(400, "error", "password does not meet the requirements");
		}
		server.setPassword(form.get("respondent"), form.get("password"));
		server.passcodes.remove(form.get("respondent").toLowerCase(Locale.ENGLISH));
		return answer(200, "respondent", form.get("respondent"));
	}

	private boolean isPasscode(Map<String, String> form) {
		String respondent = form.get("respondent");
		return respondent != null && form.get("passcode") != null
				&& form.get("passcode").trim().equals(server.passcodes.get(respondent.toLowerCase(Locale.ENGLISH)));
	}

	private static Answer answer(int status, String key, String value) {
		return new Answer(status, new JSONObject(Map.of(key, value)));
	}

	/**
	 * A resource, 304 when the copy the client holds (If-Modified-Since) is current.
	 */
	private void resource(HttpExchange exchange) throws IOException {
		String resourceId = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/resources/".length()), "UTF-8");
		byte[] data = server.resource(resourceId);
		if (data == null) {
			reply(exchange, 404, "text/plain", "No resource " + resourceId);
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		long modified = server.resourceModified(resourceId) / 1000 * 1000;
		exchange.getResponseHeaders().set("Last-Modified", format.format(new Date(modified)));
		String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && format.parse(since).getTime() >= modified) {
				server.log("resource " + resourceId + " over http: not modified");
				exchange.sendResponseHeaders(304, -1);
				exchange.close();
				return;
			}
		} catch (java.text.ParseException e) {
			// an unreadable date asks for the whole resource
		}
		server.log("resource " + resourceId + " over http: " + data.length + " bytes");
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	// -- helpers

	/**
	 * A handler whose failure is logged and answered with 500.
	 */
	private HttpHandler logged(HttpHandler handler) {
		return exchange -> {
			try {
				handler.handle(exchange);
			} catch (Exception e) {
				server.log("http " + exchange.getRequestURI() + " failed: " + e);
				reply(exchange, 500, "text/plain", e.toString());
			}
		};
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
