/*
 * Sets up and drives the RE4CTOR client runtime for the Android process. onCreate runs
 * initRe4ctor, which loads persistent properties, drops the stored ticket when the server host
 * changes, clears the resource cache after an app update, and creates the controller and its
 * plugins. startRe4ctor opens a cached entry or lobby section when one exists; otherwise it starts
 * the connect path. That path is continueConnect: it gets a ticket through TicketManager, or
 * fetches one in the background and comes back, and then starts the connection thread with a
 * client info packet. Activity pause and resume drive a timer that disconnects after idle time and
 * reconnects on return.
 */
package com.dorvovik;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvovik.c2dm.C2DMPlugin;
import com.dorvovik.net.ClientInfoPacket;
import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.TicketPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.ReactorButton;
import com.dorvovik.util.LanguageHelper;
import com.dorvovik.util.ZstdHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public abstract class Re4ctorApplication extends Application {

	/**
	 * Key whose stored value is the entrance URL and domain joined by one space; initRe4ctor
	 * compares it to detect a change of server.
	 */
	protected static final String LAST_HOST_PROPERTY = "LAST_HOST";
	protected static final String LAST_APPVER_PROPERTY = "LAST_APPVER";
	protected static final String LOBBY_SECTION_PROPERTY = "LOBBY_SECTION";
	
	public static final String DYNAMIC_SERVER_SHARED_PREFERENCES = "dynamic_server_preferences";
	public static final String PREFERENCE_DYNAMIC_SERVER_STARTED = "dynamic_server_started";
	
	/**
	 * Delay in milliseconds handed to appTimer.schedule, and the default passed to
	 * Script.getIntParameter for parameter 0 in setIdleDisconnect.
	 */
	public static final int DEFAULT_IDLE_DISCONNECT_TIME = 900000; // 15 min
	/**
	 * Created in onCreate and cancelled and nulled in exitRe4ctor; while it is null,
	 * scheduleIdleDisconnect builds a task but does not schedule it.
	 */
	private Timer appTimer = null;
	private TimerTask idleDisconnectTask = null;
	
	/**
	 * Set only when doIdleDisconnect finds a live or pending connection; doIdleReconnect acts only
	 * while it is set and clears it.
	 */
	private boolean hasDoneIdleDisconnect = false;
	
	private int disconnectTimeout = DEFAULT_IDLE_DISCONNECT_TIME;
	/**
	 * Optional targets and owning section id taken from setIdleDisconnect; when a target is null,
	 * the plain server disconnect or connect is used instead.
	 */
	private String disconnectTarget = null;
	private String connectTarget = null;
	private String sectionId = null;
	
	protected ReactorController reactorController;
	protected StorageManager storageManager;
	
	private TicketManager ticketManager;
	
	/**
	 * Assigned in initRe4ctor; startRe4ctor and the background ticket request reach the
	 * application through it.
	 */
	public static Re4ctorApplication currentApp;
	
	/**
	 * Seeded from the config in initRe4ctor, then replaced by setConnectParameters or by
	 * continueConnect once a ticket is held; startConnect() and doTicketRequest() use them only
	 * when all three are non-null.
	 */
	private String currentEntranceUrl;
	private String currentGatewayUrl;
	private String currentDomain;
	
	public abstract Re4ctorConfig getRe4ctorConfig();
	
	/**
	 * Text of the retry dialog in connectFailed; each startConnect overwrites it, and null means
	 * no dialog is shown.
	 */
	private String connectFailMessage = null;
	/**
	 * Set on the first startRe4ctor so later calls return at once, until exitRe4ctor clears it.
	 */
	private boolean isStarted = false;
	private boolean isRunning = false;

	/**
	 * Extra key/value pairs appended to every client info packet; getClientInfoPacket locks this
	 * map while copying it, and initRe4ctor replaces it with an empty map.
	 */
	private Map<String, String> customClientInfoProperties = new HashMap<>();
	private Class<? extends AppCompatActivity> loginActivity;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public Class<? extends AppCompatActivity> getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(Class<? extends AppCompatActivity> loginActivity) {
		this.loginActivity = loginActivity;
	}

	public void registerDefaultPlugins() {
		registerPlugin(new C2DMPlugin());
	}

	public void initRe4ctor() {
		Console.currentConsole.clearHistory();
		Console.println("Initializing RE4CTOR");
		currentApp = this;
		customClientInfoProperties = new HashMap<>();

		// Must come before the property reads below, because they go through storageManager.
		initStorageManager();
		
		Re4ctorConfig config = getRe4ctorConfig();
		currentEntranceUrl = config.getEntranceURL();
		currentGatewayUrl = config.getGatewayURL();
		currentDomain = config.getDomain();
		
		ticketManager = new TicketManager();
		
		String lastHost = storageManager.getPersistentProperty(LAST_HOST_PROPERTY);
		// For entrance URL E and domain D this builds "E D", which is compared with the stored
		// value to detect a host switch.
		String newHost = config.getEntranceURL()+" "+config.getDomain();

		// On the first run the host is only recorded; a different stored host clears the ticket
		// info kept for the new entrance URL and domain before the new host is saved.
		if (lastHost == null) {
			storageManager.setPersistentProperty(LAST_HOST_PROPERTY, newHost);
		} else if (!lastHost.equals(newHost)){
			Console.println("Reactor host has changed, clearing ticket info");
			TicketManager.clearTicket(storageManager, config.getEntranceURL(), config.getDomain());
			storageManager.setPersistentProperty(LAST_HOST_PROPERTY, newHost);
		}
		
		PackageInfo packageInfo = getPackageInfo();
		
		// Stays empty when package info cannot be read, so the version comparison and the stored
		// value still get a non-null string.
		String appVer = "";
		
		if (packageInfo != null) {
			appVer = packageInfo.versionName;
		}
		
		if (config.cleanResourceCacheOnAppUpdate) {
			String lastVer = storageManager.getPersistentProperty(LAST_APPVER_PROPERTY);

			// A missing stored version, as on a first install, also counts as a change and clears
			// the cache.
			if (lastVer == null || !lastVer.equals(appVer)) {
				Console.println("App version has changed - cleaning resource cache.");
				MidpResource.clearCache();
			}
		}

		// Saved whether or not the cleanup flag is on, so a later comparison always sees the last
		// version that ran.
		storageManager.setPersistentProperty(LAST_APPVER_PROPERTY, appVer);
		
		// The controller must exist before registerDefaultPlugins, because registerPlugin hands
		// each plugin to it.
		reactorController = new ReactorController();
		isRunning = true;
		registerDefaultPlugins();
	}
	
	/**
	 * Does nothing if a manager already exists; a load failure is only logged and the new manager
	 * is kept.
	 */
	public void initStorageManager() {
		if (storageManager == null) {
			storageManager = new StorageManager();
			try {
				storageManager.loadPersistentProperties();
			} catch (Exception e) {
				Console.w("Could not load persistent attribute file");
			}
		}
	}

	/**
	 * Registers the plugin with the controller before initialising it, so it needs initRe4ctor to
	 * have run.
	 */
	public void registerPlugin(Re4ctorPlugin plugin) {
		reactorController.registerPlugin(plugin);
		plugin.initPlugin(this);
	}
	
	/**
	 * Tries the cached dynamic section first, then the compiled one; for section name "lobby" it
	 * returns "__dynsec(lobby)" or "__compileddynsec(lobby)", and null when neither resource holds
	 * a section packet.
	 */
	public String findOfflineSectionId(String sectionName) {
		MidpResource sectionResource = reactorController.getResource("__section("+sectionName+")", true, true);
		
		if (sectionResource.getSectionPacket(false) != null) {
			return "__dynsec("+sectionName+")";
		} else {
			MidpResource compiledSectionResource = reactorController.getResource("__compiledsection("+sectionName+")", true, true);
			
			if (compiledSectionResource.getSectionPacket(false) != null) {
				return "__compileddynsec("+sectionName+")";
			} else {
				return null;
			}			
		}
	}

	/**
	 * Order of preference: cached entry section, then cached lobby section, then a network connect
	 * using the config endpoints and its first-connect fail message.
	 */
	public void startRe4ctor() {
		if (!isStarted) {
			isStarted = true;
		} else {
			return;
		}
		
		Console.println("Starting RE4CTOR!!!");
		
		if (getRe4ctorConfig().entrySection != null) {
			String offline_entry = findOfflineSectionId(getRe4ctorConfig().entrySection);
			
			if (offline_entry != null) {
				reactorController.openSection(offline_entry, null, false);
				// Marking the entry section as downloaded makes connectFailed skip its dialog and
				// makes getClientInfoPacket send entry_section.
				getRe4ctorConfig().entrySectionDownloaded = true;
				return;
			}
		}
		
		// Lobby id comes from persistent storage written by setLobbySectionId; the offline lookup
		// and any connect then run on a new thread.
		final String offline_lobby = Re4ctorApplication.currentApp.getLobbySectionId();

		if (offline_lobby != null && offline_lobby.length() > 0) {
			new Thread() {
				public void run() {
					String offline_entry = findOfflineSectionId(offline_lobby);

					if (offline_entry != null) {
						reactorController.openSection(offline_entry, null, false);
					} else {
						startConnect(getRe4ctorConfig().getEntranceURL(), getRe4ctorConfig().getGatewayURL(), getRe4ctorConfig().getDomain(), getRe4ctorConfig().firstConnectFailMessage);
					}
				};
			}.start();
		} else {
			startConnect(getRe4ctorConfig().getEntranceURL(), getRe4ctorConfig().getGatewayURL(), getRe4ctorConfig().getDomain(), getRe4ctorConfig().firstConnectFailMessage);
		}
	}
	
	public TicketManager getTicketManager() {
		return ticketManager;
	}
	
	/**
	 * Returns the controller's cached ticket if present; otherwise fetches one for the config
	 * endpoints and caches it. On failure it notifies the controller unless the ticket manager is
	 * waiting for SSL input, and returns null.
	 */
	public TicketPacket checkTicket() {
		if (reactorController.currentTicket != null) {
			return reactorController.currentTicket;
		}
		
		try {
			Re4ctorConfig config = getRe4ctorConfig();
			
			TicketPacket ticket = TicketManager.getTicket(this, config.getEntranceURL(), config.getGatewayURL(), config.getDomain());
			reactorController.currentTicket = ticket;
			return ticket;
		} catch (Exception e) {
			Console.println("Could not perform ticket request", e);
			
			if (!ticketManager.isWaitingForSSLInput) {
				reactorController.ticketRequestFailed();
			}
			
			return null;
		}
	}
	
	/**
	 * Unlike the no-argument form, this neither reads nor stores reactorController.currentTicket.
	 */
	public TicketPacket checkTicket(String entrance_url, String gateway_url, String domain) {
		try {
			TicketPacket ticket = TicketManager.getTicket(this, entrance_url, gateway_url, domain);
			return ticket;
		} catch (Exception e) {
			Console.println("Could not perform ticket request", e);
			
			if (!ticketManager.isWaitingForSSLInput) {
				reactorController.ticketRequestFailed();
			}
			
			return null;
		}
	}
	
	public void startConnect() {
		if (currentEntranceUrl != null && currentGatewayUrl != null && currentDomain != null) {
			startConnect(currentEntranceUrl, currentGatewayUrl, currentDomain);
		} else {
			startConnect(getRe4ctorConfig().getEntranceURL(), getRe4ctorConfig().getGatewayURL(), getRe4ctorConfig().getDomain(), getRe4ctorConfig().firstConnectFailMessage);
		}
	}
	
	public void startConnect(String entrance_url, String gateway_url, String domain) {
		startConnect(entrance_url, gateway_url, domain, null);
	}
	
	public void startConnect(String entrance_url, String gateway_url, String domain, String connectFailMsg) {
		this.connectFailMessage = connectFailMsg;
		continueConnect(entrance_url, gateway_url, domain);
	}
	
	public void setConnectParameters(String entrance_url, String gateway_url, String domain, String networkTargetSection, String networkSuccessTarget, String networkFailTarget) {
		this.currentEntranceUrl = entrance_url;
		this.currentGatewayUrl = gateway_url;
		this.currentDomain = domain;
		reactorController.networkSuccessTarget = networkSuccessTarget;
		reactorController.networkFailTarget = networkFailTarget;
		reactorController.networkTargetSection = networkTargetSection;
	}
	
	/**
	 * Loop guard: a failed background request sets ticketRequestFailed, and its completion
	 * re-enters here without starting another request; the Retry button clears the flag. While SSL
	 * input is awaited nothing happens at all.
	 */
	public void continueConnect(String entrance_url, String gateway_url, String domain) {
		// Waiting for user input?
		if (ticketManager.isWaitingForSSLInput) {
			return;
		}
		
		reactorController.currentTicket = checkTicket(entrance_url, gateway_url, domain);
		
		// Is there a ticket?
		if (reactorController.currentTicket != null) {
			try {
				currentEntranceUrl = entrance_url;
				currentGatewayUrl = gateway_url;
				currentDomain = domain;
				// Only the gateway URL is passed to the connection thread; the entrance URL and
				// domain serve the ticket request.
				reactorController.startConnectionThread(new String[] {gateway_url}, getClientInfoPacket());
			} catch (Exception e) {
				Console.println("Could not start connect", e);
			}
		} else if (!ticketManager.isWaitingForSSLInput && !ticketManager.hasPendingTicketRequest && !ticketManager.ticketRequestFailed){
			doTicketRequestAsync(entrance_url, gateway_url, domain);
		}
	}
	
	public void doTicketRequest() {
		if (currentEntranceUrl != null && currentGatewayUrl != null && currentDomain != null) {
			doTicketRequestAsync(currentEntranceUrl, currentGatewayUrl, currentDomain);
		} else {
			doTicketRequestAsync(getRe4ctorConfig().getEntranceURL(), getRe4ctorConfig().getGatewayURL(), getRe4ctorConfig().getDomain());
		}
	}
	
	/**
	 * doInBackground runs on a worker thread and marks the request pending; onPostExecute runs on
	 * the UI thread, clears the flag and calls continueConnect, which connects if a ticket now
	 * exists.
	 */
	private void doTicketRequestAsync(final String entrance_url, final String gateway_url, final String domain) {
		new AsyncTask<Void,Void,Void>() {

			@Override
			protected void onPostExecute(Void result) {
				ticketManager.hasPendingTicketRequest = false;
				
				continueConnect(entrance_url, gateway_url, domain);
			}

			@Override
			protected Void doInBackground(Void... params) {
				ticketManager.hasPendingTicketRequest = true;
				
				try {
					ticketManager.doTicketRequest(currentApp, entrance_url, gateway_url, domain);
				} catch (Exception e) {
					Console.println("Could not perform ticket request", e);
					ticketManager.ticketRequestFailed = true;
					
					if (!ticketManager.isWaitingForSSLInput) {
						reactorController.ticketRequestFailed();
					}

					// Reported to the controller whether or not SSL input is awaited, unlike
					// ticketRequestFailed above.
					reactorController.connectFailed();
				}
				
				return null;
			}
			
		}.execute();
	}

	public void connectFailed() {
		
		// The dialog is skipped when a downloaded entry section is still found offline; otherwise
		// it appears only when a fail message is set.
		if (getRe4ctorConfig().entrySection == null || !getRe4ctorConfig().entrySectionDownloaded || findOfflineSectionId(getRe4ctorConfig().entrySection) == null) {
			if (connectFailMessage != null) {
				
				if (reactorController != null) {
					reactorController.disconnectServer();
				}
				
				final Runnable showDialog = new Runnable() {
					
					public void run() {
						
						if (reactorController == null) {
							return;
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(reactorController.getRootActivity());
						builder.setMessage(connectFailMessage)
						       .setCancelable(false)
						       .setNegativeButton("Close", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                reactorController.exitRequest();
						           }
						       })
						       .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						        	   // Retry restores the first-connect message, clears the
						        	   // failure flag so continueConnect may request a ticket
						        	   // again, reconnects with the config endpoints and shows the
						        	   // loading state.
						        	   connectFailMessage = getRe4ctorConfig().firstConnectFailMessage;
						        	   ticketManager.ticketRequestFailed = false;
						        	   startConnect(getRe4ctorConfig().getEntranceURL(), getRe4ctorConfig().getGatewayURL(), getRe4ctorConfig().getDomain(), getRe4ctorConfig().firstConnectFailMessage);
						        	   reactorController.uiController.setLoading(true, null, false);
						           }
						       });
						
						AlertDialog dialog = builder.create();
						dialog.show();
						ReactorButton.applyTheme(dialog);
					}

				};
	
				if (reactorController != null) {
					reactorController.runOnUiThread(showDialog);
				}
			}
		}
	}

	/**
	 * Builds the handshake: the ticket first, then fixed device and app properties, then the
	 * custom properties, then the entry_section, lobby and compression entries when they apply.
	 */
	public ClientInfoPacket getClientInfoPacket() {
		DisplayMetrics dm = new DisplayMetrics();
		
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);		

		PackageInfo pInfo = getPackageInfo();
		String appVerCode = pInfo == null ? "" : Integer.toString(pInfo.versionCode);
		String appVer = pInfo == null ? "" : pInfo.versionName;
		
		TicketPacket ticket = reactorController.currentTicket;
		
		// With no ticket, a placeholder TicketPacket(-1, "") is sent so the connection attempt
		// still goes ahead.
		if (ticket == null) {
			ticket = new TicketPacket(-1, "");
			Console.w("Ticket is NULL! Trying to connect anyway");
		}
		
		// timezone is the zone's UTC offset in milliseconds at the current time, so daylight
		// saving is included; sw, sh and screen.dpi come from the default display metrics.
		ClientInfoPacket packet = new ClientInfoPacket(new ReactorPacket[]{
				ticket,
				new PropertyPacket("microedition.platform", "Android"),
				new PropertyPacket("timezoneId", TimeZone.getDefault().getID()),
				new PropertyPacket("timezone", TimeZone.getDefault().getOffset(System.currentTimeMillis())),
				new PropertyPacket("locale", Locale.getDefault().toString()),
				new PropertyPacket("language", LanguageHelper.getLocale(false)),
				new PropertyPacket("sw", dm.widthPixels),
				new PropertyPacket("sh", dm.heightPixels),
				new PropertyPacket("screen.dpi", dm.densityDpi),
				new PropertyPacket("allowPingTimeout", "true"),
				new PropertyPacket("Android.model", Build.MODEL),
				new PropertyPacket("Android.version.code", appVerCode),
				new PropertyPacket("Android.version.name", appVer),
				new PropertyPacket("App-Version", appVer),				
				new PropertyPacket("Device-Platform", "Android"),
				new PropertyPacket("Device-OS-Name", "Android"),
				new PropertyPacket("Device-OS-Version", Build.VERSION.RELEASE),
				new PropertyPacket("Device-Manufacturer", Build.MANUFACTURER),
				new PropertyPacket("Device-Model", Build.MODEL),
				new PropertyPacket("packagename", this.getPackageName()),
		});

		synchronized (customClientInfoProperties) {
			for (String key : customClientInfoProperties.keySet()) {
				String value = customClientInfoProperties.get(key);
				
				packet.addPropertyPacket(new PropertyPacket(key, value));
			}
		}
		
		if (getRe4ctorConfig().entrySection != null && getRe4ctorConfig().entrySectionDownloaded) {
			packet.addPropertyPacket(new PropertyPacket("entry_section", getRe4ctorConfig().entrySection));
		}
		
		if (reactorController.lobbyId != "none") {
			packet.addPropertyPacket(new PropertyPacket("lobby", reactorController.lobbyId));
		}
		
		// Compression support is advertised only when ZstdHelper reports its library as loaded.
		if (ZstdHelper.isLoaded()) {
			packet.addPropertyPacket(new PropertyPacket("reactor.compression", "2.1"));
		}

		return packet;
	}
	
	public void setClientInfoProperty(String key, String value) {
		customClientInfoProperties.put(key, value);
	}
	
	public String getClientInfoProperty(String key) {
		return customClientInfoProperties.get(key);
	}
	
	public void removeClientInfoProperty(String key) {
		customClientInfoProperties.remove(key);
	}

	/**
	 * The timer is created before initRe4ctor, and Application.onCreate runs only after
	 * initialisation finishes.
	 */
	@Override
	public void onCreate() {
		Console.println("Re4ctorApplication.onCreate");
		if (appTimer == null) {
			appTimer = new Timer();
		}
		initRe4ctor();
		super.onCreate();
	}

	/**
	 * Calls Application.onCreate directly, without the timer setup and initRe4ctor done by the
	 * override.
	 */
	public void superOnCreate() {
		super.onCreate();
	}
	
	@Override
	public void onLowMemory() {
		Console.println("Re4ctorApplication.onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Console.println("Re4ctorApplication.onTerminate");
		super.onTerminate();
	}
	
	/**
	 * Cancelling the timer drops any pending idle disconnect; clearing the flags lets startRe4ctor
	 * run again.
	 */
	public void exitRe4ctor() {
		if (appTimer != null) {
			appTimer.cancel();
			appTimer = null;
		}
		isStarted = false;
		isRunning = false;
	}
	
	public boolean isRe4ctorRunning() {
		return isRunning;
	}
	
	public ReactorController getController() {
		return reactorController;
	}

	public StorageManager getStorageManager() {
		return storageManager;
	}
	
	/**
	 * Skips the persistent write when the stored lobby id already equals the new one.
	 */
	public void setLobbySectionId(String sectionId) {
		if (getLobbySectionId() != null && getLobbySectionId().equals(sectionId)) {
			return;
		}
			
		storageManager.setPersistentProperty(LOBBY_SECTION_PROPERTY, sectionId);
	}
	
	public String getLobbySectionId() {
		return storageManager.getPersistentProperty(LOBBY_SECTION_PROPERTY);
	}
	
	/**
	 * Returns null after printing the stack trace on any failure; callers substitute empty version
	 * strings.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo pInfo = null;
		
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return pInfo;
	}

	public void cancelIdleDisconnect() {
		if (idleDisconnectTask != null) {
			idleDisconnectTask.cancel();
			idleDisconnectTask = null;
		}
	}
	
	/**
	 * Acts only while connected or connecting: it invokes the disconnect target in the saved
	 * section, or disconnects the server, and records this so resume can reconnect.
	 */
	public void doIdleDisconnect() {
		if (reactorController.isConnectedOrConnecting()) {
			Console.println("Idle Disconnect!");
			
			if (disconnectTarget != null) {
				reactorController.invokeTarget(sectionId, disconnectTarget);
			} else {
				reactorController.disconnectServer();
			}
			
			hasDoneIdleDisconnect = true;
		}
	}
	
	public void doIdleReconnect() {
		if (hasDoneIdleDisconnect) {
			Console.println("Reconnect after idle disconnect");
			hasDoneIdleDisconnect = false;
			
			if (connectTarget != null) {
				reactorController.invokeTarget(sectionId, connectTarget);
			} else {
				reactorController.connectServer(false);
			}
		}
	}
	
	/**
	 * Cancels any earlier task first, so at most one idle disconnect is pending; the task runs on
	 * the Timer thread and bails out if no controller exists.
	 */
	public void scheduleIdleDisconnect() {
		cancelIdleDisconnect();
		
		idleDisconnectTask = new TimerTask() {
			@Override
			public void run() {
				if (reactorController == null) {
					return;
				}
				
				doIdleDisconnect();
			}
		};
		
		if (appTimer != null) {
			appTimer.schedule(idleDisconnectTask, disconnectTimeout);
		}
	}
	
	/**
	 * Pausing releases the wake lock and starts the idle countdown of disconnectTimeout
	 * milliseconds.
	 */
	public void onActivityPause(Re4ctorActivity activity) {
		if (reactorController != null) {
			reactorController.releaseWakeLock();
		}
		
		scheduleIdleDisconnect();
	}
	
	/**
	 * Resuming cancels the countdown before reconnecting, so a disconnect that has not fired yet
	 * never happens.
	 */
	public void onActivityResume(Re4ctorActivity activity) {
		cancelIdleDisconnect();
		doIdleReconnect();
		
		if (reactorController != null) {
			reactorController.acquireWakeLock();
		}
	}
	
	/**
	 * Parameter 0 is the timeout in milliseconds, 1 the disconnect target and 2 the connect
	 * target; the section id is kept for invokeTarget.
	 */
	public void setIdleDisconnect(String parameters, ReactorSection section) {
		disconnectTimeout = Script.getIntParameter(parameters, 0, DEFAULT_IDLE_DISCONNECT_TIME);
		disconnectTarget = Script.getParameter(parameters, 1);
		connectTarget = Script.getParameter(parameters, 2);
		sectionId = section.getId();
	}
	
	public boolean isLargeScreenDevice() {
		// Masks screenLayout down to its size bits; only the large and extra-large classes count.
		final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE);
	}
	
	public boolean hasDoneIdleDisconnect() {
		return hasDoneIdleDisconnect;
	}

	public String getCurrentEntranceURL() {
		return currentEntranceUrl;
	}
}
