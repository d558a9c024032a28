package com.dorvovik;

import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This class is used to perform a HTTP request.  Target will be invoked
 * in case of a fail or success. It is possible to get a custom success target
 * from the response. HTTP request is performed in a thread.
 */

public class ReactorHTTPRequest
{
	private Re4ctorViewController	sourceViewController;
	private String								requestURL;
	private String								submitData;
	private String								successTarget;
	private String								failTarget;

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public String getSubmitData() {
		return submitData;
	}

	public void setSubmitData(String submitData) {
		this.submitData = submitData;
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

	public Re4ctorViewController getSourceViewController() {
		return sourceViewController;
	}

	public void setSourceViewController(Re4ctorViewController sourceViewController) {
		this.sourceViewController = sourceViewController;
	}

	/**
	 * Creates a new HTTP request
	 *
	 * @param requestURL The URL the request is sent to
	 */
	public ReactorHTTPRequest(String requestURL)
	{
		this.requestURL = requestURL;
	}

	/**
	 * Start the request in a separate thread.
	 *
	 */
	public void startRequest()
	{
		// Every call starts a new thread. Targets are posted back to the UI thread through the
		// root activity.
		new Thread() {
			@Override
			public void run()
			{
				try {
					doRequest();
				} catch (Exception e) {
					Console.println("Could not perform HTTP reqeust", e);
					// Any exception, including a bad URL, an I/O error or invalid JSON, leads to
					// the fail target.
					invokeTarget(failTarget);
				}
			}

			public void invokeTarget(final String target) {
				// A null target is skipped silently, so an unset success or fail target means
				// nothing runs.
				if(target == null)
					return;

				// This requires sourceViewController to have been set before startRequest.
				// Otherwise this line throws inside the worker thread.
				ReactorController reactorController = sourceViewController.getSection().getReactorController();
				reactorController.getRootActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							sourceViewController.invokeTarget(target);

						} catch (Exception e) {
							Console.println("Could not invoke target", e);
						}
					}
				});
			}

			public void doRequest() throws Exception {
				// Submit message
				//
				Console.println("Performing request " + requestURL + " with data: " + submitData);
				HttpURLConnection connection = (HttpURLConnection)(new URL(requestURL)).openConnection();
				try {
					connection.setDoOutput(true);
					// Chunked streaming sends the body without buffering it to compute
					// Content-Length. A value of 0 selects the default chunk size.
					connection.setChunkedStreamingMode(0); // use the default chunk size
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

					// Write content
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
					out.write(submitData);
					out.flush();

					// Only an exact 200 counts as success. Other 2xx codes and redirects that are
					// not followed go to the fail target.
					if(connection.getResponseCode() != 200) {
						invokeTarget(failTarget);
						return;
					}

					// If response type is JSON and contains a target, it is executed.
					String contentType = connection.getHeaderField("Content-Type");
					if(contentType != null && contentType.startsWith("application/json")) {
						StringBuffer buff = new StringBuffer();
						byte[] buffer = new byte[5000];
						int bytesRead;
						InputStream inputStream = connection.getInputStream();
						while((bytesRead = inputStream.read(buffer)) != -1) {
							// Each read is decoded as UTF-8 on its own, so a multi-byte character
							// split across two reads is decoded incorrectly.
							buff.append(new String(buffer, 0, bytesRead, "UTF-8"));
						}
						String msg = buff.toString();
						Console.println("msg: " + msg);
						JSONObject json = new JSONObject(msg);
						// If the JSON carries a "target", it replaces the success target. Missing
						// or null values fall through to successTarget.
						String jsonTarget = json.optString("target", null);
						if(jsonTarget != null) {
							invokeTarget(jsonTarget);
							return;
						}
					}

					invokeTarget(successTarget);

				} finally {
					// The connection is disconnected on every path, including early returns and
					// exceptions.
					connection.disconnect();
				}

			}

		}.start();
	}
}
