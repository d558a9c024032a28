package testsupport;

import com.dorvovik.io.DataInputWrapper;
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

/**
 * The server's side of the gateway on a loopback socket (127.0.0.2, a port the OS picks): each
 * connection's packets are read with the project's packet classes into one queue, and the test
 * writes packets to the latest connection or drops it.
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
				received.add(packet);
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
		ReactorPacket[] found = new ReactorPacket[1];
		StandIn.waitFor("a " + packetClass.getSimpleName(), () -> {
			while ((found[0] = received.poll()) != null && !packetClass.isInstance(found[0])) {
			}
			return found[0] != null;
		});
		return packetClass.cast(found[0]);
	}

	public void drop() throws IOException {
		current.close();
	}

	@Override
	public void close() throws IOException {
		serverSocket.close();
		for (Socket socket : connections) {
			socket.close();
		}
		if (current != null) {
			current.close();
		}
	}
}
