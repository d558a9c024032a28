/*
 * Queues trigger events for delivery to the server in numbered batches. Event bodies are stored in
 * a database through TriggerEventsDataSource, keyed by batch id. A JSON bookkeeping object is kept
 * in a file under the folder returned by LumiCompassLibPlugin; it holds the current batch id,
 * per-batch metadata, the stored count and save timestamps. The single instance is built on first
 * getInstance call. The constructor loads or creates the bookkeeping object, opens the database
 * and starts a timer that calls sendBatches every minute. addTriggerEvent fills the current batch
 * and moves to a new one when needed. The send methods read a batch's rows from the database, send
 * them as a binary packet and stamp the delivery time, all under OBJECT_LOCK.
 */
package com.evbevia.reactor.locationservicelib;

import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;
import com.evbevia.reactor.clientloglib.ClientLog;
import com.evbevia.reactor.locationservicelib.locationdb.TriggerEventsDataSource;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.net.BinaryPacket;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helps to store Location Service trigger events in a file
 */
public class TriggerEventsStore {
	private static final String TAG = "TriggerEventsStore";
    protected static final String TRIGGER_EVENTS_STORE_LONGITUDE = "location-longitude";
    protected static final String TRIGGER_EVENTS_STORE_LATITUDE = "location-latitude";
    protected static final String TRIGGER_EVENTS_STORE_ACCURACY = "location-accuracy";
    protected static final String TRIGGER_EVENTS_STORE_PROVIDER = "location-provider";
    protected static final String TRIGGER_EVENTS_STORE_SPEED = "location-speed";
    protected static final String TRIGGER_EVENTS_STORE_TIME = "location-time";
    protected static final String TRIGGER_EVENTS_STORE_NOTIFICATION_SENT = "notification";
    protected static final String TRIGGER_EVENTS_STORE_FENCE_NAME = "name";
    protected static final String TRIGGER_EVENTS_STORE_FENCE_ALIAS = "alias";
    protected static final String TRIGGER_EVENTS_STORE_FROM_SURVEY_ID = "survey_id";
    
    /**
     * These names come from overridable protected methods, so a subclass can store to a different
     * file, temp file or event array key without touching the logic.
     */
    protected String getTriggerEventsStoreFileName() {
        return "triggerevents.json";
    }

    protected String getTriggerEventsStoreFileNameTmp() {
        return "triggerevents.tmp";
    }
    
    protected String getTriggerEventsObjectName() {
        return "trigger_events";
    }
    
    
	/**
	 * Millisecond timestamps. saveLocationListCheckingModified compares modified with saved to
	 * decide whether a file write is due.
	 */
	private static final String TRIGGER_EVENTS_STORE_MODIFIED = "modified";
	private static final String TRIGGER_EVENTS_STORE_SAVED = "saved";
	/**
	 * Top-level keys of the bookkeeping object. The current batch id is an int. The batches object
	 * maps a batch id string to that batch's metadata. stored_amount is a running count of events
	 * added.
	 */
	private static final String TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID = "current_batch_id";
	private static final String TRIGGER_EVENTS_STORE_BATCHES = "batches";
	private static final String TRIGGER_EVENTS_STORE_STORED_AMOUNT = "stored_amount";
	/**
	 * Set when a batch is sent. A missing value reads as 0 through optLong, which marks the batch
	 * as not yet delivered.
	 */
	private static final String TRIGGER_EVENTS_STORE_DELIVERY_TIMESTAMP = "delivery_timestamp";
	private static final String TRIGGER_EVENTS_STORE_BATCH_CREATE_TIMESTAMP = "create_timestamp";
	private static final String TRIGGER_EVENTS_STORE_BATCH_ID = "batch_id";	
	private static final String TRIGGER_EVENTS_STORE_LAST_ADD_TIME = "last_location_add_timestamp";
    
	public static final String TRIGGER_EVENTS_STORE_BATCH_TYPE = "trigger_events";
	/**
	 * Type tag given to the BinaryPacket that carries a batch.
	 */
	private static final String TRIGGER_EVENTS_STORE_BATCH_BINARY_TYPE = "locationservice-locations-batch";

	/**
	 * A batch receives new events until the database holds this many rows for it. Further events
	 * then go into a new batch.
	 */
	private static final int MAX_BATCH_SIZE = 1000;
	/**
	 * Static lock that guards triggerEventsList and file writes. It is shared by the timer thread
	 * and by all callers.
	 */
	private static final Object OBJECT_LOCK = new Object();

	private JSONObject triggerEventsList;
	private Timer sendTimer;
	/**
	 * When stored_amount is above this value at the time of an add, the oldest batch other than
	 * the current one is dropped first.
	 */
	private int storedLocationsLimit = 20000;
	
	private TriggerEventsDataSource dataSource;

	
	protected TriggerEventsStore() {
		try {
			loadLocationList();
			// The list is still null when the file is missing or could not be read or parsed,
			// since loadLocationList then sets nothing.
			if(getTriggerEventsList() == null){
				//Create an empty schema
				JSONObject jo = new JSONObject();
				jo.put(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID, 0);
				jo.put(TRIGGER_EVENTS_STORE_BATCHES, new JSONObject());
				jo.put(TRIGGER_EVENTS_STORE_STORED_AMOUNT, 0);

				//Make a new batch
		        jo.getJSONObject(TRIGGER_EVENTS_STORE_BATCHES).put(Integer.toString(0), createNewBatch(0));
		        
		        setTriggerEventsList(jo);

				saveLocationList();
			} else {
				checkLocationList();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//Setup the database connection
		dataSource = new TriggerEventsDataSource(Re4ctorApplication.currentApp.getApplicationContext());
		// The database must be open before any add or send, because the batch counts and event
		// rows are read from it.
		dataSource.open();
		
		ClientLog.details(TAG, "Amount of trigger events in the database: " + dataSource.getTrackedLocationsCount());
		
		//Create a timer that tries to send queued trigger event batches every minute.
		sendTimer = new Timer();
		// The Timer runs tasks on its own background thread. The first run comes after 5000 ms and
		// later runs every 60000 ms. sendBatches takes OBJECT_LOCK, so these runs are serialized
		// with adds.
		sendTimer.schedule(new TimerTask() {		
			@Override
			public void run() {
				Log.d(TAG, "Trying to send batches that remain in the store.");
				sendBatches();				
			}
		}, 5000, 60*1000);
	}

    /**
     * Method to get the instance of the static holder
     * @return this instance
     */
    public static TriggerEventsStore getInstance() {
        // The holder class is initialised by the JVM only on first access, so the constructor runs
        // once, on the first call, with no explicit locking.
        return TriggerEventsStoreHolder.INSTANCE;
    }
    
    protected void createTriggerEvent(String triggerEventJson, int batchId){
    	// The batch id is stored with each row. Later, per-batch counts, reads and deletes use its
    	// string form.
    	dataSource.createTriggerEventJsonWithDictionary(triggerEventJson, batchId);
    }
    
	protected JSONObject getTriggerEventsList() {
		return triggerEventsList;
	}
	
	protected void setTriggerEventsList(JSONObject triggerEventsList) {
		this.triggerEventsList = triggerEventsList;
	}

	/**
	 * Deletes the trigger events store file.
	 */
	public void deleteStoreFile(){
		// This clears the file, every database row and the bookkeeping object, then rebuilds the
		// base schema with batch 0. Batch ids therefore restart from 0.
		synchronized(OBJECT_LOCK){
			LumiCompassLibPlugin.removeData(getTriggerEventsStoreFileName());
			//Also delete all the events that are in the database (that is the actual store)
			dataSource.deleteAllTrackedLocations();
			//Reset the overhead in the file as well
			setTriggerEventsList(new JSONObject());

			try {
				//The file has to have base level schema
				getTriggerEventsList().put(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID,0);
				getTriggerEventsList().put(TRIGGER_EVENTS_STORE_BATCHES, new JSONObject());
		        getTriggerEventsList().put(TRIGGER_EVENTS_STORE_STORED_AMOUNT, 0);
		        
		        //Create new batch so that there is a valid one
		        JSONObject newBatch = createNewBatch(0);
		        getTriggerEventsList().getJSONObject(TRIGGER_EVENTS_STORE_BATCHES).put(Integer.toString(0), newBatch);	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// saveLocationList takes OBJECT_LOCK itself, so it is called after this block releases the
		// lock.
		saveLocationList();
	}
	
	public void removeBatch(int batchId){
		synchronized(OBJECT_LOCK){
			try {
				JSONObject batches = getTriggerEventsList().getJSONObject(TRIGGER_EVENTS_STORE_BATCHES);
				
				// When the current batch is being removed, the next id is created first, so the
				// current id always names an existing batch. For example, with current batch 4,
				// removeBatch(4) creates "5", makes 5 current, then removes "4" and its rows.
				if(batchId == getTriggerEventsList().getInt(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID)){
					int newBatchId = batchId+1;
					JSONObject newBatch = createNewBatch(newBatchId);
					batches.put(Integer.toString(newBatchId), newBatch);
					getTriggerEventsList().put(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID, newBatchId);
				}
				
				String batchKey = Integer.toString(batchId);
				batches.remove(batchKey);
				
				int storedAmount = getTriggerEventsList().getInt(TRIGGER_EVENTS_STORE_STORED_AMOUNT);
				int batchSize = dataSource.deleteAllTrackedLocations(batchKey);
				
				// stored_amount is reduced by the number of rows the database reports as deleted
				// for this batch.
				getTriggerEventsList().put(TRIGGER_EVENTS_STORE_STORED_AMOUNT,storedAmount - batchSize);
				
				Log.d(TAG, "Batch with id: "+batchId+" removed.");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		saveLocationList();
	}

	/**
	 * Fills in missing top-level keys of a loaded object. A missing or zero id or amount is
	 * written as 0, and a missing batches map becomes an empty object. The result is then saved
	 * straight away.
	 */
	private void checkLocationList() {
		try {
			//Check that location list contains the required objects
			if(getTriggerEventsList().optInt(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID) == 0){
				getTriggerEventsList().put(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID, 0);
			}
			if(getTriggerEventsList().optJSONObject(TRIGGER_EVENTS_STORE_BATCHES) == null){
				getTriggerEventsList().put(TRIGGER_EVENTS_STORE_BATCHES, new JSONObject());
			}
	        if(getTriggerEventsList().optInt(TRIGGER_EVENTS_STORE_STORED_AMOUNT) == 0){
				getTriggerEventsList().put(TRIGGER_EVENTS_STORE_STORED_AMOUNT, 0);
	        }
	        
	        saveLocationList();	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private File getLocationStoreFile() {
        // createLCFolder is called on every lookup, and the store file is placed inside the folder
        // it returns.
        File backendDir = LumiCompassLibPlugin.createLCFolder();
        return new File(backendDir, getTriggerEventsStoreFileName());
    }

    private File getLocationStoreTempFile() {
    	File backendTempDir = LumiCompassLibPlugin.createLCFolder();
        return new File(backendTempDir, getTriggerEventsStoreFileNameTmp());
    }
    
    /**
     * Every call stamps modified, but the file is written only when more than 5000 ms have passed
     * since the last save. For example, with saved at 10000, an add at 14000 gives 4000 and no
     * write, while an add at 15001 gives 5001 and a write.
     */
    private void saveLocationListCheckingModified(){
        try {
        	synchronized(OBJECT_LOCK){
        		getTriggerEventsList().put(TRIGGER_EVENTS_STORE_MODIFIED, System.currentTimeMillis());
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(getTriggerEventsList().optLong(TRIGGER_EVENTS_STORE_MODIFIED) - getTriggerEventsList().optLong(TRIGGER_EVENTS_STORE_SAVED) > 5000){
		    saveLocationList();
		}
    }
    
    /**
     * Saves the event storage file using a temporary file so that even if the app
     * crashes, the event store file should not be corrupted.
     */
    public void saveLocationList()
    {
    	// All public saves go through the temp-file path below.
    	saveTriggerEventsFileUsingTempFile();
    }

    public void saveTriggerEventsFileUsingTempFile() {
        synchronized (OBJECT_LOCK) {
            DataOutputStream fileStream = null;
            
            try {
                File tempFile = getLocationStoreTempFile();
                File file = getLocationStoreFile();

                // saved is stamped before serialising, so the written file carries its own save
                // time for the throttle check.
                getTriggerEventsList().put(TRIGGER_EVENTS_STORE_SAVED, System.currentTimeMillis());
                fileStream = new DataOutputStream(new FileOutputStream(tempFile));
                fileStream.write(getTriggerEventsList().toString().getBytes("UTF-8"));

                // An empty temp file is not renamed, so a failed write leaves the existing store
                // file in place.
                if(tempFile.length() > 0) {
                    if (!tempFile.renameTo(file)) {
                        Log.e(TAG, "Could not rename temp file.");
                    }
                } else {
                    Log.e(TAG, "Temp file length is 0. Not saving file.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if(fileStream != null) {
                    try {
                        fileStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Reads the whole store file into a buffer sized by its length, then parses it as UTF-8 JSON
     * into triggerEventsList.
     */
    private synchronized void loadLocationList()
    {
		File file = getLocationStoreFile();        
		// For a missing file, length() is 0 and exists() is false, so nothing is read and the list
		// stays as it was.
		int buff_size = (int) file.length();
        byte[] buff = new byte[buff_size];
        ClientLog.details(TAG, "Store size: "+file.length()+" bytes.");

        InputStream in = null;        
        int numRead = 0;
        int pos = 0;
        
        try
        {	            
            synchronized (OBJECT_LOCK) {
                if (file.exists())
                {
                    in = new FileInputStream(file);

                    numRead = in.read(buff, 0, buff_size);
                    // read may return fewer bytes than asked, so the loop keeps reading at the new
                    // offset until the buffer is full or the stream ends.
                    while (numRead != -1 && pos < buff_size)
                    {
                        pos += numRead;

                        numRead = in.read(buff, pos, buff_size - pos);
                    }

                    // A short read throws. The catch below only prints it, which leaves the list
                    // unset.
                    if (pos != file.length()) {
                        throw new Exception("Could not read file.");
                    }
                    
                    String str = new String(buff,"UTF-8");
                    setTriggerEventsList(new JSONObject(str));
                }
            }
            
            if(getTriggerEventsList() != null){
            	Log.d(TAG, "Trigger events list loaded " + getTriggerEventsList().toString());	
            }            
        } catch(Exception ex){        	
        	ex.printStackTrace();
        } finally {
            if( in != null ) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
    
    /**
     * Adds a trigger event to the trigger events store file
     * @param location A trigger event JSON object
     */
	public void addTriggerEvent(JSONObject location){
		// The limit check uses >, so with a limit of 20000 trimming happens only once the count
		// has reached 20001.
		try {
			synchronized(OBJECT_LOCK){
				int currentBatchId = triggerEventsList.getInt(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID);
				JSONObject batches = triggerEventsList.getJSONObject(TRIGGER_EVENTS_STORE_BATCHES);
				JSONObject currentBatch = batches.getJSONObject(Integer.toString(currentBatchId));
				int loggedAmount = triggerEventsList.getInt(TRIGGER_EVENTS_STORE_STORED_AMOUNT);
				
				triggerEventsList.put(TRIGGER_EVENTS_STORE_LAST_ADD_TIME, System.currentTimeMillis());
				
				//Remove oldest batch to keep the limit of stored trigger events
				if(loggedAmount > storedLocationsLimit){
					// removeOldestBatch does not change stored_amount; the count is adjusted here
					// by the rows it reports deleted.
					int oldestBatchAmount = removeOldestBatch(batches);
				    loggedAmount = loggedAmount - oldestBatchAmount;
    		        triggerEventsList.put(TRIGGER_EVENTS_STORE_STORED_AMOUNT, loggedAmount - oldestBatchAmount);
				}

				addLocationJsonToBatch(location, currentBatchId, batches, currentBatch, loggedAmount);
			}
			// This runs outside the lock and writes the file at most about once per 5000 ms of
			// adds.
			saveLocationListCheckingModified();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Must be called under OBJECT_LOCK with batches and currentBatch taken from triggerEventsList.
	 * stored_amount is incremented before the batch is chosen.
	 */
	private void addLocationJsonToBatch(JSONObject location, int currentBatchId, JSONObject batches, JSONObject currentBatch, int loggedAmount) throws JSONException{
		getTriggerEventsList().put(TRIGGER_EVENTS_STORE_STORED_AMOUNT, loggedAmount+1);
		
		//Add a trigger event to the old batch if it is not full and isn't already sent
		if(dataSource.getTrackedLocationsCount(Integer.toString(currentBatchId)) < MAX_BATCH_SIZE && currentBatch.optLong(TRIGGER_EVENTS_STORE_DELIVERY_TIMESTAMP) == 0){
			createTriggerEvent(location.toString(), currentBatchId);			
		} else {
			//Add a trigger event to a new batch
			int newBatchId = currentBatchId+1;
			JSONObject newBatch = createNewBatch(newBatchId);
			
			createTriggerEvent(location.toString(), newBatchId);
			
			batches.put(Integer.toString(newBatchId), newBatch);
			getTriggerEventsList().put(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID, newBatchId);
		}
	}

	/**
	 * Removes the oldest batch from the trigger events store
	 * @param batches
	 * @return The amount of locations that were removed
	 */	
	public int removeOldestBatch(JSONObject batches){
		try {
			long createTimestamp = Long.MAX_VALUE;
			String oldestBatchKey = null;
			String currentKey = Integer.toString(triggerEventsList.getInt(TRIGGER_EVENTS_STORE_CURRENT_BATCH_ID));
			
			Iterator<?> keys = batches.keys();
			while(keys.hasNext()){
				String key = (String) keys.next();
				// The batch with the smallest create timestamp is the oldest. Keys are not
				// compared, so id order does not matter here. The current batch is never
				// removed, since later additions look it up.
				if(!key.equals(currentKey) && batches.getJSONObject(key).getLong(TRIGGER_EVENTS_STORE_BATCH_CREATE_TIMESTAMP) < createTimestamp){
					oldestBatchKey = key;
					createTimestamp = batches.getJSONObject(key).getLong(TRIGGER_EVENTS_STORE_BATCH_CREATE_TIMESTAMP);
				}
			}
			
			if(oldestBatchKey != null){
				batches.remove(oldestBatchKey);
				
				return dataSource.deleteAllTrackedLocations(oldestBatchKey);
			}
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return 0;
	}
    
	/**
	 * Tries to send all trigger events that haven't been sent to the server
	 */
	public void sendUnsentTriggerEventBatches(){
		try {
			synchronized(OBJECT_LOCK){
				JSONObject batches = triggerEventsList.getJSONObject(TRIGGER_EVENTS_STORE_BATCHES);
				Log.d(TAG, "sendUnsentTriggerEventBatches");

				Iterator<?> keys = batches.keys();
				String key = null;
				
				while (keys.hasNext()) {
					key = (String) keys.next();
					Log.d(TAG, "Batch with id: "+key);
					
					JSONObject batch = batches.getJSONObject(key);
					
					if(batch.optLong(TRIGGER_EVENTS_STORE_DELIVERY_TIMESTAMP) == 0 && dataSource.getTrackedLocationsCount(key) > 0){
						sendLocationBatch(key, batch);
					}
				}
			}
			
			saveLocationList();
		} catch (JSONException e) {			
			e.printStackTrace();
		}
	}
	
	private void addTriggerEventsToBatchFromDB(String queryTriggerEventKey, JSONObject batch){
		// The batch's event array is filled from the database just before sending. If insertion
		// fails, the warning is logged and the batch goes out without the new array.
		JSONArray trackedLocations = dataSource.getAllTrackedLocations(queryTriggerEventKey);
		try {
			batch.put(getTriggerEventsObjectName(), trackedLocations);
		} catch (JSONException e) {
			Log.w(TAG, "Could not insert trigger events to batch.");
			e.printStackTrace();
		}
	}

	private JSONObject createNewBatch(int id) {
        // The empty array is a placeholder under the event array key. The create timestamp is what
        // removeOldestBatch uses to find the oldest batch.
        JSONObject newBatch = new JSONObject();
        try {
	        newBatch.put(getTriggerEventsObjectName(), new JSONArray());
	        newBatch.put(TRIGGER_EVENTS_STORE_BATCH_CREATE_TIMESTAMP, System.currentTimeMillis());
	        newBatch.put(TRIGGER_EVENTS_STORE_BATCH_ID, id);
        } catch (JSONException e) {
	        e.printStackTrace();
        }
        return newBatch;
    }
	
	private void sendLocationBatch(String batchId, JSONObject batch) {
        // Without a connected controller nothing changes. The batch stays unsent and the timer
        // tries again a minute later.
        if(Re4ctorApplication.currentApp.getController() != null && Re4ctorApplication.currentApp.getController().isConnected()){
        	addTriggerEventsToBatchFromDB(batchId, batch);
        	
            BinaryPacket packet = new BinaryPacket(TRIGGER_EVENTS_STORE_BATCH_BINARY_TYPE, batch.toString().getBytes());
            Re4ctorApplication.currentApp.getController().sendPacket(packet);
            try {
                // The delivery timestamp blocks further adds to this batch. Emptying the array
                // keeps the saved bookkeeping small, while the rows stay in the database until the
                // batch is removed.
                batch.put(TRIGGER_EVENTS_STORE_DELIVERY_TIMESTAMP, System.currentTimeMillis());
                batch.put(getTriggerEventsObjectName(), new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            Log.d(TAG, "Trigger events batch sent.");
            
        }
        else{
        	Log.d(TAG, "Not connected. Could not send trigger events batch.");
        }
    }
	
	/**
	 * Run by the timer every minute. Besides unsent batches, it resends any batch whose delivery
	 * was more than 60000 ms ago and whose rows are still in the database.
	 */
	protected void sendBatches(){
		try {
			synchronized(OBJECT_LOCK){
				JSONObject batches = triggerEventsList.getJSONObject(TRIGGER_EVENTS_STORE_BATCHES);
				Log.d(TAG, "sendBatches");
				
				Iterator<?> keys = batches.keys();
				String key = null;
				
				while (keys.hasNext()) {
					key = (String) keys.next();
					Log.d(TAG, "Batch with id: "+key);
					
					JSONObject batch = batches.getJSONObject(key);
					
					long deliveryTimestamp = batch.optLong(TRIGGER_EVENTS_STORE_DELIVERY_TIMESTAMP);
					// For an unsent batch, deliveryTimestamp is 0, so elapsed is the full current
					// time. The first clause below already selects that batch anyway.
					long timeElapsed = System.currentTimeMillis() - deliveryTimestamp;
					
					// For example, a batch delivered at 100000 and checked at 161000 has an
					// elapsed time of 61000, which is over 60000. It is therefore sent again and
					// restamped.
					if((batch.optLong(TRIGGER_EVENTS_STORE_DELIVERY_TIMESTAMP) == 0 || timeElapsed > 60*1000) && dataSource.getTrackedLocationsCount(key) > 0){
						sendLocationBatch(key, batch);
					}
					else{
						Log.d(TAG, "Not sending batch with id: "+key);
					}
				}	
			}
			saveLocationList();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holder class for Singleton design pattern
	 */
	private static class TriggerEventsStoreHolder {

        /**
         * Singleton instance creation that can have constructor of any privacy and does not have to be public
         */
        public final static TriggerEventsStore INSTANCE = new TriggerEventsStore();
    }
}
