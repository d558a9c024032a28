package com.dorvovik;

import com.dorvovik.net.PropertyPacket;
import com.dorvovik.net.ReactorPacket;
import com.dorvovik.net.ResourcePacket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ask for a resource over HTTP
 */
public class ReactorHTTPResourceRequest {
	/**
	 * The URL to contact for the request
	 */
	private String requestURL;
	
	/**
	 * Target to invoke when the request is successful
	 */
	private String successTarget;

	/**
	 * Target to invoke when the request is not successful
	 */
	private String failTarget;

	/**
	 * The ID (File name) for the desired resource
	 */
	private String resourceId;
	
	/**
	 * The section that parsed this request
	 */
	private ReactorSection sourceSection;
	
	public ReactorHTTPResourceRequest(String requestURL, String resourceId) {
		this.requestURL = requestURL;
		this.resourceId = resourceId;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getSuccessTarget() {
		return successTarget;
	}

	public void setSuccessTarget(String successTarget) {
		this.successTarget = successTarget;
	}

	public String getFailTarget() {
		return failTarget;
	}

	public void setFailTarget(String failTarget) {
		this.failTarget = failTarget;
	}

	public ReactorSection getSection() {
		return sourceSection;
	}

	public void setSection(ReactorSection sourceSection) {
		this.sourceSection = sourceSection;
	}
	
	public String getClientPropertiesJSONString() {
		JSONObject json = new JSONObject();
		ReactorPacket[] packets = Re4ctorApplication.currentApp.getClientInfoPacket().getNestedPackets();
		for (int i = 0; i < packets.length; i++) {
			if (packets[i] instanceof PropertyPacket) {
				PropertyPacket pp = (PropertyPacket)packets[i];
				try {
					// A property that JSONObject rejects is skipped, and the rest are still sent.
					json.put(pp.getPropertyName(), pp.getPropertyValue());
				} catch (JSONException jex) {}
			}
		}
		return json.toString();
	}
	
	private long getResourceLastModified() {
		// Assumes a section has been set; a null section throws, and startRequest reports that as
		// a failure.
		return getSection().getReactorController().getResource(resourceId, true, true).getLastModified();
	}
	
	private void resourceDownloaded(ResourcePacket resPacket) {
		getSection().getReactorController().resourceArrived(resPacket);		
	}
	
	public void startRequest() {
		(new Thread() {
			public void run() {
				try {
					doRequest();
				} catch (Exception ex) {
					Console.println("Could not perform HTTP resource reqeust", ex);
					invokeTarget(failTarget);
				}
			}
			
			public void invokeTarget(final String target) {
				// A null target means no action was set for that outcome.
				if (target == null) return;
				// Section targets are run on the UI thread because this method is called from the
				// download thread.
				getSection().getReactorController().getRootActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								getSection().invokeTarget(target);
							} catch (Exception ex) {
								Console.println("Could not invoke target", ex);
							}
						}
					});
			}
			
			public void doRequest() throws Exception {
				// HTTP dates must be English names in GMT, as in "Sun, 06 Nov 1994 08:49:37 GMT",
				// hence Locale.US and the fixed zone.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));				
				
				Console.println("Performing request " + requestURL + " for resource: " + resourceId);
				String requestURLString = requestURL;
				if (!requestURLString.endsWith("/")) requestURLString = requestURLString + "/";
				requestURLString += resourceId;
				
				URL requestURL = new URL(requestURLString);
				HttpURLConnection conn = (HttpURLConnection) requestURL.openConnection();
				
				try {
					// Send client properties
					String clientProperties = getClientPropertiesJSONString();
					conn.setRequestProperty("Reactor-Client-Properties", clientProperties);
	
					// Check last modified
					long lastModified = getResourceLastModified();
					// A zero or negative timestamp means nothing usable is cached, so the request
					// is unconditional and the server sends the full body.
					if (lastModified > 0) {
						conn.setRequestProperty("If-Modified-Since", sdf.format(lastModified));
					}
					
					// Perform the connection
					int responseCode = conn.getResponseCode();
					Console.println("Resource downloaded with response code " + responseCode);
					
					// A 304 sends a packet with no bytes but a fresh date, so the cached copy is
					// kept and only its timestamp moves on.
					if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
						Console.println("HTTP resource not modified");
						long lastModifiedDate = conn.getHeaderFieldDate("Last-Modified", -1);
						ResourcePacket resPacket = new ResourcePacket(resourceId, lastModifiedDate);
						resourceDownloaded(resPacket);
						invokeTarget(successTarget);
					} else if (responseCode != HttpURLConnection.HTTP_OK) {
						invokeTarget(failTarget);
					} else {
						// Download resource to buffer
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[50000];
						InputStream in = conn.getInputStream();
					 	while (true) {
					 		int bytesRead = in.read(buffer);
					 		if (bytesRead == -1) break;
							baos.write(buffer, 0, bytesRead);
					 	}
					 	
					 	// The resource
						byte[] resourceBytes = baos.toByteArray();
						// A 200 response with no body is treated as a failure, so an empty
						// resource never replaces the cached one.
						if (resourceBytes.length == 0) {
							Console.println("HTTP resource empty");
							invokeTarget(failTarget);
						} else {
							// A missing or unparsable Last-Modified header yields -1.
							long lastModifiedDate = conn.getHeaderFieldDate("Last-Modified", -1);
							ResourcePacket resPacket = new ResourcePacket(resourceId, resourceBytes, lastModifiedDate);
							// The packet is handed to the controller before the success target
							// runs, so the target sees the new resource.
							resourceDownloaded(resPacket);
							invokeTarget(successTarget);
						}
					}
				} finally {
					conn.disconnect();
				}
			}
			
		}).start();
	}	
}
