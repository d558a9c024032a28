package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ZstdCompressedPacket;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

/**
 * The server's side of the gateway on a loopback socket (127.0.0.2, a port the OS picks): each
 * connection's packets are read with the project's packet classes into one queue, and the test
 * writes packets to the latest connection or drops it. Closing it disconnects the running app.
 */
public class LoopbackServer implements AutoCloseable {
	private final BlockingQueue<ReactorPacket> received = new LinkedBlockingQueue<ReactorPacket>();
	private final BlockingQueue<Socket> connections = new LinkedBlockingQueue<Socket>();
	private final ServerSocket serverSocket;
	private Socket current;

	public LoopbackServer() throws IOException {
		serverSocket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.2"));
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					Socket socket = serverSocket.accept();
					connections.add(socket);
					Thread reader = new Thread(() -> read(socket));
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException closed) {
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public String gatewayUrl() {
		return "socket://127.0.0.2:" + serverSocket.getLocalPort();
	}

	/**
	 * Connects the controller of the running app here and waits until the app has identified
	 * itself, which it does after posting the connection's hooks; they run before this returns.
	 */
	public void connect(ReactorController controller) {
		controller.startConnectionThread(new String[] { gatewayUrl() }, controller.getClientInfoPacket());
		accept();
		next(ClientInfoPacket.class);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void read(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] header = new byte[ReactorPacket.HEADER_SIZE];
				in.readFully(header);
				int type = ReactorPacket.getPacketTypeFromHeader(header);
				byte[] body = new byte[ReactorPacket.getPacketSizeFromHeader(header)];
				in.readFully(body);
				DataInputStream bodyIn = new DataInputStream(new ByteArrayInputStream(body));
				ReactorPacket packet = type == ReactorPacket.PACKET_TYPE_CLIENT_INFO
						? new ClientInfoPacket(new DataInputWrapper(bodyIn))
						: ReactorPacket.parsePacket(bodyIn, body, type, body.length);
				if (packet instanceof ZstdCompressedPacket) {
					packet = ((ZstdCompressedPacket) packet).getDecompressedPacket();
				}
				if (packet != null) {
					received.add(packet);
				}
			}
		} catch (IOException closed) {
		}
	}

	/**
	 * Waits for the next connection, which then takes the packets the test sends. Like next, it
	 * runs the main looper meanwhile, where the engine does its work.
	 */
	public void accept() {
		StandIn.waitFor("a connection", () -> (current = connections.poll()) != null);
	}

	public void send(ReactorPacket packet) throws IOException {
		current.getOutputStream().write(packet.getPacketAsArray());
		current.getOutputStream().flush();
	}

	/** The next packet of the class, skipping others (pings, properties). */
	public <T extends ReactorPacket> T next(Class<T> packetClass) {
		return packetClass.cast(next("a " + packetClass.getSimpleName(), packetClass::isInstance));
	}

	/** The next packet of the type (each kind of answer has its own), skipping others. */
	public ReactorPacket next(int type) {
		return next("a packet of type " + type, packet -> packet.getType() == type);
	}

	/** The next binary packet of the binary type, skipping others. */
	public BinaryPacket nextBinary(String binaryType) {
		return (BinaryPacket) next("a " + binaryType + " packet",
				packet -> packet instanceof BinaryPacket && binaryType.equals(((BinaryPacket) packet).getBinaryType()));
	}

	private ReactorPacket next(String what, Predicate<ReactorPacket> wanted) {
		ReactorPacket[] found = new ReactorPacket[1];
		StandIn.waitFor(what, () -> {
			while ((found[0] = received.poll()) != null && !wanted.test(found[0])) {
			}
			return found[0] != null;
		});
		return found[0];
	}

	public void drop() throws IOException {
		current.close();
	}

	@Override
	public void close() throws IOException {
		ReactorController controller = Re4ctorApplication.currentApp == null ? null : Re4ctorApplication.currentApp.getController();
		if (controller != null) {
			controller.disconnectServer();
		}
		serverSocket.close();
		for (Socket socket : connections) {
			socket.close();
		}
		if (current != null) {
			current.close();
		}
	}
}
