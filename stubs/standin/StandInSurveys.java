package standin;

import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ReactorPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in server (see StandInServer), its survey side: the answers of finished surveys, which
 * come in segments, "compassAnswerPart" binary packets (upload id, answer id, total size,
 * offset, length, data). A connection holds the bytes of each answer it
 * has been sent, in memory: a segment that continues them, or repeats what is held, is
 * acknowledged with a "compassAnswerPartReceipt" {"upload_id", "answer_id", "response": "OK",
 * "offset", "segment_size", "progress"}; one that leaves a gap, as after a reconnect (a new
 * connection holds nothing), gets "response": "InvalidPart" with the bytes held as "progress",
 * from where the client sends again. A complete answer, an answer packet in its framing, is
 * logged ("survey answer ...") and written to answers/&lt;answer id&gt; in the data folder.
 */
final class StandInSurveys {

	private final StandInServer server;

	/** The bytes held per connection and answer id. */
	private final Map<StandInGateway.Client, Map<String, ByteArrayOutputStream>> parts = new HashMap<StandInGateway.Client, Map<String, ByteArrayOutputStream>>();

	StandInSurveys(StandInServer server) {
		this.server = server;
	}

	void answerPart(StandInGateway.Client client, ReactorPacket packet) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(((BinaryPacket) packet).getBinaryData()));
		String uploadId = in.readUTF();
		String answerId = in.readUTF();
		long total = in.readLong();
		long offset = in.readLong();
		int length = (int) in.readLong();
		byte[] data = new byte[length];
		in.readFully(data);

		ByteArrayOutputStream held;
		synchronized (parts) {
			Map<String, ByteArrayOutputStream> answers = parts.get(client);
			if (answers == null) {
				answers = new HashMap<String, ByteArrayOutputStream>();
				parts.put(client, answers);
			}
			held = answers.get(answerId);
			if (held == null) {
				held = new ByteArrayOutputStream();
				answers.put(answerId, held);
			}
		}
		boolean valid = offset <= held.size();
		if (valid && offset + length > held.size()) {
			held.write(data, (int) (held.size() - offset), (int) (offset + length - held.size()));
		}
		server.log("answer part " + answerId + " " + offset + "+" + length + " of " + total + ": " + (valid ? "OK" : "InvalidPart")
				+ ", holding " + held.size());
		try {
			JSONObject receipt = new JSONObject();
			receipt.put("upload_id", uploadId);
			receipt.put("answer_id", answerId);
			receipt.put("response", valid ? "OK" : "InvalidPart");
			receipt.put("offset", offset);
			receipt.put("segment_size", length);
			receipt.put("progress", held.size());
			client.send(new BinaryPacket("compassAnswerPartReceipt", receipt.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (valid && held.size() == total && offset + length == total) {
			storeAnswer(answerId, held.toByteArray());
		}
	}

	/**
	 * The complete answer is a framed answer packet (type 37, its size, its body).
	 */
	private void storeAnswer(String answerId, byte[] bytes) throws IOException {
		ReactorPacket answer = ReactorPacket.readParsePacket(new ByteArrayInputStream(bytes));
		StringBuilder text = new StringBuilder("survey answer " + answerId);
		if (answer instanceof AnswerPacket && ((AnswerPacket) answer).ansPackets != null) {
			for (ReactorPacket sub : ((AnswerPacket) answer).ansPackets) {
				AnswerPacket a = (AnswerPacket) sub;
				text.append("\n  ").append(a.answerSection).append(':').append(a.answerId).append('=').append(a.asString());
			}
		}
		server.log(text.toString());
		File folder = new File(server.dataDir, "answers");
		folder.mkdirs();
		Files.write(new File(folder, answerId.replaceAll("[^\\w.-]", "_")).toPath(), bytes);
	}

	/**
	 * A connection that has ended holds nothing more.
	 */
	void disconnected(StandInGateway.Client client) {
		synchronized (parts) {
			parts.remove(client);
		}
	}
}
