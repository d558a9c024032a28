/*
 * Stores form answers as binary files named after a timestamp. Each file holds a packet type as an
 * int, followed by the packet's own serialized data. Files are written to the private formdata
 * directory, whose location is looked up once and cached in a static field. Lookups scan the
 * entries of that directory as folders and match by file name, by the loaded packet's section and
 * answer id, or by a ClientStartTime sub-packet. saveForm with an asker id adds that
 * ClientStartTime packet at the front so getSavedForm can later find the form by its start time.
 */
package com.dorvovik;

import android.content.Context;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;
import com.dorvovik.net.ReactorPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FormFileStore {
  /**
   * Cached formdata directory; set by the first call to getFormStoreBaseFolder and reused after
   * that.
   */
  public static File fileStoreFolder = null;
  public static final String FORM_STORE_DIR_NAME = "formdata";
  
  public static File getFormStoreBaseFolder() {
    if ( fileStoreFolder != null )
      return fileStoreFolder;
    fileStoreFolder = Re4ctorApplication.currentApp.getDir(FORM_STORE_DIR_NAME, Context.MODE_PRIVATE);
    return fileStoreFolder;
  }

  public static File getFormStoreFolder(String folderSuffix) {
    // Builds the subfolder path by joining strings, and creates the folder and any parents when it
    // is missing.
    String folderName = getFormStoreBaseFolder().getAbsolutePath()+"/"+folderSuffix;
    File formStoreFolder = new File(folderName);
    if ( ! formStoreFolder.exists() )
      formStoreFolder.mkdirs();
    return formStoreFolder;
  }

  public static File getFormStoreFolder() {
    String folderName = getFormStoreBaseFolder().getAbsolutePath();
    File formStoreFolder = new File(folderName);
    if ( ! formStoreFolder.exists() )
      formStoreFolder.mkdirs();
    return formStoreFolder;
  }

  public static File[] listFormObjectFolders() {
    File baseFolder = getFormStoreBaseFolder();
    File[] formFolders = baseFolder.listFiles();
    return formFolders;
  }

  /**
   * Example: timestamp 12345 gives 12345.form.
   */
  public static String getFormFileName(long timestamp) {
    return timestamp+".form";
  }

  public static File getFormFile(long timestamp) {
    File formStoreFolder = getFormStoreFolder();
    File formStoreFile = new File(formStoreFolder, getFormFileName(timestamp));
    return formStoreFile;
  }

  public static File getFormFile(String uri, String askerId, long timestamp, boolean skipMatch) {
    File[] objectFolders = listFormObjectFolders();
    File formStoreFile = null;
    // Each entry of the base folder is treated as a folder of form files; the first one with a
    // matching file wins.
    for (int i = 0; i < objectFolders.length; i++) {
      formStoreFile = new File(objectFolders[i], getFormFileName(timestamp));
      if ( formStoreFile.exists() ) {
        // With skipMatch the file name alone decides, and the file is not read.
        if ( skipMatch )
          return formStoreFile;
        // loadForm returns null on a read error; such a file does not match.
        AnswerPacket ans = loadForm(formStoreFile);
        if ( ans != null && ans.answerSection.equals(uri) && ans.answerId.equals(askerId) )
          return formStoreFile;
      }
    }
    return null;
  }

  public static File getSavedForm(long timestamp) {
    File[] objectFolders = listFormObjectFolders();
    if (objectFolders == null || objectFolders.length == 0)
      return null;
    for (int i = 0; i < objectFolders.length; i++) {
      File folder = objectFolders[i];
      AnswerPacket ap = loadForm(folder);
      if ( ap == null )
        continue;
      ReactorPacket[] arp = ap.ansPackets;
      for (int j = 0; j < arp.length; j++) {
        ReactorPacket rp = arp[j];

        if (rp instanceof AnswerPacket) {
          AnswerPacket ap2 = (AnswerPacket) rp;
          // The ClientStartTime packet's answer text is compared with the timestamp in decimal,
          // which is the form that saveForm with an asker id writes.
          if ( "ClientStartTime".equals(ap2.answerId) && ap2.inputAnswer.equals(Long.toString(timestamp)) )
            return folder;
        }
      }
    }
    return null;
  }

  public static File[] listFormFiles() {
    File formStoreFolder = getFormStoreFolder();
    File[] formFiles = formStoreFolder.listFiles();
    return formFiles;
  }

  public static void clearFormStore() {
    File[] formFiles = listFormFiles();
    // Deletes every entry of the base folder; File.delete removes a directory only when it is
    // empty.
    for (int i = 0; i < formFiles.length; i++)
      formFiles[i].delete();
  }

  public static void deleteForm(long timestamp) {
    File f = getFormFile(timestamp);
    Console.println("deleting file, timestamp: " + timestamp);
    if (f != null)
      f.delete();
  }

  public static void deleteForm(File f) {
    Console.println("deleting file: " + f);
    if (f != null)
      f.delete();
  }

  public static void saveForm(AnswerPacket ap, long timestamp) {
    saveForm(null, ap, timestamp);
  }

  public static void saveForm(String askerId, AnswerPacket ansPacket, long timestamp) {
    AnswerPacket savedPacket = ansPacket;
    if ( askerId != null ) { // New form specific ClientStartTime 
      String answerId = ansPacket.answerId;
      // The saved packet's children become a ClientStartTime packet for this asker that holds the
      // timestamp, followed either by the given packet itself (with the outer answer id set to
      // new_form) or by its existing children. Example: a packet with children x and y is saved
      // with children ClientStartTime, x, y.
      List<ReactorPacket> ansPackets = new ArrayList<ReactorPacket>();
      ansPackets.add(new AnswerPacket(askerId, "ClientStartTime", Long.toString(timestamp)));
      if ( ansPacket.ansPackets == null ) {
        ansPackets.add(ansPacket);
        answerId = "new_form";
      } else {
        for (ReactorPacket ansPack : ansPacket.ansPackets) 
          ansPackets.add(ansPack);
      }
      savedPacket = new AnswerPacket(ansPacket.answerSection, answerId, ansPackets.toArray(new AnswerPacket[0]));
    }
    // The file always goes in the base folder, named by the timestamp, and replaces any earlier
    // form that has the same timestamp.
    File formFile = getFormFile(timestamp);
    Console.println("Saving form "+timestamp+" to file "+formFile.getAbsolutePath());
    try {
      DataOutputStream out = new DataOutputStream( new BufferedOutputStream(
          new FileOutputStream(formFile)));
      // File format: an int type, then the packet data; loadForm reads them back in the same
      // order.
      out.writeInt(ansPacket.getType());
      savedPacket.writePacketData(out);
      out.close();
    } catch ( Exception e ) {
      Console.println("Could not save form "+ansPacket.answerSection+","+ansPacket.answerId+","
        ,e);
    }
  }
  
  public static AnswerPacket loadForm(String askerId, long timestamp) {
    File formFile = getFormFile(timestamp);
    
    return loadForm(formFile);
  }
  
  public static AnswerPacket loadForm(File formFile) {
    Console.println("Loading form from file "+formFile.getAbsolutePath());
    try {
      DataInputStream in = new DataInputStream(new BufferedInputStream(
        new FileInputStream(formFile)));
      // The leading int is read first and passed to the AnswerPacket constructor, which reads the
      // rest of the file through the wrapper.
      AnswerPacket ans = new AnswerPacket(in.readInt(),new DataInputWrapper(in));
      in.close();
      return ans;
    } catch ( Exception e ) {
      // Any failure, such as a missing file, is logged and gives null, which getFormFile and
      // getSavedForm check for.
      Console.println("Could not load form file "+formFile.getAbsolutePath(),e);
    }
    return null;
  }

}
