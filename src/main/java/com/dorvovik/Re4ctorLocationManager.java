/*
 * Feeds device location from the Android "fused" provider into script-driven requests.
 * getGPSLocation queues a request with an optional timeout and accuracy threshold. requestUpdates
 * checks permissions, seeds the state with a recent cached fix, and registers a listener on the
 * main looper. Each fix that beats the current best is saved as a single "gpslocation" form
 * through FormFileStore. The fix is then matched against pending requests, whose success targets
 * run when they match; a timer runs the fail target instead. A cached fix is stored but never
 * completes a request.
 */
package com.dorvovik;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.location.LocationRequestCompat;

import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

public class Re4ctorLocationManager {
	private static final String TAG = "Re4ctorLocationManager";

	private static final long MINUTE = 60 * 1000;

	private static final String FUSED_PROVIDER = "fused";
        
    private static final long UPDATE_INTERVAL = MINUTE;

	/**
	 * Lets onRequestPermissionsResult recognise the answer to requestLocationPermissions.
	 */
	private static final int PERMISSION_LOCATION_REQUEST_CODE = 789;

	private final ReactorController reactorController;
	private final LocationManager locationManager;
	private final ReactorLocationListener reactorLocationListener;
	/**
	 * Synchronized because requests are added by script calls, removed by the timer thread on
	 * timeout, and removed after fixes delivered on the main looper.
	 */
	private final List<ReactorLocationRequest> reactorLocationRequests;

	/**
	 * Best fix accepted so far; null until the first fix and again after removeUpdates, so the
	 * next fix is then taken without comparison.
	 */
	private Location previousLocation;
	/**
	 * True when previousLocation came from getLastKnownLocation rather than the listener;
	 * checkLocationRequests refuses to complete requests with such a fix.
	 */
	private boolean previousLocationFromCache;

	public Re4ctorLocationManager(ReactorController reactorController) {
		this.reactorController = reactorController;
		locationManager = (LocationManager) Re4ctorApplication.currentApp.getSystemService(Context.LOCATION_SERVICE);
		reactorLocationListener = new ReactorLocationListener();
		reactorLocationRequests = Collections.synchronizedList(new ArrayList<ReactorLocationRequest>());
	}

	/**
	 * Either fine or coarse permission is enough; returns false while no application or context is
	 * available.
	 */
	public static boolean hasLocationPermissions() {
		if(Re4ctorApplication.currentApp == null) {
			return false;
		}

		Context applicationContext = Re4ctorApplication.currentApp.getApplicationContext();
		if(applicationContext == null) {
			return false;
		}

		int accessFineLocationPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
		int accessCoarseLocationPermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_COARSE_LOCATION);
		return accessFineLocationPermission == PackageManager.PERMISSION_GRANTED
				|| accessCoarseLocationPermission == PackageManager.PERMISSION_GRANTED;
	}

	private void requestLocationPermissions() {
		String[] permissions = new String[2];
		permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
		permissions[1] = Manifest.permission.ACCESS_COARSE_LOCATION;

		ActivityCompat.requestPermissions(reactorController.rootActivity, permissions, PERMISSION_LOCATION_REQUEST_CODE);
	}

	/**
	 * Results for other request codes are ignored. Updates start only if both results came back
	 * and at least one was granted; otherwise removeUpdates drops pending requests and the best
	 * fix.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_LOCATION_REQUEST_CODE: {
				if(grantResults.length == 2
						&& (grantResults[0] == PackageManager.PERMISSION_GRANTED
						|| grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
					requestUpdates();
				} else {
					removeUpdates();
				}
				break;
			}
		}

	}

	/**
	 * Parameter fields: 0 is the timeout in seconds (default -1, meaning no timer), 1 the fail
	 * target, 2 the success target, 4 the accuracy threshold (default Integer.MAX_VALUE, meaning
	 * any accuracy). Checking right away lets a current non-cached fix complete the new request
	 * immediately.
	 */
	public void getGPSLocation(String parameter, ReactorSection section, boolean offline) {
		final int timeout = Script.getIntParameter(parameter, 0, -1);
		final String failTarget = Script.getParameter(parameter, 1);
		final String successTarget = Script.getParameter(parameter, 2);
		final int minAccuracy = Script.getIntParameter(parameter, 4, Integer.MAX_VALUE);

		ReactorLocationRequest reactorLocationRequest = new ReactorLocationRequest(successTarget, failTarget, section, timeout, offline, minAccuracy);
		reactorLocationRequests.add(reactorLocationRequest);

		checkLocationRequests();
	}

	/**
	 * Loads every stored form and deletes those whose answerId is "gpslocation", so at most one
	 * location form remains after storeLocation saves a new one.
	 */
	public static void deleteGPSLocation() {
		File[] formFiles = FormFileStore.listFormFiles();
		if(formFiles != null) {
			for (File formFile : formFiles) {
				AnswerPacket packet = FormFileStore.loadForm(formFile);
				if(packet != null && packet.answerId.equals("gpslocation")) {
					FormFileStore.deleteForm(formFile);
				}
			}
		}
	}

	/**
	 * Without permission this only asks for it and returns; registration then happens from
	 * onRequestPermissionsResult. A last known fix at most 15 minutes old, measured on the
	 * elapsed-realtime clock, is fed in as cached: 10 minutes old is used, 20 is skipped. No
	 * listener is registered when the device has no fused provider.
	 */
	public void requestUpdates() {
		if (!hasLocationPermissions()) {
			requestLocationPermissions();
			return;
		}

		Location bestLocation = getLastKnownLocation();
		if(bestLocation != null){

			long locationElapsedTime = LocationCompat.getElapsedRealtimeMillis(bestLocation);
			long cacheMaxAge = 15 * MINUTE;
			if (SystemClock.elapsedRealtime() - locationElapsedTime <= cacheMaxAge) {
				hasNewLocation(bestLocation, true);
			}
		}

		if (LocationManagerCompat.hasProvider(locationManager, FUSED_PROVIDER)) {
			LocationRequestCompat locationRequestCompat = new LocationRequestCompat.Builder(UPDATE_INTERVAL)
					.setQuality(LocationRequestCompat.QUALITY_HIGH_ACCURACY)
					.build();
			LocationManagerCompat.requestLocationUpdates(
					locationManager,
					FUSED_PROVIDER,
					locationRequestCompat,
					reactorLocationListener,
					Looper.getMainLooper());
		}
	}

	/**
	 * Also triggers a permission request when permissions are missing; returns null in that case
	 * or when there is no fused provider.
	 */
	public synchronized Location getLastKnownLocation() {
		if (!hasLocationPermissions()) {
			requestLocationPermissions();
			return null;
		}

		if (LocationManagerCompat.hasProvider(locationManager, FUSED_PROVIDER)) {
			return locationManager.getLastKnownLocation(FUSED_PROVIDER);
		} else {
			return null;
		}
	}

	/**
	 * Clears pending requests without invoking their targets and forgets the best fix.
	 */
	public void removeUpdates() {
		locationManager.removeUpdates(reactorLocationListener);
		reactorLocationRequests.clear();
		previousLocation = null;
	}

	/**
	 * A fix that is not better than the current one is dropped entirely: it is neither stored nor
	 * checked against requests.
	 */
	private void hasNewLocation(Location location, boolean cached) {
		if (!isLocationBetterThan(previousLocation, location)) {
			return;
		}
		previousLocation = location;
		previousLocationFromCache = cached;
		storeLocation(location);

		checkLocationRequests();
	}

	/**
	 * Matches are collected under the list lock and finished afterwards, because finishRequest
	 * removes itself from the same list and invokes targets. Accuracy must be strictly below the
	 * threshold: with a threshold of 50, a 30 m fix completes the request and a 50 m fix does not.
	 */
	private void checkLocationRequests() {
		Location location = previousLocation;
		if(location == null || previousLocationFromCache) {
			return;
		}

		List<ReactorLocationRequest> orgLocationRequests = new ArrayList<>();
		synchronized (reactorLocationRequests) {
			for (ReactorLocationRequest reactorLocationRequest : reactorLocationRequests) {
				if(reactorLocationRequest.getMinAccuracy() == Integer.MAX_VALUE
						|| (location.getAccuracy() < reactorLocationRequest.getMinAccuracy())) {
					orgLocationRequests.add(reactorLocationRequest);
				}
			}
		}
		for (ReactorLocationRequest orgLocationRequest : orgLocationRequests) {
			orgLocationRequest.finishRequest();
		}
	}

	/**
	 * Determines whether one Location reading is better than the current Location fix.
	 *
	 * @param currentLocation  The current Location fix, to which you want to compare the new one
	 * @param newLocation The new Location that you want to evaluate
	 */
	private boolean isLocationBetterThan(Location currentLocation, Location newLocation) {
		// Time is compared on the elapsed-realtime clock. A fix more than two minutes newer always
		// wins and one more than two minutes older always loses. Otherwise accuracy decides, the
		// difference being truncated to int. Example: a fix one minute newer at 150 m against 20 m
		// gives delta 130; it is less accurate but not by more than 200, so it wins only if it
		// comes from the same provider.
		if (currentLocation == null) {
			return true; // A new location is always better than no location
		}
		Log.d(TAG, "Current best location is from: " + new Date(currentLocation.getTime()));

		long timeDelta = LocationCompat.getElapsedRealtimeMillis(newLocation)
				- LocationCompat.getElapsedRealtimeMillis(currentLocation);

		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved.
		boolean isSignificantlyNewer = timeDelta > 2 * MINUTE;

		// If the new location is more than two minutes older, it must be worse.
		boolean isSignificantlyOlder = timeDelta < -2 * MINUTE;

		boolean isNewer = timeDelta > 0;

		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = newLocation.getProvider().equals(currentLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}


	/**
	 * Replaces any earlier location form. The form id comes from the current section, and the
	 * start time and save time share one wall-clock value.
	 */
	private void storeLocation(Location location) {
		deleteGPSLocation();

		String formId = reactorController.getCurrentSection().getId();
		long now = System.currentTimeMillis();
		String gpslocationText = textFromLocation(location);

		ReactorPacket[] parts = new ReactorPacket[2];
		parts[0] = new AnswerPacket(formId, "ClientStartTime", Long.toString(now));
		parts[1] = new AnswerPacket(formId, "gpslocationtext", gpslocationText);
		AnswerPacket documentAnswer = new AnswerPacket(formId, "gpslocation", parts);

		FormFileStore.saveForm(documentAnswer, now);
	}

	/**
	 * Builds semicolon-terminated key="value" pairs. VerticalAccuracy carries the int bit pattern
	 * of -1.0f, not a measured value, and LocationMethod is fixed at 1.
	 */
	private String textFromLocation(Location location) {
		String s = "";
			s += "Latitude=\"" + location.getLatitude() + "\";";
			s += "Longitude=\"" + location.getLongitude() + "\";";
			s += "Altitude=\"" + location.getAltitude() + "\";";
			s += "HorizontalAccuracy=\"" + location.getAccuracy() + "\";";
			s += "VerticalAccuracy=\"" + Float.floatToIntBits(-1.0F) + "\";";
			s += "LocationMethod=\"1\";";
			s += "LocationTimestamp=\"" + location.getTime() + "\";";
			s += "IsValid=\"true\";";
			s += "MotionCourse=\"" + location.getBearing() + "\";";
			s += "MotionSpeed=\"" + location.getSpeed() + "\";";
		return s;
	}

	/**
	 * Every delivered fix is passed on as non-cached, so it can complete requests.
	 */
	private class ReactorLocationListener implements LocationListenerCompat {
		@Override
		public void onLocationChanged(@NonNull Location location) {
			hasNewLocation(location, false);
		}
	}

	/**
	 * Doubles as its own timeout task: when the timer fires, run calls cancelRequest. Whichever of
	 * finishRequest or the timeout happens first calls cancel(), which keeps the other path from
	 * also running through the timer.
	 */
	private class ReactorLocationRequest extends TimerTask {

		private final String successTarget;
		private final String failTarget;
		private final ReactorSection reactorSection;
		private final boolean offline;
		private final int minAccuracy;

		public ReactorLocationRequest(String successTarget, String failTarget, ReactorSection reactorSection,
									  int timeout, boolean offline, int minAccuracy) {
			this.successTarget = successTarget;
			this.failTarget = failTarget;
			this.reactorSection = reactorSection;
			this.offline = offline;

			// Seconds become milliseconds (for example 30 becomes 30000). A negative timeout
			// schedules nothing, so the request waits until a matching fix arrives or
			// removeUpdates clears it; zero fires at once.
			long timeout_millis = timeout * 1000L;
			if(timeout_millis >= 0) {
				reactorController.getTimer().schedule(this, timeout_millis);
			}

			this.minAccuracy = minAccuracy;
		}

		/**
		 * Runs the success target on the caller's thread, which is the main looper when triggered
		 * by a listener fix.
		 */
		public void finishRequest() {
			cancel();
			reactorLocationRequests.remove(this);
			reactorSection.invokeTarget(successTarget);
		}

		/**
		 * Reached from run on the timer thread, so the fail target is invoked off the UI thread.
		 */
		public void cancelRequest() {
			cancel();
			reactorLocationRequests.remove(this);
			reactorSection.invokeTarget(failTarget);
		}

		public int getMinAccuracy() {
			return minAccuracy;
		}

		@Override
		public void run() {
			cancelRequest();
		}
	}
}
