package testsupport;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ZstdCompressedPacket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The server end of the app's gateway connection for a test: it listens on 127.0.0.2 on a port
 * that the system picks, keeps the packets that the app sends and sends the test's packets to
 * the app.
 */
public class TestGateway implements Closeable {

    private final ServerSocket server;
    private final LinkedBlockingQueue<ReactorPacket> received = new LinkedBlockingQueue<>();
    private volatile Socket socket;

    public TestGateway() throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.2"));
        Thread thread = new Thread(this::serve, "TestGateway");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Connects the controller of the running app here and waits until the connection is up.
     */
    public void connect(ReactorController controller) {
        controller.startConnectionThread(new String[] {"socket://127.0.0.2:" + server.getLocalPort()},
                Re4ctorApplication.currentApp.getClientInfoPacket());
        StandIn.waitFor("the connection", () -> controller.isConnected() && socket != null);
    }

    private void serve() {
        try {
            socket = server.accept();
            InputStream in = socket.getInputStream();
            while (true) {
                ReactorPacket packet = ReactorPacket.readParsePacket(in);
                if (packet instanceof ZstdCompressedPacket) {
                    packet = ((ZstdCompressedPacket) packet).getDecompressedPacket();
                }
                if (packet != null) {
                    received.add(packet);
                }
            }
        } catch (IOException e) {
            // The connection ended.
        }
    }

    public void send(ReactorPacket packet) throws IOException {
        OutputStream out = socket.getOutputStream();
        packet.writePacket(out);
        out.flush();
    }

    /**
     * The next binary packet of that type that the app sends, skipping the other packets. The main
     * looper runs meanwhile, so the app handles what arrives.
     */
    public BinaryPacket nextBinary(String binaryType) {
        BinaryPacket[] found = new BinaryPacket[1];
        StandIn.waitFor("a " + binaryType + " packet", () -> {
            ReactorPacket packet;
            while ((packet = received.poll()) != null) {
                if (packet instanceof BinaryPacket && binaryType.equals(((BinaryPacket) packet).getBinaryType())) {
                    found[0] = (BinaryPacket) packet;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Override
    public void close() throws IOException {
        ReactorController controller = Re4ctorApplication.currentApp.getController();
        if (controller != null) {
            controller.disconnectServer();
        }
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
