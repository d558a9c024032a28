package com.dorvovik;

import java.util.TimerTask;

/**
 * A named timeout started by a section's starttimeout macro: once its time has passed it leaves
 * the controller's list of active timeouts and invokes its target in the section, on the UI
 * thread. Starting another timeout under the same name cancels this one.
 */
public class GeneralTimeout extends TimerTask {
	protected final String target;
	protected final long time;
	protected final String name;
	protected final ReactorSection section;

	public GeneralTimeout(String target, long time, String name, ReactorSection section) {
		this.target = target;
		this.time = time;
		this.name = name;
		this.section = section;
	}

	public void run() {
		final ReactorController controller = section.getReactorController();
		if (controller.getTimeoutTimer(name) == this) {
			controller.clearTimeoutTimer(name);
		}
		Console.println("Timeout " + name + " invoking " + target);
		controller.runOnUiThread(new Runnable() {
			public void run() {
				section.invokeTarget(target);
			}
		});
	}
}
