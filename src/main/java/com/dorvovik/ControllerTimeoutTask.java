/*
 * Runs one delayed controller action from a java.util.Timer, chosen by taskType. A ping-loading
 * timeout passes this task, its section and the expected ping string to updateSectionLoading. A
 * revalidate task acts on the UserInterface held in taskObject. Every other type goes back to
 * performTimerTask.
 */
package com.dorvovik;

import com.dorvovik.ui.UserInterface;

import java.util.TimerTask;

public class ControllerTimeoutTask extends TimerTask implements Runnable {
  public static final int TASK_PING_LOADING_TIMEOUT = 0;
  public static final int TASK_PING_CHECK = 1;
  public static final int TASK_DISCONNECT = 2;
  public static final int TASK_PLAY_AUDIO = 3;
  public static final int TASK_REVALIDATE = 4;
  public static final int TASK_BACKLIGHT_UPDATE = 5;
  private ReactorController reactorController;
  int taskType;
  public Object taskObject;
  private ReactorSection reactorSection = null;
  /**
   * Counts how many times a ping-loading timeout has fired for this task instance.
   */
  public int runCount = 0;

  public ControllerTimeoutTask(ReactorController reactorController,int taskType) {
    this.reactorController = reactorController;
    this.taskType = taskType;
  }
  
  public ControllerTimeoutTask(ReactorController reactorController,int taskType,Object taskObject) {
    this.reactorController = reactorController;
    this.taskType = taskType;
    this.taskObject = taskObject;
  }
  
  public ControllerTimeoutTask(ReactorController reactorController,ReactorSection section,String expectedPing) {
    this.reactorController = reactorController;
    this.reactorSection = section;
    taskObject = expectedPing;
    taskType = TASK_PING_LOADING_TIMEOUT;
  }

  public void run() {
    try {
      switch (taskType) {
        case TASK_PING_LOADING_TIMEOUT:
          runCount++;
          reactorController.updateSectionLoading(this, reactorSection, (String)taskObject);
          break;
        case TASK_REVALIDATE:
          // Any other object in taskObject makes a revalidate task do nothing.
          if ( taskObject instanceof UserInterface )
            ((UserInterface)taskObject).uiAction(4);
          break;
        default:
          reactorController.performTimerTask(this);
          break;
      }
    } catch (Throwable e) {
      Console.println("Could not perform task "+taskType,e);
    }
  }

}
