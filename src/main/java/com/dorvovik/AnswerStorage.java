/*
 * Manages answer media files (audio, video and image) in app-private storage. It tracks which
 * files must be kept through reference counts held in a JSON object, which is mirrored to
 * retaininfo.json in the answer folder. Each new file name carries a type prefix, the question id
 * and the current millisecond time. retainAnswer and releaseAnswer change a path's count and
 * rewrite the JSON file after every change. removeNonRetainedAnswers then deletes every prefixed
 * file in the answer and video folders whose count is zero or missing.
 */
package com.dorvovik;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerStorage {
  private static final String TAG = "AnswerStorage";
  /**
   * Cached retain counts, keyed by path string; null until getRetainInfo first runs, after which
   * all count changes go through this one object.
   */
  private JSONObject retainInfo = null;

  public static final String PREFIX_AUDIO = "audio";
  public static final String PREFIX_IMAGE = "image";
  public static final String PREFIX_VIDEO = "video";

  public AnswerStorage() {
  }
  
  private File[] getAnswersForAllModes() {
    List<File> files = new ArrayList<File>();
    File answerFolder = getAnswerFolder();
    Collections.addAll(files, answerFolder.listFiles());
    File videoAnswerFolder = getVideoAnswerFolder();
    // Video and audio files live in the folder used by openFileOutput, which may differ from the
    // answers folder; the string comparison keeps one folder from being listed twice.
    if ( ! answerFolder.toString().equals(videoAnswerFolder.toString()) )
      Collections.addAll(files, videoAnswerFolder.listFiles());
    return files.toArray(new File[0]);
  }
   
  
  public File getVideoAnswerFolder() {
    return Re4ctorApplication.currentApp.getFileStreamPath("");
  }

  public File getAnswerFolder() {
    try {
      // getDir normally creates the folder already; the mkdirs check repeats that. If anything
      // throws, a relative File named answers is returned instead.
      File folder = Re4ctorApplication.currentApp.getDir("answers", 0);
      if ( ! folder.exists() )
        folder.mkdirs();
      return folder;
    } catch ( Exception e ) {
      // Do nothing, just return file;
    }
    return new File("answers");
  }
  
  public File getNewVideoAnswerFile(String questionId) {
    // Example: question q7 at time 12345 gives videoq7_12345.3gp; the prefix is what
    // removeNonRetainedAnswers later matches on.
    String timestamp = "" + System.currentTimeMillis();
    String imgName = PREFIX_VIDEO + questionId + "_" + timestamp + ".3gp";
    try {
      // openFileOutput creates the file so it exists at the returned path; on failure the fallback
      // is a relative File named answers, not a media file.
      Re4ctorApplication.currentApp.openFileOutput(imgName, 0);
      File file = Re4ctorApplication.currentApp.getFileStreamPath(imgName);
      return file;
    } catch ( FileNotFoundException e ) {
      return new File("answers");
    }
  }

  public File getNewAudioAnswerFile(String questionId) {
    String timestamp = "" + System.currentTimeMillis();
    String imgName = PREFIX_AUDIO + questionId + "_" + timestamp + ".3gp";
    try {
      Re4ctorApplication.currentApp.openFileOutput(imgName, 0);
      File file = Re4ctorApplication.currentApp.getFileStreamPath(imgName);
      return file;
    } catch ( FileNotFoundException e ) {
      return new File("answers");
    }
  }

  public File getNewImageAnswerFile(String questionId) {
    String timestamp = "" + System.currentTimeMillis();
    // Image files are only named here, not created, and they go in the answers folder rather than
    // the openFileOutput folder.
    String imgName = PREFIX_IMAGE + questionId + "_" + timestamp + ".jpg";
    return new File(getAnswerFolder(),imgName);
  }

  public File getRetainInfoFile() {
    File infoFile = new File(getAnswerFolder(), "retaininfo.json");
    return infoFile;
  }

  public JSONObject getRetainInfo() {
    // Order of precedence: the cached object, then the file on disk, then a new empty object when
    // the file is missing or loadRetainInfo returned null.
    if ( retainInfo != null )
      return retainInfo;
    
    if ( getRetainInfoFile().exists() )
      retainInfo = loadRetainInfo();
    
    if ( retainInfo == null ) 
      retainInfo = new JSONObject();
    
    return retainInfo;
  }

  public void saveRetainInfo() {
    File retainInfoFile = getRetainInfoFile();
    try {
      // The whole object is written as UTF-8 and replaces the file; errors are only logged, and
      // the in-memory counts stay as they are.
      OutputStreamWriter out = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(retainInfoFile)),"UTF-8");
      out.write(retainInfo.toString());
      out.close();
    } catch ( Exception e ) {
      Console.println("Could not save retain info",e);
    }
  }
  
  public JSONObject loadRetainInfo() {
    File retainInfoFile = getRetainInfoFile();
    try {
      InputStreamReader in = new InputStreamReader(new BufferedInputStream(new FileInputStream(retainInfoFile)),"UTF-8");
      // Reads in chunks of 50000 chars until end of stream, so a file of any size is read
      // completely before it is parsed.
      int chunkSize = 50000;
      char[] cBuffer = new char[chunkSize];
      StringBuffer inputBuf = new StringBuffer();
      int cRead;
      while ( (cRead = in.read(cBuffer)) != -1 ) {
        inputBuf.append(cBuffer, 0, cRead);
      }
      String inputStr = inputBuf.toString();
      in.close();
      JSONObject res = new JSONObject(inputStr);
      return res;
    } catch ( Exception e ) {
      Console.println("Could not load retain info "+retainInfoFile.getAbsolutePath());
      // Any read or parse error gives null, which getRetainInfo turns into an empty object.
      return null;
    }
  }

  public void retainAnswer(String uri) {
    // optInt gives 0 for an unknown key, so the first retain of a path stores 1; a failed put is
    // ignored but the file is still saved.
    int retainCount = getRetainInfo().optInt(uri, 0);
    retainCount++;
    try {
      getRetainInfo().put(uri, retainCount);
    } catch ( JSONException e ) {
      // Ignore
    }
    saveRetainInfo();
  }

  public void releaseAnswer(String uri) {
    int retainCount = getRetainInfo().optInt(uri, 0);
    // A count of 1 drops to 0 and the key is removed; an unknown key would go to -1 and is removed
    // too, so no stored count is ever zero or negative.
    retainCount--;
    if ( retainCount <= 0 )
      getRetainInfo().remove(uri);
    else {
      try {
        getRetainInfo().put(uri, retainCount);
      } catch ( JSONException e ) {
        // Ignore
      }
    }
    saveRetainInfo();
  }
  
  public void removeNonRetainedAnswers() {
    JSONObject retainInfo = getRetainInfo();
    File[] answerFiles = getAnswersForAllModes();
    StringBuilder deletedFiles = new StringBuilder();
    for ( int i = 0; i < answerFiles.length; i++ ) {
      if ( answerFiles[i].isFile() ) {
        String fullName = answerFiles[i].getAbsolutePath();
        // When the path has no slash, lastIndexOf gives -1 and the whole path is kept.
        String shortName = fullName.substring(fullName.lastIndexOf("/")+1);
        // Only files with a media prefix can be deleted; retaininfo.json and other files are left
        // alone.
        if ( shortName.startsWith(PREFIX_IMAGE) || shortName.startsWith(PREFIX_VIDEO) || shortName.startsWith(PREFIX_AUDIO)) {
          // The lookup key is the absolute path, so a file survives only when it was retained
          // under exactly that string.
          int retainCount = retainInfo.optInt(fullName, 0);
          if ( retainCount <= 0 ) {
            deletedFiles.append(fullName);
            deletedFiles.append(' ');
            answerFiles[i].delete();
          }
        }
      }
    }
    ClientLogHelper.details(TAG,"removeNonRetainedAnswers: deleted: "+deletedFiles.toString());
  }
}
