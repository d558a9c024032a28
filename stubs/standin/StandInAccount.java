package standin;

import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.EventPacket;
import com.dorvovik.net.ReactorPacket;

import java.io.IOException;

/**
 * Stand-in server (see StandInServer), the respondent's account over the gateway: the
 * "set_password" form of the landing section, which changes the password of the respondent
 * logged in on the connection, and the "forgot_password" form of the entry section, which sends
 * a passcode.
 */
final class StandInAccount {

	private final StandInServer server;

	StandInAccount(StandInServer server) {
		this.server = server;
	}

	/**
	 * set_password.userid and set_password.password: a respondent may set their own password when
	 * it meets the login configuration's requirements; then "set_password_ok" shows on the
	 * settings screen, else "set_password_failed".
	 */
	void setPassword(StandInGateway.Client client, ReactorPacket packet) throws IOException {
		AnswerPacket form = (AnswerPacket) packet;
		AnswerPacket userId = form.getAnswerPacketWithObjectId("set_password.userid");
		AnswerPacket password = form.getAnswerPacketWithObjectId("set_password.password");
		EventPacket event = new EventPacket();
		event.sectionId = form.answerSection;
		if (client.user != null && userId != null && password != null && client.user.equalsIgnoreCase(userId.asString())
				&& server.meetsRequirements(password.asString())) {
			server.setPassword(client.user, password.asString());
			event.eventTarget = "__stoptimeout(start_set_password) __unload __back set_password_ok";
		} else {
			server.log("set_password refused for " + (userId == null ? null : userId.asString()));
			event.eventTarget = "__stoptimeout(start_set_password) __unload set_password_failed";
		}
		client.send(event);
	}

	/**
	 * forgot_password.userid: a known respondent is sent a passcode, as the HTTP forgot-password
	 * API sends one, and the form shows "forgot_password_sent"; for an unknown user id it shows
	 * "forgot_password_unknown". Either ends the form's wait (start_reset_password); the form's
	 * back link leads to the login screen.
	 */
	void forgotPassword(StandInGateway.Client client, ReactorPacket packet) throws IOException {
		AnswerPacket form = (AnswerPacket) packet;
		AnswerPacket userId = form.getAnswerPacketWithObjectId("forgot_password.userid");
		String[] user = userId == null ? null : server.user(userId.asString());
		EventPacket event = new EventPacket();
		event.sectionId = form.answerSection;
		if (user != null) {
			server.sendPasscode(user, "forgot_password form");
			event.eventTarget = "__stoptimeout(start_reset_password) __unload forgot_password_sent";
		} else {
			server.log("forgot_password: no respondent " + (userId == null ? null : userId.asString()));
			event.eventTarget = "__stoptimeout(start_reset_password) __unload forgot_password_unknown";
		}
		client.send(event);
	}
}
