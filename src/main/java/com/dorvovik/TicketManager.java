package com.dorvovik;

import android.net.Uri;

import com.dorvovik.net.TicketPacket;
import com.dorvovik.secuity.CertificateAcceptListener;
import com.dorvovik.secuity.ReactorSSLTrustManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the ticket by which the server knows this client, and keeps it.
 *
 * The ticket comes from the entrance: doTicketRequest sends an HTTP POST to the entrance URL with
 * a form-encoded body of two fields, "domain" (the application domain) and "gateway" (the
 * gateway URL the client will connect to), and the header "Reactor-Client-Properties" holding
 * the client info properties as one JSON object, as the HTTP resource requests send them. The
 * entrance answers 200 with a JSON object {"ticket_id": int, "ticket": string}; any other status
 * or body is a failure. An https entrance is checked with the engine's trust manager, so the user
 * can accept a certificate the device does not trust; while that question is open,
 * isWaitingForSSLInput is set and connecting waits.
 *
 * Tickets are kept per host, in the application's persistent properties under
 * "ticket(<entrance URL> <domain>)", as the ticket id and the ticket string joined by a colon.
 */
public class TicketManager implements CertificateAcceptListener {
	private static final String CLIENT_PROPERTIES_HEADER = "Reactor-Client-Properties";

	public boolean isWaitingForSSLInput = false;
	public boolean hasPendingTicketRequest = false;
	public boolean ticketRequestFailed = false;

	private static String getTicketPropertyName(String entranceUrl, String domain) {
		return "ticket(" + entranceUrl + " " + domain + ")";
	}

	/**
	 * The ticket kept for the host, or null when there is none; the gateway does not take part.
	 */
	public static TicketPacket getTicket(Re4ctorApplication app, String entranceUrl, String gatewayUrl, String domain) {
		String stored = app.getStorageManager().getPersistentProperty(getTicketPropertyName(entranceUrl, domain));
		if (stored == null) {
			return null;
		}
		int colon = stored.indexOf(':');
		return new TicketPacket(Integer.parseInt(stored.substring(0, colon)), stored.substring(colon + 1));
	}

	public static void saveTicket(StorageManager storageManager, String entranceUrl, String domain, TicketPacket ticket) {
		storageManager.setPersistentProperty(getTicketPropertyName(entranceUrl, domain), ticket.ticketId + ":" + ticket.ticket);
	}

	public static void clearTicket(StorageManager storageManager, String entranceUrl, String domain) {
		storageManager.removePersistentProperty(getTicketPropertyName(entranceUrl, domain));
	}

	/**
	 * Asks the entrance for a ticket and keeps it for the host. Runs on a background thread and
	 * throws on any failure, including an untrusted certificate, after which the user is asked.
	 */
	public void doTicketRequest(Re4ctorApplication app, String entranceUrl, String gatewayUrl, String domain) throws IOException, JSONException {
		Console.println("Requesting ticket from " + entranceUrl);
		ReactorController controller = app.getController();
		HttpURLConnection conn = (HttpURLConnection) new URL(entranceUrl).openConnection();
		ReactorSSLTrustManager trustManager = null;
		if (conn instanceof HttpsURLConnection) {
			trustManager = controller.getSecurityHandler().getTrustManager();
			trustManager.setServerHost(conn.getURL().getHost());
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { trustManager }, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
			} catch (Exception e) {
				throw new IOException("Could not set up TLS", e);
			}
		}
		try {
			conn.setConnectTimeout(app.getRe4ctorConfig().getSocketConnectTimeout());
			conn.setReadTimeout(app.getRe4ctorConfig().getSocketReadTimeout());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty(CLIENT_PROPERTIES_HEADER, new ReactorHTTPResourceRequest(entranceUrl, null).getClientPropertiesJSONString());
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			String body = new Uri.Builder()
					.appendQueryParameter("domain", domain)
					.appendQueryParameter("gateway", gatewayUrl)
					.build().getEncodedQuery();
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();

			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("Ticket request answered " + responseCode);
			}
			JSONObject response = new JSONObject(readAll(conn.getInputStream()));
			TicketPacket ticket = new TicketPacket(response.getInt("ticket_id"), response.getString("ticket"));
			saveTicket(app.getStorageManager(), entranceUrl, domain, ticket);
			ticketRequestFailed = false;
			Console.println("Got ticket " + ticket.ticketId);
		} catch (IOException e) {
			if (trustManager != null && trustManager.didFail()
					&& !controller.getSecurityHandler().isCertificateDenied(trustManager.getLeafCertificate())) {
				isWaitingForSSLInput = true;
				trustManager.showCertificateAcceptDialogs(controller, this);
			}
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * The certificate is now trusted: the ticket request starts again.
	 */
	public void acceptSSLCertificate() {
		isWaitingForSSLInput = false;
		ticketRequestFailed = false;
		Re4ctorApplication.currentApp.doTicketRequest();
	}

	/**
	 * The certificate stays untrusted: the ticket request's failure, held back while the user
	 * chose, is reported now (the failed connect already was, when the request failed).
	 */
	public void denySSLCertificate() {
		isWaitingForSSLInput = false;
		ticketRequestFailed = true;
		Re4ctorApplication.currentApp.getController().ticketRequestFailed();
	}
}
