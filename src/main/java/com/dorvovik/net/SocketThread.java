package com.dorvovik.net;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.secuity.CertificateAcceptListener;
import com.dorvovik.secuity.ReactorSSLTrustManager;
import com.dorvovik.secuity.ReactorSecurityHandler;
import com.dorvovik.util.ZstdHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SocketThread extends java.lang.Thread implements ReactorConnector, CertificateAcceptListener {

    // State
    private String connectionUrls[];
    /**
     * Set before the thread starts and cleared when doConnect finishes, so sendPacket keeps
     * queuing packets while the first connection is being made.
     */
    private boolean isConnecting = false;
    private String currentUrl;
    /**
     * Ends the input and output loops of the current connection only; doDisconnect ends the retry
     * loop in run() as well.
     */
    private boolean closeConnection;
    private ReactorConnection currentConnection;
    /**
     * After a successful connect the index stays on that URL, so the next retry starts with the
     * URL that last worked.
     */
    private int connectionIndex;
    /**
     * Also written by the helper thread in doConnect, which sets it to null when connecting fails;
     * the polling loop watches for that.
     */
    private Socket streamConnection = null;
    private InputThread inputThread = null;
    private ReactorController requester;
    private ClientInfoPacket clientInfo;
    private boolean doDisconnect;

    /**
     * Byte counters updated by the input thread and the output loop; outgoing adds 6 header bytes
     * per packet.
     */
    int incomingByteCount = 0;
    int outgoingByteCount = 0;

    /**
     * True while the input thread is reading a payload; exposed through isInputInProgress().
     */
    boolean readingPacketPayload = false;

    /**
     * Packets stay here until they have been written and flushed, so they survive a failed
     * connection; setPacketQueue can replace the whole queue.
     */
    private Vector packetQueue = new Vector();

    /**
     * Kept after a failed SSL connect so hasFailedDueToSSLCertificate() can ask it whether the
     * certificate caused the failure.
     */
    private ReactorSSLTrustManager sslTrustManager = null;
    private boolean isWaitingOnSSLAcceptanceInput = false;

    /**
     * On by default only when the Zstd library has loaded.
     */
    private boolean isCompressionOn = ZstdHelper.isLoaded();

    public static final int RESOURCE_PROGRESS_CHUNK_SIZE = 1024 * 32;

    public static boolean acceptsUrl(String url) {
    	if (url.startsWith("ssl://")) return true;
    	if (url.startsWith("socket://")) return true;
    	return false;
    }

    /**
     * The array is stored by reference, and run() writes rewritten URLs back into it, so the
     * caller's array changes too.
     */
    public SocketThread(ReactorController requester, String[] connectionUrl, ClientInfoPacket clientInfo) {
    	super();
        connectionUrls = connectionUrl;
        this.requester = requester;
        this.clientInfo = clientInfo;

        closeConnection = false;
        currentConnection = null;
        connectionIndex = 0;
        setPriority(MIN_PRIORITY);
    }

    public SocketThread(ReactorController requester, String connectionUrl, ClientInfoPacket clientInfo) {
    	this(requester, new String[] { connectionUrl }, clientInfo);
    }

    /**
     * Setting isConnecting before start() makes isConnecting() true even before run() begins.
     */
    public void startThread() {
    	isConnecting = true;
    	start();
    }

    public void run() {
        Console.println("Socket thread started " + this);
        
        doDisconnect = false;
        isConnecting = true;

        connectionIndex = 0;
        while (!doDisconnect) {
        	Console.println("Socket thread connection loop " + this);

            // Try connecting to the urls that reactor is configured with
            if (connectionIndex >= connectionUrls.length) {
                // Wraps around once the end of the list was reached on the previous pass, so every
                // URL is tried again.
                connectionIndex = 0;
            }

            for(; connectionIndex < connectionUrls.length; connectionIndex++) {
            	boolean successfullyInitiatedConnection = false;

            	if (doDisconnect) {
            		break;
            	}
            	// Check for localhost and replace it with AVD equivalent
            	connectionUrls[connectionIndex] = checkForLocalhost(connectionUrls[connectionIndex]);
            	
            	// Try to connect
            	if(acceptsUrl(connectionUrls[connectionIndex])) {
            		// True only when a socket connected and currentConnection was set; a URL with
            		// an unaccepted scheme is skipped without any attempt.
            		successfullyInitiatedConnection = doConnect(connectionUrls[connectionIndex]);
            		if(successfullyInitiatedConnection) {
            			break;
            		}
            	}
            }

            if (currentConnection != null) {
                // Connected, write and read from it on this thread
                // until it fails
                handleConnection();
                if (requester != null) {
                    requester.connectionClosed();
                }
            }

            // If can try again, wait here until it is time
            // to try again
            synchronized(this) {
            	// Waits 10 seconds between rounds; a notifyAll from disconnect() or queuePacket
            	// wakes it early.
            	if(!doDisconnect) {
            		try { wait(10000); } catch (InterruptedException ie) {}
            	}
            }
            if (requester != null) {
                // Refreshed so the next identification sends current client info.
                clientInfo = requester.getClientInfoPacket();
            }
        }

        Console.println("Connecting loop and socket thread ended gracefully " + this);
    }

    public boolean isConnecting() {
    	// A disconnect overrides an attempt that is still in progress.
    	if (isDisconnecting()) {
    		return false;
    	}
    	return isConnecting;
    }

    public boolean isDisconnecting() {
    	return doDisconnect;
    }

    public boolean hasFailedDueToSSLCertificate() {
    	if (sslTrustManager == null) {
    		return false;
    	}
    	return sslTrustManager.didFail();
    }

    public void denySSLCertificate() {
    	// Clears the waiting flag and reports the connection as failed; the retry loop already
    	// stopped when the certificate failed.
    	isWaitingOnSSLAcceptanceInput = false;

        if (requester != null) {
            requester.connectFailed();
        }
    }

    public void acceptSSLCertificate() {
    	// Asks the requester to start a fresh connection thread with the same URLs, because this
    	// thread's loop ended on the certificate failure.
    	isWaitingOnSSLAcceptanceInput = false;

        if (requester != null) {
            requester.startConnectionThread(this.connectionUrls, this.clientInfo);
        }
    }

    public boolean isWaitingOnSSLAcceptanceInput() {
    	return isWaitingOnSSLAcceptanceInput;
    }

    /**
     * Any failure, including the WiFi-only check, is routed to the outer catch, which resets state
     * and reports failure.
     */
    public boolean doConnect(final String url) {
    	try {
            if (requester.isWifiOnlySet() && !requester.isConnectedToWifi()) {
                requester.hasFailedOnWifiConnection = true;
                throw new IOException("No WiFi connection");
            }
    		Console.println("Connecting to " + url);

    		this.currentUrl = url;
            requester.startConnect();
    		final String[] addr;

    		boolean useSSL = false;
    		if (url.startsWith("ssl://")) {
    			addr = url.replaceFirst("ssl://", "").split(":");
    			useSSL = true;
    		} else {
    			addr = url.replaceFirst("socket://", "").split(":");
    		}
    		Console.println("Address: " + addr[0]);
    		Console.println("Port: " + addr[1]);

            if (useSSL) {
                SSLContext sslcontext = SSLContext.getInstance("TLS");

                // The trust manager records the host it checks against and later reports whether
                // the certificate was rejected.
                sslTrustManager = requester.getSecurityHandler().getTrustManager();
                sslTrustManager.setServerHost(addr[0]);

                sslcontext.init(null, new TrustManager[]{sslTrustManager}, null);

                SSLSocketFactory socketFactory = sslcontext.getSocketFactory();

                SSLSocket sslsocket = (SSLSocket) socketFactory.createSocket();

                sslsocket.setSendBufferSize(500000);

                streamConnection = sslsocket;

                Console.println("SSL Socket created");
            } else {
                streamConnection = new Socket();
            }

    		try {
    			// The read timeout governs the input thread's blocking reads on this socket.
    			streamConnection.setSoTimeout(requester.getReactorConfig().getSocketReadTimeout());
    			streamConnection.setKeepAlive(true);
    			// Connect on a separate thread while this one polls for the result
    			new java.lang.Thread() {
    				public void run() {
    					try {
    						streamConnection.connect(new InetSocketAddress(addr[0],
    								Integer.parseInt(addr[1])), requester.getReactorConfig().getSocketConnectTimeout());
    					} catch (NumberFormatException e) {
    						streamConnection = null;
    						e.printStackTrace();
    					} catch (IOException e) {
    						streamConnection = null;
    						e.printStackTrace();
    					} catch (NullPointerException e) {
    						streamConnection = null;
    						e.printStackTrace();
    					}
    				}
    			}.start();
    			// Polls once a second, up to connect timeout / 1000 times; e.g. 15000 ms allows 15
    			// one-second sleeps, after which timeoutCount is 16 and the attempt counts as
    			// failed.
    			int timeoutCount = 1;
                int maxTimeoutSeconds = requester.getReactorConfig().getSocketConnectTimeout() / 1000;
                while (streamConnection != null
    					&& !streamConnection.isConnected()
    					&& timeoutCount <= maxTimeoutSeconds) {
    				timeoutCount++;
                    Console.println("Waiting for connection...");
    				try { Thread.sleep(1000); } catch (InterruptedException ie) {}
    			}

    			if (timeoutCount > maxTimeoutSeconds) {
    				streamConnection = null;
    			}

    			if (streamConnection == null) {
    				throw new IOException("No connection");
    			} else if(doDisconnect) {
    				streamConnection.close();
    				streamConnection = null;

    				isConnecting = false;
    				return false;
    			}

    			// The streams are wrapped so handleConnection and the input thread read and write
    			// through currentConnection.
    			currentConnection = new ReactorConnection();
    			currentConnection.inStream = streamConnection.getInputStream();
    			currentConnection.outStream = streamConnection.getOutputStream();
    		} catch (java.io.IOException ioe) {
    			throw ioe;
    		}

    		isConnecting = false;
    		return true;
    	} catch (Exception e) {
    		// Failure reporting is skipped for certificate failures here because the branch below
    		// reports those itself.
    		currentConnection = null;
    		Console.println("Conn failed", e);
            if (requester != null && !this.hasFailedDueToSSLCertificate()) {
                requester.connectFailed();
            }
    		
    		if(streamConnection != null) {
    			try {
    				streamConnection.close();
    			} catch (IOException ioe) {
    				
    			}
    		}
    		streamConnection = null;

    		isConnecting = false;

    		// If the certificate was not already denied, the accept dialog is shown with this
    		// object as listener; otherwise the failure is reported. Either way doDisconnect stops
    		// the retry loop.
    		if(hasFailedDueToSSLCertificate()) {
    			Console.println("failed due to invalid SSL cert: "+ReactorSecurityHandler.getThumbPrint(sslTrustManager.getLeafCertificate()));
    			if(!this.requester.getSecurityHandler().isCertificateDenied(sslTrustManager.getLeafCertificate())) {

                    isWaitingOnSSLAcceptanceInput = true;

                    sslTrustManager.showCertificateAcceptDialogs(requester, SocketThread.this);
    			} else {
    			    requester.connectFailed();
                }

    			doDisconnect = true;
    		}

    		return false;
    	}
    }

    public void handleConnection() {
        try {
    		closeConnection = false;
            // The input thread starts before identification so that replies to it are read.
            requester.connectSuccess();

    		inputThread = new InputThread();
    		inputThread.start();

    		Console.println("Starting handling network output on thread " + this);

    		// Proceed with the authorization
            currentConnection.doIdentification(clientInfo);

    		// Packets are only peeked while they are written. They are removed after the flush, so
    		// a failed write leaves them queued for the next connection. The written packets are
    		// removed by identity, so packets put in front during the write stay queued.
    		while (!closeConnection) {
    			// Each pass peeks packets by increasing index without removing them; peekPacket
    			// returns null past the end of the queue, which ends the inner loop.
    			int numPackets = 0;
    			Vector sentPackets = new Vector();
                ReactorPacket packet = peekPacket(0);
                while (packet != null) {
    				// Only the possibly compressed wrapper is written; the original packet is what
    				// gets recorded and removed.
    				currentConnection.doOutput(compressPacket(packet));
    				// Counts the uncompressed length plus 6 header bytes, so the counter can
    				// differ from the bytes actually sent.
    				outgoingByteCount += packet.getLength()+6;
    				numPackets++;
    				sentPackets.addElement(packet);
                    packet = peekPacket(numPackets);
                }
    			currentConnection.flushOutput();

    			for (int i = 0; i < numPackets; i++) {
                    ReactorPacket p = (ReactorPacket)sentPackets.elementAt(i);
    				packetQueue.removeElement(p);
    				// Threads waiting on the packet's monitor are woken once isHandled is set.
    				synchronized (p) {
                        if (p != null) {
                            p.isHandled = true;
                            p.notifyAll();
					    }
					}
				}

				synchronized(this) {
					// Sleeps up to 10 seconds unless packets are waiting; queuePacket and a dying
					// input thread notify this monitor.
					if (!hasPackets() && !closeConnection) {
						try { wait(10000); } catch (InterruptedException ie) {}
					}
				}
            }
    	} catch (java.lang.Throwable t) {
    		Console.println("Output thread " + this + " exited with exception", t);
        } finally {
    		// Runs on every exit, so the input loop sees closeConnection, the socket is closed,
    		// and isConnected() turns false once currentConnection is null.
    		closeConnection = true;

        	if (streamConnection != null) {
        		try {
    				streamConnection.close();
    			} catch (IOException ioe) {
    			}
            }
            currentConnection = null;
    		streamConnection = null;
        }

    	Console.println("Socket output loop  " + this + " ended");
    }

    public void sendPacket(ReactorPacket p) {
    	sendPacket(p, false);
    }

    public ReactorPacket compressPacket(ReactorPacket p) {
        // maybeCompress decides per packet by compressibility and size.
        return isCompressionOn ? ZstdCompressedPacket.maybeCompress(p) : p;
    }

    public void sendPacket(ReactorPacket p, boolean tofront) {
        // When neither connected nor connecting, packetQueueMode decides: "none" drops every
        // packet, "all" queues every packet, and otherwise only important packets are queued.
        if (!isConnected() && !isConnecting()) {
        	// We are not connected and not trying to connect,
        	// decide if we should buffer if it is important
        	if (ReactorController.packetQueueMode == "none") {
        		return;
        	}

        	if (p.isImportant() || (ReactorController.packetQueueMode == "all")) {
        		Console.println("Buffering important packet of type " + p.getType());
                queuePacket(p, tofront);
        	} else {
        		Console.println("No current connection, discarding outgoing packet "
        			+ p.getType());
        	}
        } else {
            queuePacket(p, tofront);
        }
    }

    private void queuePacket(ReactorPacket p, boolean tofront) {
        // Put it in the packet queue and notify output thread of
        // outgoing packet
        synchronized(this) {
            putPacket(p, tofront);
            this.notifyAll();
        } 
    }

    private void putPacket(ReactorPacket p, boolean tofront) {
        if (tofront) {
            // A front insertion shifts indexes, but handleConnection only removes the packets it
            // recorded, so none are lost.
            packetQueue.insertElementAt(p, 0);
        } else {
            packetQueue.addElement(p);
        }
    }

    public boolean hasPackets() {
        return packetQueue.size() > 0;
    }

    public ReactorPacket peekPacket(int idx) {
        // Locks the queue itself rather than this object, so peeking does not contend with
        // queuePacket's monitor.
        synchronized (packetQueue) {
            if (packetQueue.size() > idx) {
                return (ReactorPacket)packetQueue.elementAt(idx);
            }
            return null;
        }
    }

    public int getIncomingCount() {
        return incomingByteCount;
    }

    public int getOutgoingCount() {
        return outgoingByteCount;
    }

    public void sendPacketFailMessage(int type, int length, int failCount, Throwable e) {
    	// E.g. type 5, length 100, failCount 2 and an IOException give {"type": 5,"length":
    	// 100,"failcount": 2,"exception": "java.io.IOException"}, which is queued like any other
    	// packet.
    	String msg = "{\"type\": " + type;
        msg += ",\"length\": " + length;
        msg += ",\"failcount\": " + failCount;
        if (e != null) {
            msg += ",\"exception\": \"" + e.getClass().getName() + "\"";
        }
        msg += "}";
        sendPacket(new PropertyPacket("packetfail", msg));
    }

    public class InputThread extends java.lang.Thread {
        public void run() {
            try {
                inputLoop();
            } catch (java.lang.Throwable t) {
                Console.println("exception on conn input thread " + this, t);
            }

            Console.println("Socket input thread " + this + " died");
            // Marking the connection closed and notifying the outer monitor wakes handleConnection
            // so the output side ends too.
            closeConnection = true;
            synchronized (SocketThread.this) {
                SocketThread.this.notifyAll();
            }
        }

        public void inputLoop() throws java.io.IOException {
            Console.println("Starting handling network input on thread " + this);
            int sequentialErrorCount = 0;

    		// Stops after 10 consecutive parse failures; successful packets and handler errors
    		// reset the count.
    		while (!closeConnection && sequentialErrorCount < 10) {
            	InputStream inStream = (currentConnection != null) ? currentConnection.inStream : null;
            	// Without a stream it waits 500 ms on the InputThread's own monitor and checks
            	// again.
            	if (inStream == null) {
                    synchronized(this) {
                        // Wait for a while and then loop again,
                        // maybe there is now a connection
                        try { wait(500); } catch (InterruptedException ie) {}
                    }
                    continue;
                }

    			// DataInputStream keeps no buffer of its own, so wrapping the stream anew for each
    			// packet loses no bytes.
    			DataInputStream dis = new DataInputStream(inStream);

                int packetHeaderLength = ReactorPacket.getHeaderSize();
                byte[] header = new byte[packetHeaderLength];
                // A socket read timeout or a closed stream throws here, which leaves inputLoop and
                // ends the connection.
                dis.readFully(header);
    			
    			if(closeConnection) {
    				break;
    			}

                incomingByteCount += header.length;

                int packetType = ReactorPacket.getPacketTypeFromHeader(header);
                int packetSize = ReactorPacket.getPacketSizeFromHeader(header);

                // Rejects negative sizes or sizes above the configured maximum and closes the
                // connection.
                if (packetSize < 0 || packetSize > requester.getReactorConfig().getMaxPacketSize()) {
                    Console.println("Invalid packet length: " + packetSize + ", disconnecting connection");
                    closeConnection = true;
                    break;
                }

                byte[] payload;
                try {
                    payload = new byte[packetSize];
                } catch (Throwable t) {
                	payload = null;
                    sendPacketFailMessage(packetType, packetSize, sequentialErrorCount, t);
                    Console.println("Could not allocate packet buffer for packet with " + packetType + " and length " + packetSize, t);
                }

                // Signals we are now reading content
                readingPacketPayload = true;

                if (payload == null) {
                    // Discard the payload that could not be buffered
                	int totalRead = 0;
                    while (totalRead < packetSize) {
                        // skipBytes may skip fewer bytes than asked, so it repeats until the whole
                        // payload has been consumed.
                        totalRead += dis.skipBytes(packetSize - totalRead);
                    }

                    incomingByteCount += totalRead;
                    continue;
                }

                dis.readFully(payload);

                incomingByteCount += payload.length;

                // Signals we no longer reading content
                readingPacketPayload = false;

                if (closeConnection) {
                    break;
                }

                try {
                    ReactorPacket packet = ReactorPacket.parsePacket(new DataInputStream(new ByteArrayInputStream(payload)), payload, packetType, packetSize);
                    if (packet != null) {
                        // A null requester means disconnect() has run, so the loop stops.
                        if (requester == null) {
                            readingPacketPayload = false;
                            return;
                        }
                        try {
                            requester.packetArrived(packet);
                            sequentialErrorCount = 0;
                        } catch (Throwable t) {
                            // Errors in the handler do not count toward the limit; only parse
                            // failures do.
                            sequentialErrorCount = 0;
                            Console.println("Could not handle packet " + packetType + ", length=" + packetSize, t);
                        }
                    }
                    // Signals we no longer reading content
                    readingPacketPayload = false;
                } catch (Throwable t) {
                    sequentialErrorCount++;
                    try {
                        sendPacketFailMessage(packetType, packetSize, sequentialErrorCount, t);
                        Console.println("Could not parse packet " + packetType + " with length " + packetSize, t);
                    } finally {
                        // Signals we no longer reading content
                        readingPacketPayload = false;
                    }
                }
            }
        }
    }

    public void disconnect() {
        Console.println("Disconnecting Socket Thread!");
        // Under the monitor it sets both stop flags, wakes every waiter and closes the streams;
        // clearing requester stops later callbacks.
        synchronized(this) {
            doDisconnect = true;
            closeConnection = true;
            this.notifyAll();

    		closeCurrentConnection();
    		requester = null;
        }
    }
    
    public void closeCurrentConnection() {
    	// Boot input and output threads
		closeConnection = true;
        Console.println("Closing socket stream");

		try { currentConnection.inStream.close(); } catch (Throwable t) {}
		try { currentConnection.outStream.close(); } catch (Throwable t) {}
		try { streamConnection.close(); } catch (Throwable t) {}
    	
        Console.println("Socket stream closed");
    }

    /**
     * Waits up to the timeout on this monitor, ending early on an interrupt or disconnect. If
     * connected, it keeps waiting until doDisconnect is set, then disconnects, and returns true
     * only when no connection existed after the first wait.
     */
    public synchronized boolean waitForConnection(long timeout) {
    	long timeoutTime = System.currentTimeMillis();
    	while (true) {
    		long remaining = timeout - (System.currentTimeMillis() - timeoutTime);
    		if (remaining <= 0) {
    			break;
    		}
    		try {
                if (!doDisconnect) {
                    wait(remaining);
                } else {
                    break;
                }
    		} catch (InterruptedException ie) {
    			break;
    		}
    	}
        boolean connected = isConnected();

		while (connected && !doDisconnect) {
			try { wait(100000); } catch (InterruptedException ie) {}
		}

    	disconnect();
    	return !connected;
    }

    public boolean isConnected() {
    	if (isDisconnecting()) {
    		return false;
    	}
    	// A non-null currentConnection is set only by a successful doConnect and is cleared when
    	// handleConnection ends.
    	return currentConnection != null;
    }

    public void getNetstat() {
    	Console.println("Connected to " + currentUrl);
    	Console.println("Output " + outgoingByteCount);
    	Console.println("Input " + incomingByteCount);
    }

    public ClientInfoPacket getClientInfoPacket() {
    	return clientInfo;
    }

    public String[] getUrls() {
    	return connectionUrls;
    }

    public boolean isInputInProgress() {
    	return readingPacketPayload;
    }

    public void setPacketQueue(Vector packetQueue) {
        this.packetQueue = packetQueue;
    }

    public String getCurrentUrl() {
    	return currentUrl;
    }

    public int getProtocolOverheadCount() {
    	return 0;
    }

	public static String checkForLocalhost(String connectionUrl) {
		String retStr = ReactorController.replaceStr(connectionUrl, "//localhost", "//10.0.2.2");
		return ReactorController.replaceStr(retStr, "//127.0.0.1", "//10.0.2.2");
	}

    public void setCompression(boolean val) {
        // Compression can be enabled only when the Zstd library has loaded.
        isCompressionOn = ZstdHelper.isLoaded() && val;
    }

    public boolean isCompression() {
        return isCompressionOn;
    }
}
