/*
 * Fires an event packet on the controller when the timer delay ends, passing the call from the
 * Timer thread to the root activity's UI thread so that trigEvent runs there.
 */
package com.dorvovik;

import com.dorvovik.net.EventPacket;

import java.util.TimerTask;

public class EventTask extends TimerTask {
  private ReactorController reactorController;
  private EventPacket eventPacket;

  public EventTask(ReactorController reactorController, EventPacket eventPacket) {
    this.reactorController = reactorController;
    this.eventPacket = eventPacket;
  }

  public void run() {
    reactorController.getRootActivity().runOnUiThread(new Runnable() {
      public void run() {
          try {
            reactorController.trigEvent(eventPacket);
          } catch (Throwable e) {
            // Errors are caught inside the posted Runnable because they happen on the UI thread,
            // not in this task's run.
            Console.println("Could not trig event",e);
          }
         }
    });
  }

}
