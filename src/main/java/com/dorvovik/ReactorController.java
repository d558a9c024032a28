package com.dorvovik;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.dorvovik.content.ContentObject;
import com.dorvovik.content.PlatformRequest;
import com.dorvovik.content.ResourceObject;
import com.dorvovik.content.StyleClass;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.CompressionPacket;
import com.dorvovik.net.ContentObjectPacket;
import com.dorvovik.net.EventPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorConnector;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ResourcePacket;
import com.dorvovik.net.SectionPacket;
import com.dorvovik.net.SectionSelectionPacket;
import com.dorvovik.net.SocketThread;
import com.dorvovik.net.TicketPacket;
import com.dorvovik.net.TimePacket;
import com.dorvovik.net.ZstdCompressedPacket;
import com.dorvovik.plugin.HookManager;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.plugin.SectionListener;
import com.dorvovik.secuity.ReactorSecurityHandler;
import com.dorvovik.ui.ReactorUIController;
import com.dorvovik.ui.UIFactory;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The engine's hub. It owns the server connection, the open sections, the resources in memory,
 * the timers, the plugins and the UI controller, and routes every packet that arrives.
 *
 * Threads: packets arrive on the connection's input thread. Resource packets are stored there;
 * everything else, and every target invoked from a network or timer thread, is handed to the UI
 * thread, in arrival order.
 *
 * What the client sends besides answers, and what it expects back:
 * - a section it does not have is asked for with a SectionSelectionPacket; the server answers
 *   with the SectionPacket, and a section that arrives unasked (the entry section after
 *   connecting) is opened too;
 * - a resource is asked for with the property "resreq", whose value is a JSON object
 *   {"id": resource id, "mod": last modified time held (-1 if none), "offset": bytes held}; the
 *   server answers with ResourcePackets, or one of total size 0 when the held copy is current;
 * - after "check_section_resources" (see the section's updateresources macro) the server sends
 *   the changed resources and then the property "check_section_resources" again, with the section
 *   id as value, which ends the update;
 * - while connected, a ping packet (type 29, empty) goes out when nothing has arrived for the
 *   ping frequency of the configuration, and the connection is closed and made anew when nothing
 *   has arrived for the ping timeout; the server answers a ping with a ping.
 * Top-level property packets from the server set the lobby ("lobby"), the global theme ("theme"),
 * or otherwise a property of the current section.
 */
public class ReactorController {
	public static final String[] EMPTY_STRING_ARRAY = new String[0];
	public static final short[] EMPTY_SHORT_ARRAY = new short[0];

	/**
	 * Queue modes for packets sent without a connection; SocketThread compares them by reference,
	 * so the mode always holds one of these instances.
	 */
	public static final String PACKET_QUEUE_MODE_NONE = "none";
	public static final String PACKET_QUEUE_MODE_ALL = "all";
	public static final String PACKET_QUEUE_MODE_IMPORTANT = "important";

	public static final String RESOURCE_REQUEST_PROPERTY = "resreq";
	public static final String CHECK_SECTION_RESOURCES_PROPERTY = "check_section_resources";

	/**
	 * How often a section asked from the server is checked for, in milliseconds; it is given up
	 * after the configuration's packet read timeout.
	 */
	public static final int SECTION_LOADING_CHECK_INTERVAL = 1000;

	public static ReactorController reactorController;

	public static String packetQueueMode = PACKET_QUEUE_MODE_IMPORTANT;

	public ReactorUIController uiController;
	public Re4ctorActivity rootActivity;
	public TicketPacket currentTicket;
	/**
	 * The lobby section the server named; "none" until then, and compared to that literal.
	 */
	public String lobbyId = "none";

	/**
	 * Targets run in networkTargetSection when connecting succeeds or fails (or the connection
	 * is lost); the success target runs once and then clears both.
	 */
	public String networkSuccessTarget;
	public String networkFailTarget;
	public String networkTargetSection;
	public String wifiNetworkFailTarget;
	public boolean hasFailedOnWifiConnection = false;

	public final List<SectionListener> sectionListeners = new CopyOnWriteArrayList<SectionListener>();

	/**
	 * End targets of the updateresources macro, by section id.
	 */
	public final Map<String, String> updateResourcesTargets = Collections.synchronizedMap(new HashMap<String, String>());

	private final Map<String, ReactorSection> sections = Collections.synchronizedMap(new LinkedHashMap<String, ReactorSection>());
	private ReactorSection currentSection = null;
	/**
	 * Sections asked from the server, with the target to invoke when each arrives ("" for none).
	 */
	private final Map<String, String> pendingSections = Collections.synchronizedMap(new HashMap<String, String>());
	private final Set<String> persistentRequests = Collections.synchronizedSet(new HashSet<String>());

	private volatile ReactorConnector connector = null;
	private final Vector packetQueue = new Vector();
	private String networkRetryTarget;
	private int retryConnectAttempts = 0;
	private int retriesLeft = 0;

	private final HookManager hookManager = new HookManager();
	private final MidpResourceList resourceList = new MidpResourceList(this);
	private final ReactorSecurityHandler securityHandler = new ReactorSecurityHandler();
	private final Timer timer = new Timer("ReactorTimer", true);
	private final Map<String, GeneralTimeout> timeouts = Collections.synchronizedMap(new HashMap<String, GeneralTimeout>());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ControllerTimeoutTask pingTask = null;
	private long lastPacketTime = 0;
	private long serverTimeOffset = 0;
	private MidpResource globalTheme = null;

	private ReactorAudioManager audioManager = null;
	private Re4ctorLocationManager locationManager = null;
	private AnswerStorage answerStorage = null;
	private PowerManager.WakeLock wakeLock = null;
	private String notificationTarget = null;
	private volatile boolean consoleUpdatePending = false;

	public ReactorController() {
		reactorController = this;
		uiController = new ReactorUIController(this);
	}

	// -- helpers shared by the engine

	public static String[] createStringArray(int size) {
		return size == 0 ? EMPTY_STRING_ARRAY : new String[size];
	}

	public static short[] createShortArray(int size) {
		return size == 0 ? EMPTY_SHORT_ARRAY : new short[size];
	}

	/**
	 * Splits at every occurrence of the delimiter text (not a pattern) and keeps empty parts, so
	 * "a,,b" gives "a", "" and "b".
	 */
	public static String[] splitString(String text, String delimiter) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int index;
		while ((index = text.indexOf(delimiter, start)) != -1) {
			parts.add(text.substring(start, index));
			start = index + delimiter.length();
		}
		parts.add(text.substring(start));
		return parts.toArray(createStringArray(parts.size()));
	}

	/**
	 * Replaces every occurrence of the text find.
	 */
	public static String replaceStr(String text, String find, String replace) {
		return text.replace(find, replace);
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Frees the least used resources until size bytes fit in the heap, or none is left to free.
	 */
	public static void ensureMem(int size) {
		Runtime runtime = Runtime.getRuntime();
		while (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()) < size
				&& reactorController != null && reactorController.resourceList.freeLeastUsedResource()) {
		}
		System.gc();
	}

	public static long getJarTimestamp() {
		return ReactorMidlet.getJarTimestamp();
	}

	public static String getReactorProperty(String propertyName) {
		return ReactorMidlet.getReactorProperty(propertyName);
	}

	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
	}

	public Re4ctorConfig getReactorConfig() {
		return Re4ctorApplication.currentApp.getRe4ctorConfig();
	}

	public Re4ctorActivity getRootActivity() {
		return rootActivity;
	}

	/**
	 * Runs the task now when called on the UI thread, else queues it there.
	 */
	public void runOnUiThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			mainHandler.post(task);
		}
	}

	// -- connection

	/**
	 * Starts a connection thread for the URLs, ending the one before; packets still queued are
	 * handed on to the new one.
	 */
	public void startConnectionThread(String[] urls, ClientInfoPacket clientInfo) {
		if (connector != null) {
			connector.disconnect();
		}
		SocketThread thread = new SocketThread(this, urls, clientInfo);
		thread.setPacketQueue(packetQueue);
		connector = thread;
		thread.startThread();
	}

	/**
	 * Called by the connection thread as each connection attempt begins.
	 */
	public void startConnect() {
		throwHookOnUiThread("connectStart");
	}

	/**
	 * Called by the connection thread once connected, before the client identifies itself.
	 */
	public void connectSuccess() {
		Console.println("Connected");
		hasFailedOnWifiConnection = false;
		retriesLeft = retryConnectAttempts;
		startPingCheck();
		throwHookOnUiThread("connectSuccess");
		if (networkSuccessTarget != null) {
			String target = networkSuccessTarget;
			networkSuccessTarget = null;
			networkFailTarget = null;
			networkRetryTarget = null;
			invokeTarget(networkTargetSection, target);
		}
	}

	/**
	 * A connection or ticket request failed. A failure while only WiFi may be used runs the WiFi
	 * fail target; while retries are left, the retry target runs (the connection thread tries
	 * again by itself); after that the fail target.
	 */
	public void connectFailed() {
		Console.println("Connect failed");
		throwHookOnUiThread("networkFailure");
		String target;
		if (hasFailedOnWifiConnection && wifiNetworkFailTarget != null) {
			hasFailedOnWifiConnection = false;
			target = wifiNetworkFailTarget;
		} else if (retriesLeft > 0) {
			retriesLeft--;
			target = networkRetryTarget;
		} else {
			target = networkFailTarget;
		}
		if (target != null) {
			invokeTarget(networkTargetSection, target);
		}
		Re4ctorApplication.currentApp.connectFailed();
	}

	/**
	 * Called by the connection thread when an established connection has ended; the thread then
	 * connects again, unless the configuration says to stay disconnected.
	 */
	public void connectionClosed() {
		Console.println("Connection closed");
		stopPingCheck();
		// Before the section hears of it: a target that connects again runs on the UI thread, and
		// the connection it starts must not be the one ended here.
		if (getReactorConfig().disconnectIfConnectionLost) {
			disconnectServer();
		}
		runOnUiThread(new Runnable() {
			public void run() {
				ReactorSection section = getCurrentSection();
				if (section != null) {
					section.connectionLost();
				}
			}
		});
		if (networkFailTarget != null) {
			invokeTarget(networkTargetSection, networkFailTarget);
		}
	}

	public void ticketRequestFailed() {
		Console.println("Ticket request failed");
		currentTicket = null;
		uiController.setLoading(false);
	}

	/**
	 * Connects unless connected or connecting; with reconnect the connection is ended first.
	 */
	public void connectServer(boolean reconnect) {
		if (reconnect) {
			disconnectServer();
		}
		if (!isConnectedOrConnecting()) {
			Re4ctorApplication.currentApp.startConnect();
		}
	}

	public void disconnectServer() {
		stopPingCheck();
		if (connector != null) {
			connector.disconnect();
			connector = null;
		}
	}

	/**
	 * Disconnects once the packets waiting to go out have been sent, or after 10 seconds.
	 */
	public void disconnectServerWait() {
		new Thread() {
			public void run() {
				long end = currentTimeMillis() + 10000;
				ReactorConnector c = connector;
				while (c != null && c.isConnected() && c.hasPackets() && currentTimeMillis() < end) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						break;
					}
				}
				disconnectServer();
			}
		}.start();
	}

	public boolean isConnected() {
		ReactorConnector c = connector;
		return c != null && c.isConnected();
	}

	public boolean isConnectedOrConnecting() {
		ReactorConnector c = connector;
		return c != null && (c.isConnected() || c.isConnecting());
	}

	/**
	 * Runs target in the section at once when connected; otherwise connects and runs it once
	 * connected. Each failed attempt runs retryTarget while attempts set with
	 * setRetryConnectAttempts remain, then failTarget.
	 */
	public void tryConnectWithSuccessTarget(ReactorSection section, String target, String failTarget, String retryTarget) {
		if (isConnected()) {
			invokeTarget(section.getId(), target);
			return;
		}
		setNetworkingTargets(section, target, failTarget, retryTarget);
		retriesLeft = retryConnectAttempts;
		connectServer(false);
	}

	public void setRetryConnectAttempts(int attempts) {
		retryConnectAttempts = attempts;
		retriesLeft = attempts;
	}

	public void setNetworkingTargets(ReactorSection section, String successTarget, String failTarget, String retryTarget) {
		networkTargetSection = section.getId();
		networkSuccessTarget = successTarget;
		networkFailTarget = failTarget;
		networkRetryTarget = retryTarget;
	}

	/**
	 * Without a connection thread the queue mode decides, as it does in the thread: "none" drops
	 * the packet, "all" queues it, otherwise only important packets are queued.
	 */
	public void sendPacket(ReactorPacket packet) {
		ReactorConnector c = connector;
		if (c != null) {
			c.sendPacket(packet);
			return;
		}
		if (packetQueueMode == PACKET_QUEUE_MODE_NONE) {
			return;
		}
		if (packet.isImportant() || packetQueueMode == PACKET_QUEUE_MODE_ALL) {
			packetQueue.addElement(packet);
		} else {
			Console.println("Not connected, discarding outgoing packet " + packet.getType());
		}
	}

	public void clearPacketQueue() {
		packetQueue.removeAllElements();
	}

	/**
	 * Any mode other than "none" and "all" queues only important packets.
	 */
	public void setPacketQueueMode(String mode) {
		if (PACKET_QUEUE_MODE_NONE.equals(mode)) {
			packetQueueMode = PACKET_QUEUE_MODE_NONE;
		} else if (PACKET_QUEUE_MODE_ALL.equals(mode)) {
			packetQueueMode = PACKET_QUEUE_MODE_ALL;
		} else {
			packetQueueMode = PACKET_QUEUE_MODE_IMPORTANT;
		}
	}

	public ClientInfoPacket getClientInfoPacket() {
		return Re4ctorApplication.currentApp.getClientInfoPacket();
	}

	public ReactorSecurityHandler getSecurityHandler() {
		return securityHandler;
	}

	/**
	 * The user's "wifi-only" setting ("1" for on) when made, else the configuration's.
	 */
	public boolean isWifiOnlySet() {
		String setting = Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(ReactorSection.PROPERTY_WIFI_ONLY);
		if (setting != null) {
			return "1".equals(setting);
		}
		return getReactorConfig().wifiOnlyEnabled;
	}

	public boolean isConnectedToWifi() {
		ConnectivityManager cm = (ConnectivityManager) Re4ctorApplication.currentApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	// -- incoming packets

	/**
	 * Called by the connection thread for each packet read. Compressed packets are unwrapped and
	 * resource parts stored on the calling thread; the rest is handled on the UI thread.
	 */
	public void packetArrived(final ReactorPacket packet) {
		if (packet == null) {
			// a compressed packet whose inner packet could not be parsed holds none
			return;
		}
		lastPacketTime = currentTimeMillis();
		if (packet instanceof ZstdCompressedPacket) {
			packetArrived(((ZstdCompressedPacket) packet).getDecompressedPacket());
		} else if (packet instanceof CompressionPacket) {
			packetArrived(((CompressionPacket) packet).getDecompressedPacket());
		} else if (packet instanceof ResourcePacket) {
			resourceArrived((ResourcePacket) packet);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					handlePacket(packet);
				}
			});
		}
	}

	private void handlePacket(ReactorPacket packet) {
		if (packet instanceof SectionPacket) {
			sectionPacketArrived((SectionPacket) packet);
		} else if (packet instanceof SectionSelectionPacket) {
			openSection(((SectionSelectionPacket) packet).getSectionId(), null, false);
		} else if (packet instanceof ContentObjectPacket) {
			contentObjectArrived(((ContentObjectPacket) packet).getContentObject());
		} else if (packet instanceof PropertyPacket) {
			propertyArrived((PropertyPacket) packet);
		} else if (packet instanceof EventPacket) {
			incomingEvent((EventPacket) packet);
		} else if (packet instanceof BinaryPacket) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put("packet", packet);
			hookManager.throwHook("binaryPacketArrived", args);
		} else if (packet instanceof TimePacket) {
			serverTimeOffset = ((TimePacket) packet).getTime() - currentTimeMillis();
		} else if (packet.getType() != ReactorPacket.PACKET_TYPE_PING) {
			Console.println("Unhandled packet of type " + packet.getType());
		}
	}

	/**
	 * A section that is new, or that was asked for, is opened once its packet has been read; a
	 * packet for an open section updates it in place, and a clear packet closes it.
	 */
	private void sectionPacketArrived(SectionPacket packet) {
		String sectionId = packet.getSectionId();
		ReactorSection section = getSection(sectionId);
		if (packet.getAction() == SectionPacket.SECTION_CLEAR) {
			if (section != null) {
				section.closeSection();
			}
			return;
		}
		boolean isNew = section == null;
		if (isNew) {
			section = new ReactorSection(this, packet);
			sections.put(sectionId, section);
		} else {
			section.packetArrived(packet);
		}
		if (isNew || pendingSections.containsKey(sectionId)) {
			String entriesTarget = pendingSections.remove(sectionId);
			boolean persist = persistentRequests.remove(sectionId);
			uiController.setLoading(false);
			showSection(section, entriesTarget, persist);
		}
	}

	/**
	 * An object sent on its own goes to the current section, and its screens are updated.
	 */
	private void contentObjectArrived(ContentObject object) {
		ReactorSection section = getCurrentSection();
		if (object == null || section == null) {
			return;
		}
		ArrayList<String> updateUiList = new ArrayList<String>();
		section.updateObject(object, updateUiList);
		for (String objectId : updateUiList) {
			Re4ctorViewController viewController = uiController.getUserInterface(section.getId(), objectId);
			if (viewController != null) {
				viewController.onContentObjectUpdate(section.getObject(objectId));
			}
		}
	}

	private void propertyArrived(PropertyPacket property) {
		String name = property.propertyName;
		String value = property.propertyValue;
		if ("lobby".equals(name)) {
			lobbyId = value;
			Re4ctorApplication.currentApp.setLobbySectionId(value);
		} else if ("theme".equals(name)) {
			globalTheme = loadResource("__" + MidpResource.RESOURCE_MACRO_THEME + "(" + value + ")");
		} else if (CHECK_SECTION_RESOURCES_PROPERTY.equals(name)) {
			invokeUpdateResourcesTarget(value);
		} else {
			ReactorSection section = getCurrentSection();
			if (section != null) {
				section.setProperty(name, value);
			}
		}
	}

	// -- sections

	private List<ReactorSection> getSections() {
		synchronized (sections) {
			return new ArrayList<ReactorSection>(sections.values());
		}
	}

	public ReactorSection getSection(String sectionId) {
		return sectionId == null ? null : sections.get(sectionId);
	}

	/**
	 * The section of the screen on top, or the last section opened when no screen shows.
	 */
	public ReactorSection getCurrentSection() {
		Re4ctorViewController viewController = uiController.getCurrentViewController();
		if (viewController != null && viewController.getSection() != null) {
			return viewController.getSection();
		}
		return currentSection;
	}

	public UserInterface getCurrentUI() {
		return uiController.getCurrentViewController();
	}

	/**
	 * Shows a section, running entriesTarget in it or else its start object. An open section is
	 * shown at once; "__dynsec(name)" and "__compileddynsec(name)" are read from the stored
	 * section resources; any other section is asked from the server, with the loading indicator
	 * up until it arrives.
	 */
	public void openSection(final String sectionId, final String entriesTarget, final boolean persist) {
		runOnUiThread(new Runnable() {
			public void run() {
				ReactorSection section = getSection(sectionId);
				if (section == null) {
					section = loadOfflineSection(sectionId);
				}
				if (section != null) {
					showSection(section, entriesTarget, persist);
					return;
				}
				Console.println("Requesting section " + sectionId);
				pendingSections.put(sectionId, entriesTarget == null ? "" : entriesTarget);
				if (persist) {
					persistentRequests.add(sectionId);
				}
				uiController.setLoading(true);
				timer.schedule(new ControllerTimeoutTask(ReactorController.this, getCurrentSection(), sectionId),
						SECTION_LOADING_CHECK_INTERVAL, SECTION_LOADING_CHECK_INTERVAL);
				// Connecting comes first: a request queued on a connection thread that waits to try
				// again wakes it, and a connection started after that would end it mid-connect.
				if (!isConnectedOrConnecting()) {
					connectServer(false);
				}
				SectionSelectionPacket request = new SectionSelectionPacket(sectionId);
				request.setImportant(true);
				sendPacket(request);
			}
		});
	}

	private ReactorSection loadOfflineSection(String sectionId) {
		String resourceId;
		if (Script.isMacro(sectionId, "dynsec")) {
			resourceId = "__" + MidpResource.RESOURCE_MACRO_SECTION + "(" + Script.getFirstParameter(sectionId) + ")";
		} else if (Script.isMacro(sectionId, "compileddynsec")) {
			resourceId = "__" + MidpResource.RESOURCE_MACRO_COMPILED_SECTION + "(" + Script.getFirstParameter(sectionId) + ")";
		} else {
			return null;
		}
		SectionPacket packet = getResource(resourceId, true, true).getSectionPacket(false);
		if (packet == null) {
			return null;
		}
		ReactorSection section = getSection(packet.getSectionId());
		if (section == null) {
			section = new ReactorSection(this, packet);
			sections.put(section.getId(), section);
		}
		return section;
	}

	private void showSection(ReactorSection section, String entriesTarget, boolean persist) {
		if (persist) {
			section.persistentSection = true;
		}
		currentSection = section;
		if (entriesTarget != null && entriesTarget.length() > 0) {
			section.invokeTarget(entriesTarget);
		} else {
			section.show();
		}
	}

	/**
	 * Forgets a section whose screens have been closed, unless it is persistent.
	 */
	public void closeSection(ReactorSection section) {
		if (!section.persistentSection) {
			sections.remove(section.getId());
		}
		if (currentSection == section) {
			Re4ctorViewController top = uiController.getCurrentViewController();
			currentSection = top != null ? top.getSection() : null;
		}
	}

	public void closeSection(String sectionId) {
		ReactorSection section = getSection(sectionId);
		if (section != null) {
			section.closeSection();
		}
	}

	/**
	 * Goes back to the topmost screen of the section, closing the sections above it.
	 */
	public void closeTo(String sectionId) {
		for (int i = uiController.getStackSize() - 1; i >= 0; i--) {
			ReactorSection section = uiController.getViewController(i).getSection();
			if (section != null && section.getId().equals(sectionId)) {
				closeTo(i);
				return;
			}
		}
		Console.println("closeto: no screen of section " + sectionId);
	}

	/**
	 * Goes back to the screen at the index, and forgets the sections left without a screen.
	 */
	public void closeTo(int screenIndex) {
		uiController.popScreenTo(screenIndex);
		HashSet<ReactorSection> shown = new HashSet<ReactorSection>();
		for (int i = 0; i < uiController.getStackSize(); i++) {
			shown.add(uiController.getViewController(i).getSection());
		}
		for (ReactorSection section : getSections()) {
			if (!shown.contains(section)) {
				closeSection(section);
			}
		}
	}

	/**
	 * Runs a target in the section (the current one when the id is null or unknown) on the UI
	 * thread.
	 */
	public void invokeTarget(String sectionId, String target) {
		invokeTarget(sectionId, target, null);
	}

	/**
	 * As invokeTarget(sectionId, target), after delay milliseconds when a delay is given.
	 */
	public void invokeTarget(String sectionId, String target, String delay) {
		EventPacket event = new EventPacket();
		event.sectionId = sectionId;
		event.eventTarget = target;
		event.eventDelay = delay == null ? 0 : Integer.parseInt(delay.trim());
		incomingEvent(event);
	}

	/**
	 * Runs the event's target after its delay, on the UI thread.
	 */
	public void incomingEvent(final EventPacket event) {
		if (event.eventDelay > 0) {
			timer.schedule(new EventTask(this, event), event.eventDelay);
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					trigEvent(event);
				}
			});
		}
	}

	public void trigEvent(EventPacket event) {
		ReactorSection section = getSection(event.sectionId);
		if (section == null) {
			section = getCurrentSection();
		}
		if (section == null) {
			Console.println("No section for event " + event.eventTarget);
			return;
		}
		section.invokeTarget(event.eventTarget);
	}

	/**
	 * Hands an engine event to the plugins as the hook "reactorEvent" (argument "event").
	 */
	public void sendReactorEvent(ReactorEventObject event) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("event", event);
		hookManager.throwHook("reactorEvent", args);
	}

	/**
	 * Stops waiting for the sections asked from the server.
	 */
	public void abortAction() {
		pendingSections.clear();
		persistentRequests.clear();
	}

	public void exitRequest() {
		runOnUiThread(new Runnable() {
			public void run() {
				exitApp();
			}
		});
	}

	/**
	 * Ends the engine and closes the activity; the next start builds a new controller.
	 */
	public void exitApp() {
		Console.println("Exiting RE4CTOR");
		shutdown();
		if (rootActivity != null) {
			rootActivity.finish();
		}
	}

	private void shutdown() {
		disconnectServer();
		timer.cancel();
		releaseWakeLock();
		for (Re4ctorPlugin plugin : hookManager.getPlugins()) {
			plugin.destroyPlugin();
		}
		Re4ctorApplication.currentApp.exitRe4ctor();
	}

	private void clearTicket() {
		currentTicket = null;
		Re4ctorConfig config = getReactorConfig();
		TicketManager.clearTicket(Re4ctorApplication.currentApp.getStorageManager(), config.getEntranceURL(), config.getDomain());
	}

	/**
	 * Starts the engine anew as a new client: the ticket, the lobby and the cached resources are
	 * dropped, and the root activity starts the engine again, which fetches a new ticket.
	 */
	public void resetApplication() {
		Console.println("Resetting application");
		clearTicket();
		Re4ctorApplication.currentApp.setLobbySectionId(null);
		clearResources();
		clearCache();
		shutdown();
		if (rootActivity != null) {
			rootActivity.startReactor(null, true);
		}
	}

	/**
	 * Logs out of the dynamic server: the ticket is dropped, the login no longer counts as started,
	 * the engine ends and the login activity shows its login screen.
	 */
	public void dynamicServerLogout() {
		Console.println("Dynamic server logout");
		Re4ctorApplication app = Re4ctorApplication.currentApp;
		clearTicket();
		SharedPreferences preferences = app.getSharedPreferences(Re4ctorApplication.DYNAMIC_SERVER_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(Re4ctorApplication.PREFERENCE_DYNAMIC_SERVER_STARTED, false).apply();
		shutdown();
		if (rootActivity != null && app.getLoginActivity() != null) {
			Intent intent = new Intent(rootActivity, app.getLoginActivity());
			intent.putExtra("screen_transition", "login");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			rootActivity.startActivity(intent);
			if (!app.getLoginActivity().isInstance(rootActivity)) {
				rootActivity.finish();
			}
		}
	}

	// -- resources

	/**
	 * The resource held in memory; when missing and create is set, a new one is made (backed by
	 * the file store when storeResource is set) and kept.
	 */
	public MidpResource getResource(String resourceId, boolean storeResource, boolean create) {
		synchronized (resourceList) {
			MidpResource resource = resourceList.getResource(resourceId);
			if (resource == null && create) {
				resource = new MidpResource(resourceId, storeResource);
				resourceList.addResource(resource);
			}
			return resource;
		}
	}

	/**
	 * Attaches the object's resource to it, asking the server for it when it is not at hand.
	 */
	public MidpResource loadResource(ResourceObject object) {
		MidpResource resource = getResource(object.resourceId, object.mayCache, true);
		if (object.getResource() != resource) {
			resource.setUseFileSystem(object.useFileSystem);
			resource.useDirectFilesystem(object.directFilesystem);
			resource.setCachePriority(object.cachePriority);
			object.setResource(resource);
		}
		requestIfMissing(resource);
		return resource;
	}

	public MidpResource loadResource(String resourceId) {
		MidpResource resource = getResource(resourceId, true, true);
		requestIfMissing(resource);
		return resource;
	}

	private void requestIfMissing(MidpResource resource) {
		if (!resource.isProgressPending && !resource.isAvailable()) {
			sendResourceRequest(resource);
		}
	}

	private void sendResourceRequest(MidpResource resource) {
		resource.isProgressPending = true;
		try {
			JSONObject request = new JSONObject();
			request.put("id", resource.getResourceId());
			request.put("mod", resource.getLastModified());
			request.put("offset", resource.getRequestedDataOffset());
			PropertyPacket packet = new PropertyPacket(RESOURCE_REQUEST_PROPERTY, request.toString());
			packet.setImportant(true);
			sendPacket(packet);
		} catch (JSONException e) {
			Console.println("Could not request resource " + resource.getResourceId(), e);
		}
	}

	/**
	 * Asks the server for the resource again and runs finishTarget in the current section once it
	 * has arrived.
	 */
	public void requestResource(String resourceId, String finishTarget) {
		MidpResource resource = getResource(resourceId, true, true);
		resource.setFinishTarget(finishTarget);
		ReactorSection section = getCurrentSection();
		resource.setFinishTargetSection(section != null ? section.getId() : null);
		sendResourceRequest(resource);
	}

	/**
	 * Runs finishTarget in the section once the resource is at hand: at once when it already is,
	 * else when it arrives, asking the server for it. A finish target already waiting is kept
	 * unless resetTarget is set. With a timeoutTarget, that runs instead when the resource has not
	 * arrived within the packet read timeout.
	 */
	public void requestResource(String resourceId, String finishTarget, String sectionId, boolean resetTarget, String timeoutTarget) {
		MidpResource resource = getResource(resourceId, true, true);
		if (!resource.isProgressPending && resource.isAvailable()) {
			invokeTarget(sectionId, finishTarget);
			return;
		}
		if (resetTarget || resource.getFinishTarget() == null) {
			resource.setFinishTarget(finishTarget);
			resource.setFinishTargetSection(sectionId);
		}
		ReactorSection section = getSection(sectionId);
		if (timeoutTarget != null && section != null) {
			GeneralTimeout timeout = new GeneralTimeout(timeoutTarget, getReactorConfig().getPacketReadTimeout(), getResourceTimeoutName(resourceId), section);
			addTimeoutTimer(getResourceTimeoutName(resourceId), timeout);
			timer.schedule(timeout, getReactorConfig().getPacketReadTimeout());
		}
		if (!resource.isProgressPending) {
			sendResourceRequest(resource);
		}
	}

	private static String getResourceTimeoutName(String resourceId) {
		return "__waitforres(" + resourceId + ")";
	}

	/**
	 * Asks the server whether the resource has changed; it sends it again only when it has.
	 */
	public void reloadResource(String resourceId) {
		sendResourceRequest(getResource(resourceId, true, true));
	}

	/**
	 * Stores a part of a resource (from the connection or an HTTP request). A packet of total
	 * size 0 says the held copy is current. Once complete, the sections and the screens whose
	 * views are built are told and the resource's finish target runs, on the UI thread.
	 */
	public void resourceArrived(ResourcePacket packet) {
		final MidpResource resource = getResource(packet.getResourceId(), true, true);
		if (packet.getTotalSize() == 0) {
			resource.notModified = true;
		} else if (!resource.load(packet) || !resource.isDoneLoading()) {
			return;
		}
		resource.isProgressPending = false;
		resourceList.checkCacheSize();
		runOnUiThread(new Runnable() {
			public void run() {
				resourceLoaded(resource);
			}
		});
	}

	private void resourceLoaded(MidpResource resource) {
		GeneralTimeout timeout = clearTimeoutTimer(getResourceTimeoutName(resource.getResourceId()));
		if (timeout != null) {
			timeout.cancel();
		}
		for (ReactorSection section : getSections()) {
			section.resourceLoaded(resource);
		}
		for (int i = 0; i < uiController.getStackSize(); i++) {
			// A screen pushed but not shown yet reads its resources when it builds its views.
			if (uiController.getViewController(i).hasContentView()) {
				uiController.getViewController(i).resourceLoaded(resource);
			}
		}
		String target = resource.getFinishTarget();
		if (target != null) {
			resource.setFinishTarget(null);
			invokeTarget(resource.getFinishTargetSection(), target);
		}
	}

	public void resourceUnloaded(MidpResource resource) {
		for (ReactorSection section : getSections()) {
			section.resourceUnloaded(resource);
		}
	}

	public MidpResourceList getResourceList() {
		return resourceList;
	}

	public void setCacheSize(int cacheSize) {
		resourceList.setCacheSize(cacheSize);
	}

	public void clearResources() {
		resourceList.clearResources();
	}

	public void cleanResources() {
		resourceList.cleanResources();
	}

	/**
	 * Deletes the resource files kept on the device.
	 */
	public void clearCache() {
		MidpResource.clearCache();
	}

	/**
	 * Ends an updateresources wait of the section by running its end target.
	 */
	public void invokeUpdateResourcesTarget(String sectionId) {
		String target = updateResourcesTargets.remove(sectionId);
		if (target != null) {
			invokeTarget(sectionId, target);
		}
	}

	/**
	 * A style value of the global theme, or null.
	 */
	public String getStyleValue(String property) {
		if (globalTheme != null) {
			StyleClass theme = globalTheme.getTheme();
			if (theme != null) {
				return theme.getValue(property);
			}
		}
		return null;
	}

	// -- timers

	public Timer getTimer() {
		return timer;
	}

	/**
	 * Keeps the timeout under its name, cancelling one started before under the same name.
	 */
	public void addTimeoutTimer(String name, GeneralTimeout timeout) {
		GeneralTimeout previous = timeouts.put(name, timeout);
		if (previous != null) {
			previous.cancel();
		}
	}

	public GeneralTimeout clearTimeoutTimer(String name) {
		return timeouts.remove(name);
	}

	public GeneralTimeout getTimeoutTimer(String name) {
		return timeouts.get(name);
	}

	private void startPingCheck() {
		stopPingCheck();
		lastPacketTime = currentTimeMillis();
		pingTask = new ControllerTimeoutTask(this, ControllerTimeoutTask.TASK_PING_CHECK);
		timer.schedule(pingTask, getReactorConfig().getPingDelay(), getReactorConfig().getPingFrequency());
	}

	private void stopPingCheck() {
		if (pingTask != null) {
			pingTask.cancel();
			pingTask = null;
		}
	}

	public void performTimerTask(ControllerTimeoutTask task) {
		if (task.taskType == ControllerTimeoutTask.TASK_PING_CHECK) {
			checkPing();
		} else {
			Console.println("Unknown timer task " + task.taskType);
		}
	}

	private void checkPing() {
		ReactorConnector c = connector;
		if (c == null || !c.isConnected()) {
			return;
		}
		long silence = currentTimeMillis() - lastPacketTime;
		if (silence >= getReactorConfig().getPingTimeout()) {
			Console.println("Nothing from the server for " + silence + " ms, reconnecting");
			c.closeCurrentConnection();
		} else if (silence >= getReactorConfig().getPingFrequency()) {
			c.sendPacket(new ReactorPacket(ReactorPacket.PACKET_TYPE_PING));
		}
	}

	/**
	 * Checks on a section asked from the server: the wait ends when it has arrived or was
	 * aborted, and after the packet read timeout the section is given up, the loading indicator
	 * is taken down and the asking section's connection-lost target runs.
	 */
	public void updateSectionLoading(ControllerTimeoutTask task, final ReactorSection section, String sectionId) {
		if (!pendingSections.containsKey(sectionId)) {
			task.cancel();
			return;
		}
		if ((long) task.runCount * SECTION_LOADING_CHECK_INTERVAL >= getReactorConfig().getPacketReadTimeout()) {
			task.cancel();
			pendingSections.remove(sectionId);
			persistentRequests.remove(sectionId);
			Console.println("Section " + sectionId + " did not arrive");
			uiController.setLoading(false);
			if (section != null) {
				runOnUiThread(new Runnable() {
					public void run() {
						section.connectionLost();
					}
				});
			}
		}
	}

	/**
	 * The poll interval is the time without packets after which a ping is sent.
	 */
	public void setPollInterval(int interval) {
		getReactorConfig().setPingFrequency(interval);
		if (pingTask != null) {
			startPingCheck();
		}
	}

	/**
	 * The longest poll interval is the time without packets after which the connection is made
	 * anew.
	 */
	public void setMaxPollInterval(int interval) {
		getReactorConfig().setPingTimeout(interval);
	}

	/**
	 * The server's clock, from the offset its last time packet gave.
	 */
	public long getServerCurrentTime() {
		return currentTimeMillis() + serverTimeOffset;
	}

	// -- plugins and services

	public HookManager getHookManager() {
		return hookManager;
	}

	private void throwHookOnUiThread(final String hook) {
		runOnUiThread(new Runnable() {
			public void run() {
				hookManager.throwHook(hook, new HashMap<String, Object>());
			}
		});
	}

	public void registerPlugin(Re4ctorPlugin plugin) {
		hookManager.addPlugin(plugin);
	}

	/**
	 * The first registered plugin of the class (or implementing the interface), or null.
	 */
	public Re4ctorPlugin getRegisteredPlugin(Class<?> pluginClass) {
		for (Re4ctorPlugin plugin : hookManager.getPlugins()) {
			if (pluginClass.isInstance(plugin)) {
				return plugin;
			}
		}
		return null;
	}

	public void registerUIFactory(UIFactory factory) {
		uiController.registerUIFactory(factory);
	}

	public void registerSectionListener(SectionListener listener) {
		if (!sectionListeners.contains(listener)) {
			sectionListeners.add(listener);
		}
	}

	public void removeSectionListener(SectionListener listener) {
		sectionListeners.remove(listener);
	}

	/**
	 * Values the sections keep on the device (rmsset, rmsclear, $rms), stored with the
	 * application's persistent properties, where the user's settings are too.
	 */
	public String getRMSProperty(String key) {
		return Re4ctorApplication.currentApp.getStorageManager().getPersistentProperty(key);
	}

	public void setRMSProperty(String key, String value) {
		Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty(key, value);
	}

	public void delRMSProperty(String key) {
		Re4ctorApplication.currentApp.getStorageManager().removePersistentProperty(key);
	}

	public TicketPacket getTicket(String entranceUrl, String domain) {
		return TicketManager.getTicket(Re4ctorApplication.currentApp, entranceUrl, null, domain);
	}

	public void setTicket(String ticketId, String ticket) {
		currentTicket = new TicketPacket(Integer.parseInt(ticketId), ticket);
	}

	public void saveTicket(String entranceUrl, String domain) {
		TicketManager.saveTicket(Re4ctorApplication.currentApp.getStorageManager(), entranceUrl, domain, currentTicket);
	}

	/**
	 * "true" or "1" keeps the screen on while the application is in front (a dim wake lock,
	 * released when the activity pauses and taken again when it resumes); anything else ends it.
	 */
	public void setupWakeLock(String mode) {
		releaseWakeLock();
		wakeLock = null;
		if (Script.parseBoolean(mode)) {
			PowerManager powerManager = (PowerManager) Re4ctorApplication.currentApp.getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "reactor:wakelock");
			acquireWakeLock();
		}
	}

	public void acquireWakeLock() {
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	public synchronized ReactorAudioManager getAudioManager() {
		if (audioManager == null) {
			audioManager = new ReactorAudioManager(this);
		}
		return audioManager;
	}

	public synchronized Re4ctorLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new Re4ctorLocationManager(this);
		}
		return locationManager;
	}

	public synchronized AnswerStorage getAnswerStorage() {
		if (answerStorage == null) {
			answerStorage = new AnswerStorage();
		}
		return answerStorage;
	}

	public void platformRequest(PlatformRequest request) {
		openURL(request.requestUrl);
	}

	/**
	 * Opens the URL with the application the device has for it.
	 */
	public void openURL(String url) {
		Context context = rootActivity != null ? rootActivity : Re4ctorApplication.currentApp;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (rootActivity == null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Console.println("No application to open " + url, e);
		}
	}

	/**
	 * A target to run when the home screen next appears, as set by a notification the user opened.
	 */
	public void setNotificationTarget(String target) {
		notificationTarget = target;
	}

	public String getNotificationTarget() {
		return notificationTarget;
	}

	/**
	 * Refreshes the console screen when it shows. Lines are printed from every thread, so the
	 * refresh is queued on the UI thread, once for all the lines printed meanwhile.
	 */
	public void updateConsoleUi() {
		if (consoleUpdatePending) {
			return;
		}
		consoleUpdatePending = true;
		mainHandler.post(new Runnable() {
			public void run() {
				ReactorSection section = getCurrentSection();
				if (section != null) {
					section.updateConsoleUi();
				}
				consoleUpdatePending = false;
			}
		});
	}
}
