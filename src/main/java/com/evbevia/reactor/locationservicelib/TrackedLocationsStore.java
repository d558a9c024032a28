package com.evbevia.reactor.locationservicelib;

import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.evbevia.reactor.clientloglib.ClientLog;
import com.evbevia.reactor.locationservicelib.locationdb.TrackedLocationsDataSource;
import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackedLocationsStore {

	// Batch properties
	
	protected static final String			TRACKED_LOCATIONS_STORE_BATCH_ID 		  = "batch_id";
	protected static final String			TRACKED_LOCATIONS_STORE_BATCH_CREATE_TIMESTAMP = "create_timestamp";
	public static final String			TRACKED_LOCATIONS_STORE_BATCH_TYPE 		  = "tracked_locations";
	protected static final String 			TRACKED_LOCATIONS_STORE_BATCH_BINARY_TYPE = 	"locationservice-locations-batch";		
	protected static final String	TRACKED_LOCATIONS_STORE_DELIVERY_TIMESTAMP    = "delivery_timestamp";
	
	/**
	 * TrackedLocations object schema:
	 * TrackedLocationsObject = {
	 *   current_batch_id : int //current batch id for saving tracked locations to a batch with this id
	 *   batches : {
	 *   	    "0" : {
	 *        	"batch_id": // identical id to the current_batch_id or lower id if batch was already sent.
	 *        	"tracked_locations" : [ // JSON list of tracked locations
	 *            {<location>}
	 *          ],
	 *        	"create_timestamp": // UNIX timestamp from creation of the object
	 *          "delivery_timestamp": // UNIX timestamp from when the object was sent to the server
	 *      	},...
	 *      },
	 *   tracking_periods = [
	 *   	<tracking_period_json_objects>,... //clock time tracking periods in which tracking gets activated	  
	 *   ]  
	 *   stored_amount : int
	 * }	
	 */
	
	// The stored amount is used to limit the number of stored locations.
	// Upon reaching the limit, the oldest batch is removed.
	private static final int MAX_BATCH_SIZE = 1000;
	private int 		storedLocationsLimit = 20000;
	protected static final String				TRACKED_LOCATIONS_STORE_BATCHES 	   = "batches";	
	protected static final String		TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID = "current_batch_id";
	protected static final String		TRACKED_LOCATIONS_STORE_STORED_AMOUNT    = "stored_amount";	
	protected static final String		TRACKED_LOCATIONS_STORE_TRACKING_PERIODS = "tracking_periods";	
	
	/** Location specific properties **/
	
	protected static final String 			TRACKED_LOCATIONS_STORE_ACCURACY = "location-accuracy";
	protected static final String 			TRACKED_LOCATIONS_STORE_PROVIDER = "location-provider";
	protected static final String 			TRACKED_LOCATIONS_STORE_LATITUDE = "location-latitude";
	protected static final String 			TRACKED_LOCATIONS_STORE_LONGITUDE = "location-longitude";
	protected static final String 			TRACKED_LOCATIONS_STORE_TIME = "location-time";
	protected static final String 			TRACKED_LOCATIONS_STORE_SPEED = "location-speed";
	protected static final String 			TRACKED_LOCATIONS_STORE_MODIFIED = "modified";
	protected static final String 			TRACKED_LOCATIONS_STORE_SAVED = "saved";
	protected static final String				TRACKED_LOCATIONS_STORE_LAST_ADD_TIME	   = "last_location_add_timestamp";
	
	// Tracking period properties
	
	protected static final String TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_START = "start";
	protected static final String TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_END = "end";
	protected static final String TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_INTERVAL = "interval";
	protected static final String TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_ID = "survey_id";
	protected static final String TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_IDS = "tracking-period-survey-ids";
	
	private Timer sendTimer;
	
	private static final Object		OBJECT_LOCK                                    = new Object();
	
	private String getTrackedLocationsStoreFileName() {
		return "locations.json";
	}
	
	private String getTrackedLocationsStoreFileNameTmp() {
		return "locations.tmp";
	}
		
	private String getTrackedLocationsObjectName() { return  TRACKED_LOCATIONS_STORE_BATCH_TYPE; }
	
	private static final String TAG = "TrackedLocationsStore";
	
	private JSONObject trackedLocationsList;
	
	private List<TrackingPeriod> tracking_periods;	
	private TrackedLocationsDataSource dataSource;
	
	
	/**
	 * Runs once, through the holder class. It loads or creates the store JSON, then opens the
	 * database and starts the periodic sender.
	 */
	private TrackedLocationsStore() {
		try {
			loadLocationList(); 			
												
			// A null list means the file was missing or could not be read or parsed. In that case
			// a fresh store is created with batch 0 as the current batch and saved immediately.
			if (getTrackedLocationsList() == null) {							
				// Create new list object				
				setTrackedLocationsList(new JSONObject());			
				// Initialize object
				
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID,0);
				
				JSONObject first_batch = this.createNewBatch(0);
								
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_BATCHES, (new JSONObject()));
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_STORED_AMOUNT, 0);
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS, new JSONArray());
				getTrackedLocationsList().getJSONObject(TRACKED_LOCATIONS_STORE_BATCHES).put("0", first_batch);
				saveLocationList();
			} else {
				//Check that there are all necessary fields in the locationslist object.				
				checkLocationList();				
			}
					
									
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Tracking periods are parsed from the loaded JSON. An empty list means no location is
		// ever accepted by addTrackedLocation.
		tracking_periods = getTrackingPeriods();
		
		dataSource = new TrackedLocationsDataSource(Re4ctorApplication.currentApp.getApplicationContext());
		dataSource.open();
		
		ClientLog.details(TAG,"Amount of tracked locations in the database: " + dataSource.getTrackedLocationsCount());
				
		sendTimer = new Timer();
		
		TimerTask timertask = new TimerTask() {
			
			@Override
			public void run() {
				Log.d(TAG,"Trying to send batches that remain in the store.");
				
				sendBatches();				
			} 
		};
		
		// Try sending every minute if timer has not been canceled yet
		sendTimer.schedule(timertask, 5000, 1000*60);				
	}
	
	
	/**
	 * Check that location list contains all necessary information about tracking.
	 */
	private void checkLocationList() {
		try {
			

			// optInt returns 0 for a missing key. Writing 0 here fills the field in when it is
			// absent and leaves any nonzero value untouched.
			if (getTrackedLocationsList().optInt(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID) == 0) {
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID, 0);
			}
			
			if (getTrackedLocationsList().optJSONObject(TRACKED_LOCATIONS_STORE_BATCHES) == null) {
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_BATCHES, (new JSONObject()));
			}
			
			if (getTrackedLocationsList().optInt(TRACKED_LOCATIONS_STORE_STORED_AMOUNT) == 0) {
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_STORED_AMOUNT, 0);
			}
			
			if (getTrackedLocationsList().optJSONArray(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS) == null) {
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS, new JSONArray());
			}			
						
			saveLocationList();			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
		
	/**
	 * Singleton -- code for thread safe singleton instance
	 */	
	public static TrackedLocationsStore getInstance() {
		return TrackedLocationsStoreHolder.INSTANCE;
	}
	
	/**
	 * The holder class is initialized only on first access to INSTANCE, and class initialization
	 * runs once even with concurrent callers.
	 */
	private static class TrackedLocationsStoreHolder {
		public static final TrackedLocationsStore  INSTANCE = new TrackedLocationsStore();
	}

	private File getLocationStoreFile() {
		File lcfolder = LumiCompassLibPlugin.createLCFolder();
		return new File(lcfolder, getTrackedLocationsStoreFileName());
	}
	
	private File getLocationStoreTempFile() {
		File lcfolder = LumiCompassLibPlugin.createLCFolder();
		return new File(lcfolder, getTrackedLocationsStoreFileNameTmp());
	}
	
	private void saveLocationListCheckingModified() {

		try {
			synchronized(OBJECT_LOCK) {
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_MODIFIED,
						System.currentTimeMillis());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A disk write happens only when the last modification is more than 5000 ms after the last
		// save, so a burst of additions is written once. A missing "saved" value reads as 0, so
		// the first modification after loading always triggers a save.
		if (getTrackedLocationsList().optLong(TRACKED_LOCATIONS_STORE_MODIFIED)-getTrackedLocationsList().optLong(TRACKED_LOCATIONS_STORE_SAVED) > 5000) {
			saveLocationList();
		}		
	}
	/**
	 * Save locations list -- not check if modified at the same time.
	 */
	public void saveLocationList() {
		saveTrackedLocationsFileUsingTempFile();
	}
	
	public void saveTrackedLocationsFileUsingTempFile() {
		synchronized (OBJECT_LOCK) {

			DataOutputStream outputfile = null;
			try {
				File locationStoreTempFile = getLocationStoreTempFile();
				File locationStoreFile = getLocationStoreFile(); 
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_SAVED,
						System.currentTimeMillis());						
				
				outputfile = new DataOutputStream(new FileOutputStream( locationStoreTempFile ));
				// The temp file replaces the store only after the full JSON text has been written
				// to it. An interrupted write then leaves the previous locations.json in place
				// instead of a truncated one.
				outputfile.write( getTrackedLocationsList().toString().getBytes("UTF-8"));
				
				// If length of the temp file is 0, do not rename it.
				if (locationStoreTempFile.length() > 0) { 
					if (!locationStoreTempFile.renameTo( locationStoreFile )) {
						Log.e(TAG,"Could not rename temp file.");
					}
				} else {
					Log.e(TAG,"Temp file length is 0. Not saving file.");
				}

			} catch (Exception e) {
				e.printStackTrace();
				
			}
			finally {
				if (outputfile!=null)
					try {
						outputfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}

	}
	
	
	/**
	 * Load locations list from file if such a file exists and is loadable.
	 */
	private synchronized void loadLocationList() {
		File locationStoreFile = getLocationStoreFile();

		// The cast to int limits a readable file to Integer.MAX_VALUE bytes.
		int filelen = (int) locationStoreFile.length();
		byte inbytes[] = new byte[filelen];
		
		ClientLog.details(TAG,"Store size: " + locationStoreFile.length() + " bytes.");

		InputStream input = null;
		try {

			int read = 0, sumread = 0;
			synchronized(OBJECT_LOCK) {
				if (locationStoreFile.exists()) {
					
					// Try reading the serialized version of the object
					input = new FileInputStream(locationStoreFile);

					read = input.read(inbytes, 0, filelen);
					// read() may return fewer bytes than requested, so the loop continues until
					// the whole file length has been filled or the stream ends.
					while (read != -1 && sumread < filelen) {
						sumread += read;
						read = input.read(inbytes, sumread, filelen - sumread);
					}
					// A short read throws, which leaves the list unset so the constructor builds a
					// new store.
					if (sumread != locationStoreFile.length())
						throw new Exception("Could not read file.");
					
					String filestring = new String(inbytes, "UTF-8");

					setTrackedLocationsList(new JSONObject(filestring)); // Create the locations object from the string
					
								
				}
			}
			
			if (getTrackedLocationsList() != null)
				Log.d(TAG, "Tracked location list loaded " + getTrackedLocationsList().toString());

		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (input != null)
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}
	
	/**
	 * Add tracked location -- explicitly and the same time check modifications.
	 */
	public void addTrackedLocation(JSONObject location) {
		
		try {
			if (checkIfWithinTrackingPeriods(location)) {
				synchronized(OBJECT_LOCK) {
										
					// Get the current location batch.
					int current_batch_id = getTrackedLocationsList().getInt(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID);				
					JSONObject batches = getTrackedLocationsList().getJSONObject(TRACKED_LOCATIONS_STORE_BATCHES);
					JSONObject current_batch = batches.getJSONObject( Integer.toString(current_batch_id) );
					// The stored amount is a running count kept in the JSON. It is raised by one
					// per added location and lowered by the number of rows deleted per removed
					// batch.
					int current_stored = getTrackedLocationsList().getInt(TRACKED_LOCATIONS_STORE_STORED_AMOUNT);

					// Set last added timestamp
					getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_LAST_ADD_TIME, System.currentTimeMillis());
										
					// If stored amount of locations is over the set limit, delete the oldest batch.					
					if (current_stored > storedLocationsLimit) {

						int removed_amount = removeOldestBatch(batches);
																		
						current_stored -= removed_amount;
						
						getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_STORED_AMOUNT, current_stored-removed_amount);					
					}
					
					// Add to the current batch, or to a new one if it is full or already sent
					addLocationJsonToBatch(location, current_batch_id, batches,
							current_batch, current_stored);
				}
	
				// The save happens outside the lock and may be skipped by the 5000 ms rule.
				// Locations added in the meantime are already in the database.
				saveLocationListCheckingModified();				
			} else {
				Log.d(TAG,"Not within tracking periods, skipping location update.");
			}
					

		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	public boolean checkIfWithinTrackingPeriods(JSONObject location)
			throws JSONException {

		// Check if at tracking timestamp (need to use java date, because
		// intervals are in clock time).
				
		location.put(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_IDS, new JSONArray());
		boolean intrackingperiod = false; 
		
		for (TrackingPeriod tp : tracking_periods) {					
			Calendar now = Calendar.getInstance();

			// Only the hour and minute of the current local time are copied onto 1 January 1970
			// in local time, the day that TrackingPeriod's parsed times fall on. This lets the
			// comparison against the period start and end ignore the calendar day. For example,
			// 14:30 today becomes 14:30 on that day.
			Date nowdate = new Date(70, 0, 1);
			nowdate.setHours(now.get(Calendar.HOUR_OF_DAY));
			nowdate.setMinutes(now.get(Calendar.MINUTE));

			// If in tracking period
			if (nowdate.after(tp.getStart()) && nowdate.before(tp.getEnd())) {
				location.getJSONArray(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_IDS).put(tp.getSurveyId());
				intrackingperiod = true;
			}
		}

		return intrackingperiod;
	}
	
	/**
	 * Add location json to batch and increase stored amount of locations
	 * 
	 * @throws JSONException
	 */
	private void addLocationJsonToBatch(JSONObject location, int current_batch_id, JSONObject batches,
			JSONObject current_batch, int current_stored) throws JSONException {
		
		// Increase the stored locations count.
		getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_STORED_AMOUNT, current_stored+1);
		
		// A new batch is opened once the current one holds MAX_BATCH_SIZE (1000) rows in the
		// database, or once it has a delivery timestamp. Locations are never appended to a batch
		// that has already been sent.
		if (dataSource.getTrackedLocationsCount(Integer.toString(current_batch_id)) < MAX_BATCH_SIZE && current_batch.optLong("delivery_timestamp") == 0) {					
			createTrackedLocation(location.toString(), current_batch_id);			
		} else {
			// Batch ids only grow. The new id is the current id plus one, and its key in "batches"
			// is the decimal string of that id.
			int new_batch_id = (current_batch_id+1);
					
			// Create new batch into the store
			JSONObject new_batch = createNewBatch(new_batch_id);
			createTrackedLocation(location.toString(), new_batch_id);
			
			batches.put( Integer.toString(new_batch_id), new_batch);
			getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID,new_batch_id);
		}
	}

	private void createTrackedLocation(String trackedLocationString, int batch_id) {		
		dataSource.createTrackedLocation(trackedLocationString, batch_id);
	}

	/**
	 * Removes the oldest batch that was stored into this trackedlocations store.
	 * @return number of deleted locations
	 */
	public int removeOldestBatch(JSONObject batches) {
		try {
			long oldest_time = Long.MAX_VALUE;
			String oldest_batch_id = null;
			String current_key = Integer.toString(getTrackedLocationsList().getInt(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID));
			Iterator<String> keys = batches.keys();				
			
			// Find oldest batch.
			while (keys.hasNext()) {
				String key = keys.next();
				// The current batch is never removed, since later additions look it up.
				if (key.equals(current_key)) {
					continue;
				}
				JSONObject batch = batches.getJSONObject(key);
				long create_timestamp = batch.getLong(TRACKED_LOCATIONS_STORE_BATCH_CREATE_TIMESTAMP);

				// The oldest batch is chosen by create timestamp, not by id. When timestamps tie,
				// the first key met in iteration wins.
				if (create_timestamp < oldest_time) {
					oldest_time = create_timestamp;
					oldest_batch_id = key;
				}
			}
			if (oldest_batch_id != null) {
				batches.remove(oldest_batch_id);
				// The returned count comes from the database delete, not from the batch JSON. Sent
				// batches keep an empty location array in the JSON while their rows stay in the
				// database.
				return dataSource.deleteAllTrackedLocations(oldest_batch_id);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
		
	/**
	 * Send the batches that have not been sent yet.
	 */
	public void sendUnsentTrackedLocationBatches() {
		try {
			
			synchronized(OBJECT_LOCK) {					
				JSONObject store = getTrackedLocationsList();
				JSONObject batches = store.getJSONObject(TRACKED_LOCATIONS_STORE_BATCHES);
				Log.d(TAG,"sendUnsentTrackedLocationBatches");
				Iterator<String> keys = batches.keys();				
				while (keys.hasNext()) {					
					String key = keys.next();					
					Log.d(TAG,"Batch with id: " + key);
					JSONObject batch = batches.getJSONObject(key);
					
					// If batch not sent, try sending it.
					if (batch.optLong(TRACKED_LOCATIONS_STORE_DELIVERY_TIMESTAMP) == 0 && dataSource.getTrackedLocationsCount(key) > 0) {
						/**batch sending **/
						sendLocationBatch(key, batch);
						
					}
				}
			}
			
			// Saves after the loop so that the new delivery timestamps and emptied arrays are
			// persisted.
			saveLocationList();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add tracked locations values to batch from database.
	 */
	private void addTrackedLocationsToBatchFromDB(String batchId, JSONObject batch) {
		JSONArray jtrackedlocationsFromDB = dataSource.getAllTrackedLocations(batchId);
		
		try {
			batch.put(getTrackedLocationsObjectName(), jtrackedlocationsFromDB);
		} catch (JSONException e) {
			Log.w(TAG,"Could not insert tracked locations to batch.");
			e.printStackTrace();
		}
		
	}
	
	private JSONObject createNewBatch(int batch_id) {
		JSONObject new_batch = new JSONObject();
		try {
			new_batch.put(getTrackedLocationsObjectName() ,new JSONArray());
			new_batch.put(TRACKED_LOCATIONS_STORE_BATCH_CREATE_TIMESTAMP, System.currentTimeMillis());				
			new_batch.put(TRACKED_LOCATIONS_STORE_BATCH_ID, batch_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		return new_batch;
	}

	private void sendLocationBatch(String key, JSONObject batch) {
		// Send the batch to the server.
		if (Re4ctorApplication.currentApp.getController()!=null && Re4ctorApplication.currentApp.getController().isConnected()) {
			
			// The location array is filled from the database only for sending and is emptied again
			// afterwards. This keeps the store file small, because the locations themselves live
			// in the database.
			addTrackedLocationsToBatchFromDB(key,batch);
			
			// getBytes() here uses the platform default charset, while the store file is written
			// as UTF-8.
			BinaryPacket bp = new BinaryPacket(TRACKED_LOCATIONS_STORE_BATCH_BINARY_TYPE,batch.toString().getBytes());				
			
			Re4ctorApplication.currentApp.getController().sendPacket(bp);
			
			try {
				// The delivery timestamp is set right after sendPacket returns, whether or not the
				// server received the packet. The timer's resend rule relies on this timestamp.
				batch.put( TRACKED_LOCATIONS_STORE_DELIVERY_TIMESTAMP, System.currentTimeMillis() );
				// Clear the locations from the batch, but keep delivery timestamp.
				batch.put( getTrackedLocationsObjectName(), new JSONArray());
			} catch (JSONException e) {
				e.printStackTrace();
			}	
						
			
			Log.d(TAG,"Tracked locations batch sent.");					
		} else {
			Log.d(TAG,"Not connected. Could not send tracked locations batch.");				
		}
	}

	public int getStoredLocationsLimit() {
		return storedLocationsLimit;
	}


	public void setStoredLocationsLimit(int currentStorageLimit) {
		storedLocationsLimit = currentStorageLimit;
	}

	private JSONObject getTrackedLocationsList() {
		return trackedLocationsList;
	}

	private void setTrackedLocationsList(JSONObject trackedLocationsList) {
		this.trackedLocationsList = trackedLocationsList;
	}

	/**
	 * Deletes the store file and all tracked locations, and resets the store.
	 */
	public void deleteStoreFile() {

		synchronized (OBJECT_LOCK) {
			// The database rows are deleted along with the file, so the stored amount can restart
			// at 0.
			LumiCompassLibPlugin.removeData(getTrackedLocationsStoreFileName());
			// Delete all tracked locations from database
			dataSource.deleteAllTrackedLocations();
			setTrackedLocationsList(new JSONObject());
			
			try {
				// Recreate some properties.
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID,0);
								
				JSONObject new_batch = this.createNewBatch(0);
								
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_BATCHES, (new JSONObject()));
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_STORED_AMOUNT, 0);
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS, new JSONArray());
				getTrackedLocationsList().getJSONObject(TRACKED_LOCATIONS_STORE_BATCHES).put("0", new_batch);				

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The in-memory periods are cleared to match the empty JSON array. No location is
			// tracked again until addTrackingPeriod is called.
			tracking_periods = new ArrayList<TrackingPeriod>();
		}
						
		saveLocationList();		
	}
	
	/**
	 * Remove single batch from tracked locations store.
	 */
	public void removeBatch(int batch_id) {
		
		synchronized(OBJECT_LOCK) {
			try {
				Console.println("-- Removing tracked batch with id: " + batch_id);
				JSONObject batches = getTrackedLocationsList().getJSONObject(TRACKED_LOCATIONS_STORE_BATCHES);
				int current_batch = getTrackedLocationsList().getInt(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID);
			
				// When the current batch is removed, a successor with id + 1 is created first.
				// This keeps "current_batch_id" pointing at a batch that exists.
				if (batch_id == current_batch) {
					
					int new_batch_id = (batch_id+1);
					// create new current
					JSONObject new_batch = createNewBatch(new_batch_id);
					batches.put( Integer.toString(new_batch_id), new_batch );
					getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_CURRENT_BATCH_ID,new_batch_id);
				}
				
				// remove batch from store
				String string_batch_id = Integer.toString(batch_id);
				batches.remove(string_batch_id);
				
				// change stored amount
				int current_stored = getTrackedLocationsList().getInt(TRACKED_LOCATIONS_STORE_STORED_AMOUNT);	
				
				// remove from database
				int count = dataSource.deleteAllTrackedLocations(string_batch_id);
							
				// The stored amount is reduced by the number of rows actually deleted from the
				// database for this batch.
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_STORED_AMOUNT, current_stored - count);
			
				Log.d(TAG,"Batch with id: " + batch_id + " removed.");	
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		saveLocationList();
	}

	private void sendBatches() {
		try {
			synchronized(OBJECT_LOCK) {					
				JSONObject store = getTrackedLocationsList();
				JSONObject batches = store.getJSONObject(TRACKED_LOCATIONS_STORE_BATCHES);
				Log.d(TAG,"sendBatches");
				Iterator<String> keys = batches.keys();				
				while (keys.hasNext()) {					
					String key = keys.next();					
					Log.d(TAG,"Batch with id: " + key);
					JSONObject batch = batches.getJSONObject(key);
					
					// When a batch has no delivery timestamp, timediff equals the current time.
					// The explicit zero check below covers that case anyway.
					long timediff = System.currentTimeMillis()-batch.optLong(TRACKED_LOCATIONS_STORE_DELIVERY_TIMESTAMP); 
					
					// Send unsent batches, and resend batches sent over a minute ago.
					if ((batch.optLong(TRACKED_LOCATIONS_STORE_DELIVERY_TIMESTAMP) == 0 || timediff > 1000*60) && dataSource.getTrackedLocationsCount(key) > 0) {
						/**batch sending **/					
						sendLocationBatch(key, batch);
						
					} else {
						Log.d(TAG,"Not sending batch with id: " + key);
					}
				}							
			}
			
			saveLocationList();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Load tracking periods from store
	 * @return list of tracking period objects
	 */
	private List<TrackingPeriod> getTrackingPeriods() {
		List<TrackingPeriod> tracking_periods = new ArrayList<TrackingPeriod>();
		
		try {
			synchronized(OBJECT_LOCK) {
				JSONArray tps = getTrackedLocationsList().getJSONArray(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS);
			
				for (int i=0;i<tps.length();i++) {							
					tracking_periods.add(getTrackingPeriodFromJSON(tps.getJSONObject(i)));
				}
			
				// The field is replaced as a whole, so a caller holding the old list keeps seeing
				// the old periods.
				this.tracking_periods = tracking_periods;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tracking_periods;
	}
	
	public List<TrackingPeriod> getTrackingPeriods(boolean reload) {
		List<TrackingPeriod> tps;
		if (reload) {
			tps = getTrackingPeriods();
		} else {
			tps = tracking_periods;
		}
		return tps;
	}
	
	public void addTrackingPeriod(JSONObject tp) {
		
		try {

			synchronized (OBJECT_LOCK) {
				// The period is added both to the JSON and to the in-memory list, so the two stay
				// in step without a reload.
				getTrackedLocationsList().getJSONArray(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS).put(tp);
				
				TrackingPeriod tp_obj = getTrackingPeriodFromJSON(tp);
										
				tracking_periods.add(tp_obj);					
			}
			saveLocationListCheckingModified();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	private TrackingPeriod getTrackingPeriodFromJSON(JSONObject tp_json)
			throws JSONException {
		
		// Change seconds into millis(long). If set to 0 then never change.
		long interval = tp_json.optLong(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_INTERVAL)*1000;
		
		if (interval == 0) {
			interval = Long.MAX_VALUE;
		}
		
		TrackingPeriod tp = new TrackingPeriod(tp_json.getString(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_START),
				tp_json.getString(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_END),
				interval,
				tp_json.getString(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_ID) );
		return tp;
	}

	public void cleanTrackingPeriods(List<String> surveyIds) {
		try {			
			synchronized (OBJECT_LOCK) {
				JSONArray tps = getTrackedLocationsList().getJSONArray(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS);
				
				for (int i=0;i<tps.length();i++) {							
					String tpSurveyId = tps.getJSONObject(i).getString(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_ID);
					
					if (!surveyIds.contains(tpSurveyId)) {
						// deleteTrackingPeriod replaces the array in the store, while this loop
						// keeps indexing the old array taken above. The periods are re-read from
						// the JSON afterwards.
						deleteTrackingPeriod(tpSurveyId);
					}
				}					
				getTrackingPeriods();
			}		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void deleteTrackingPeriod(String surveyId) {
		try {
			synchronized (OBJECT_LOCK) {
				JSONArray tps = getTrackedLocationsList().getJSONArray(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS);
				
				JSONArray new_tps = new JSONArray();
				
				for (int i=0;i<tps.length();i++) {
					
					JSONObject tp = tps.getJSONObject(i);								
					String tpSurveyId = tp.getString(TRACKED_LOCATIONS_STORE_TRACKING_PERIOD_SURVEY_ID);
					
					// Every period with a matching survey id is dropped, so duplicates for one
					// survey are removed together.
					if (!tpSurveyId.equals(surveyId)) {
						new_tps.put(tp);
					}
				}
				// The array is replaced rather than edited in place, and the survey id match uses
				// equals.
				getTrackedLocationsList().remove(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS);
				
				getTrackedLocationsList().put(TRACKED_LOCATIONS_STORE_TRACKING_PERIODS, new_tps);								
				getTrackingPeriods();
			}
			saveLocationList();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public TrackedLocationsDataSource getDataSource() {
		return dataSource;
	}	
}
