package com.dorvovik;

import com.dorvovik.net.SocketThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The Re4ctorConfig object provides a configuration for the Re4ctor
 * environment.
 *
 */
public class Re4ctorConfig {
    
    /* 
     * Defines the default network timeout parameters.
     */
    private static final int DEFAULT_PING_DELAY = 30 * 1000;	 // 30s
    /**
     * Ping, timeout and packet values are in milliseconds, and every setter below stores its
     * argument unchecked, so a caller can set zero or a negative value.
     */
    private static final int DEFAULT_PING_FREQUENCY = 10 * 1000; // 10s
    private static final int DEFAULT_PING_TIMEOUT = 120 * 1000;  // 120s
    private static final int DEFAULT_SOCKET_CONNECT_TIMEOUT = 20 * 1000; // 20s
    private static final int DEFAULT_SOCKET_READ_TIMEOUT = 120 * 1000; // 120s
    private static final int DEFAULT_PACKET_READ_TIMEOUT = 5 * 60 * 1000; // 5 min
    
    /**
     * Each instance starts from the defaults above. Changing a setter on one config does not
     * affect another config.
     */
    private int pingDelay = DEFAULT_PING_DELAY;
    private int pingFrequency = DEFAULT_PING_FREQUENCY;
    private int pingTimeout = DEFAULT_PING_TIMEOUT;
    private int socketConnectTimeout = DEFAULT_SOCKET_CONNECT_TIMEOUT;
    private int socketReadTimeout = DEFAULT_SOCKET_READ_TIMEOUT;
    private int packetReadTimeout = DEFAULT_PACKET_READ_TIMEOUT;
    
    /**
     * Maximum allowed packet size (in bytes).
     */
    private static final int DEFAULT_MAX_PACKET_SIZE = 100000000;
    /**
     * The packet size limit is in bytes. The default is one hundred million bytes, which still
     * fits well inside an int.
     */
    private int maxPacketSize = DEFAULT_MAX_PACKET_SIZE;
    
    private String appDomain;
    private String entranceURL;
    private String gatewayURL;
    /**
     * This is boxed so that "never set" can be told apart from a real value. getBuildDate reports
     * the unset case as 0.
     */
    private Long build_date;
    private HashMap<String, String> applicationProperties;
    private boolean dynamicServer = false;
    
    public boolean customTitleEnabled = true;
    public boolean statusBarEnabled = true;
    public boolean useCompactCheckboxes = false;
    public String entrySection = null;
    public boolean entrySectionDownloaded = false;
    public String firstConnectFailMessage = "Could not connect. This application requires network access.";
    
    /**
	 * If true, the client will disconnect from the server if the connection is lost.
	 */
    public boolean disconnectIfConnectionLost = false;
    
    /**
     * If true, only Wifi can be used to communicate with the server.
     */
    public boolean wifiOnlyEnabled = false;

    /**
     * If true, the resource cache is cleaned when the application is updated.
     */
    public boolean cleanResourceCacheOnAppUpdate = false;

    /**
     * If this is true, time zone correction for datetime input will not be applied.
     */
    public boolean disableDateInputTimeZoneBugfix = false;

    private boolean compassControlMenuEnabled = false;
    
    /**
     * Creates a configuration object.
     * @param domain The application domain.
     * @param entranceURL The entrance URL.
     * @param gatewayURL The gateway URL.
     */
    public Re4ctorConfig(String domain, String entranceURL, String gatewayURL) {
        this.appDomain = domain;
        // Both URLs go through SocketThread.checkForLocalhost, here and in their setters, so a
        // stored URL is always the value that call returned.
        this.entranceURL = SocketThread.checkForLocalhost(entranceURL);
        this.gatewayURL = SocketThread.checkForLocalhost(gatewayURL);
        this.applicationProperties = new HashMap<String, String>();
    }

    public Re4ctorConfig(String name, String server) {
        this(name,  "http://" + server + "/reactor3-entrance/"
                                  , "socket://" + server + ":29063");
    }

    public void addProperty (String key, String value) {
        this.applicationProperties.put(key, value);
    }

    public String getProperty (String key) {
        return this.applicationProperties.get(key);
    }

    /**
     * The default is returned only when the key is absent or was stored with a null value. An
     * empty string stored under the key is returned as it is.
     */
    public String getProperty (String key, String defaultValue) {
        String value = this.applicationProperties.get(key);
        if (value != null)
            return value;
        else
            return defaultValue;
    }

	public int getPingDelay() {
		return pingDelay;
	}

	public void setPingDelay(int pingDelay) {
		this.pingDelay = pingDelay;
	}

	public int getPingFrequency() {
		return pingFrequency;
	}

	public void setPingFrequency(int pingFrequency) {
		this.pingFrequency = pingFrequency;
	}

	public int getPingTimeout() {
		return pingTimeout;
	}

	public void setPingTimeout(int pingTimeout) {
		this.pingTimeout = pingTimeout;
	}

	public int getSocketConnectTimeout() {
		return socketConnectTimeout;
	}

	public void setSocketConnectTimeout(int socketConnectTimeout) {
		this.socketConnectTimeout = socketConnectTimeout;
	}

	public int getSocketReadTimeout() {
		return socketReadTimeout;
	}

	public int getPacketReadTimeout() {
		return packetReadTimeout;
	}

	public void setPacketReadTimeout(int packetReadTimeout) {
		this.packetReadTimeout = packetReadTimeout;
	}

	public void setSocketReadTimeout(int socketReadTimeout) {
		this.socketReadTimeout = socketReadTimeout;
	}

	/**
	 * Sets the entrance URL used by the Re4ctor engine.
	 * 
	 * @param entranceURL The entrance URL.
	 */
	public void setEntranceURL(String entranceURL) {
		this.entranceURL = SocketThread.checkForLocalhost(entranceURL);
	}
	
    /**
     * Returns the entrance URL used by the Re4ctor engine.
     * 
     * @return The entrance URL.
     */
    public String getEntranceURL() {
        return this.entranceURL;
    }

    public String getDomain() {
        return appDomain;
    }

    public void setDomain(String appDomain) {
        this.appDomain = appDomain;
    }
    
	/**
	 * Sets the gateway URL the engine tries to connect to.
	 * 
	 * @param gatewayURL The gateway URL.
	 */
	public void setGatewayURL(String gatewayURL) {
		this.gatewayURL = SocketThread.checkForLocalhost(gatewayURL);
	}
	
    /**
     * @return The gateway URL stored in this configuration object.
     */
    public String getGatewayURL() {
        return gatewayURL;
    }

    /**
     * Sets the build date for the Re4ctor application this configuration data
     * is used for.
     * 
     * @param build_date The build date of the Re4ctor application, in
     * milliseconds, as returned by calculateBuildDate.
     */
    public void setBuildDate(Long build_date) {
        this.build_date = build_date;
    }

    /**
     * Gets the application build date value, or 0 if none is set.
     */
    public Long getBuildDate() {
        // A null build date is reported as 0, the same value calculateBuildDate returns when
        // parsing fails.
        return (build_date==null) ? ((long) 0) : build_date;
    }
    
    /**
     * Defines whether the customized title bar used in the application or not.
     * @param enabled If true, the customized application window title 
     * bar will be used.
     */
    public void setCustomTitleEnabled(boolean enabled) {
        this.customTitleEnabled = enabled;
    }
    
    /**
     * Returns true if the customized application window title bar is enabled
     * in this configuration object. The default value is true.
     * @return True if the customized application window title bar will be used.
     */
    public boolean isCustomTitleEnabled() {
        return customTitleEnabled;
    }
    
    /**
     * Defines whether the status bar is used and shown to the users or not.
     * @param enabled If true, the status bar will be shown in the application.
     */
    public void setStatusBarEnabled (boolean enabled) {
        this.statusBarEnabled = enabled;
    }
    

    /**
     * Returns true if the status bar is enabled in this configuration object.
     * The default value is true.
     * @return True if the status bar will be shown in the application UI. 
     */
    public boolean isStatusBarEnabled() {
        return statusBarEnabled;
    }
    
     /**
      * This expects "dd.MM.yyyy HH:mm:ss" in the device's default time zone. For example,
      * "01.02.2020 13:45:00" gives the epoch milliseconds of that local time. On a parse failure
      * it logs and returns 0 rather than throwing.
      */
     public long calculateBuildDate (String parameter) {        
        // SimpleDateFormat is not thread-safe, so a new instance is made on each call instead of
        // being shared.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");        
        Date buildDate = null;
        try {
            buildDate = dateFormat.parse(parameter);
        } catch (ParseException pe) {
            Console.println("Could not calculate build date, " + parameter);
        }

        if(buildDate != null) {
            return buildDate.getTime();
        } else {
            return 0;
        }
    }
     
     public int getMaxPacketSize() {
 		return maxPacketSize;
 	}

 	public void setMaxPacketSize(int maxPacketSize) {
 		this.maxPacketSize = maxPacketSize;
 	}

    public boolean isCompassControlMenuEnabled() {
         return compassControlMenuEnabled;
    }

    /**
     * There is no matching disable method, so once the menu is enabled it stays enabled for the
     * life of this config.
     */
    public void enableCompassControlMenu() {
         compassControlMenuEnabled = true;
    }
    
    public boolean isDynamicServer() {
		return dynamicServer;
	}

	public void setDynamicServer(boolean dynamicServer) {
		this.dynamicServer = dynamicServer;
	}

}
