/*
 * Keeps the most recent log lines in a fixed-size ring buffer, shared through the static
 * currentConsole, and also echoes each line to the Android log. println also asks the running
 * controller, when there is one, to refresh its console view.
 */
package com.dorvovik;

import android.util.Log;

public class Console {
  public static final int DEFAULT_CONSOLE_HISTORY_LENGTH = 200;
  private String[] consoleHistory;
  /**
   * Slot the next line goes into; once the buffer has wrapped, it also holds the oldest line.
   */
  private int currentPos;
  public static Console currentConsole = new Console(DEFAULT_CONSOLE_HISTORY_LENGTH);

  public Console(int historyLength) {
    consoleHistory = new String[historyLength];
    clearHistory();
  }

  public synchronized void printLine(String line) {
    consoleHistory[currentPos] = line;
    currentPos++;
    if ( currentPos >= consoleHistory.length )
      currentPos = 0;
  }

  public String[] getHistory() {
    return consoleHistory;
  }
  
  public int getCurrentPos() {
    return currentPos;
  }

  public void clearHistory() {
    for(int i=0; i<consoleHistory.length; i++)
      consoleHistory[i] = null;
    currentPos = 0;
  }

  public String getAllText() {
    StringBuffer text = new StringBuffer();
    int pos = currentPos;
    // Reads every slot starting at currentPos, so the text runs from oldest to newest. Example
    // with length 3 after lines a, b, c, d: the slots hold d, b, c and currentPos is 1, giving b,
    // c, d. Empty slots before the first wrap are skipped.
    for(int i=0; i<consoleHistory.length; i++) {
      if ( pos >= consoleHistory.length )
        pos = 0;
      String line = consoleHistory[pos++];
      if ( line != null ) {
        text.append(line);
        text.append('\n');
      }
    }
    return text.toString();
  }

  public static void println(String message) {
    Log.v("Console",message);
    currentConsole.printLine(message);
    if ( Re4ctorApplication.currentApp != null && Re4ctorApplication.currentApp.reactorController != null )
      Re4ctorApplication.currentApp.reactorController.updateConsoleUi();
  }

  public static void println(String message,Throwable e) {
    println(message+" "+e+": "+e.getMessage());
    e.printStackTrace();
  }
  
  public static void w(String message) {
    Log.w("Console",message);
  }

}
