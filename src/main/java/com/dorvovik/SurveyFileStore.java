/*
 * Stores survey answers as files under a private app directory, with one subfolder per survey
 * target and one "<timestamp>.survey" file per answer. Each file holds the packet's type as an int
 * followed by the packet's own data; saveSurvey writes it and loadSurvey reads it back into an
 * AnswerPacket. The base folder is cached in a static field after its first lookup;
 * clearSurveyStore deletes the whole tree, resets the cache and looks the folder up again.
 * Failures to save or load are logged, not thrown, and a failed load returns null.
 */
package com.dorvovik;

import com.dorvovik.io.DataInputWrapper;
import com.dorvovik.net.AnswerPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class SurveyFileStore {
    
    public final static String SURVEY_STORE_DIR_NAME = "surveydata"; 
    /**
     * Cached base folder; null until the first lookup and again after a clear.
     */
    public static File fileStoreFolder;
    private static final String TAG = "SurveyFilestore";

    public static File getSurveyStoreBaseFolder() {
        if(fileStoreFolder != null) return fileStoreFolder;
        // Context.getDir creates the directory if needed and returns it.
        fileStoreFolder = Re4ctorApplication.currentApp.getDir(SURVEY_STORE_DIR_NAME, Re4ctorApplication.currentApp.MODE_PRIVATE);
        return fileStoreFolder;
    }

    public static File getSurveyStoreFolder(String surveyTarget) {
        String dirPath = getSurveyStoreBaseFolder().getAbsolutePath()+"/"+surveyTarget;
        File directory = new File(dirPath);
        // A missing target folder is created on every lookup, so even read and delete paths create
        // it.
        if (!directory.exists()) directory.mkdirs();
        return directory;
    }
    
    public static File[] listSurveyObjectFolders() {
        return getSurveyStoreBaseFolder().listFiles();
    }
    
    public static String getSurveyFileName(long surveyTimestamp) {
        return surveyTimestamp + ".survey";
    }
    
    /**
     * Returns the text before the first dot, so "12345.survey" gives "12345", or "" when there is
     * no dot.
     */
    public static String getTimestampFromEntryName(String entryName) {
        int dotIndex = entryName.indexOf('.');
        if(dotIndex == -1) return "";
        return entryName.substring(0, dotIndex);
    }
    
    public static File getSurveyFile(String surveyTarget, long surveyTimestamp) {
        File surveyStoreFolder = getSurveyStoreFolder(surveyTarget);
        File surveyFile = new File(surveyStoreFolder, getSurveyFileName(surveyTimestamp));

        return surveyFile;
    }
    
    /**
     * Searches every target folder for a file with this timestamp. When timestamps are unique, the
     * first file found is returned. Otherwise each candidate is loaded and skipped unless both its
     * section and its id match, and an unreadable file is skipped too. Returns null if nothing
     * matches.
     */
    public static File getSurveyFile(String section, String id, long surveyTimestamp, boolean isTimestampUnique) {
        File[] folders = listSurveyObjectFolders();
        for (int i = 0; i < folders.length; i++) {
            File surveyFile = new File(folders[i], getSurveyFileName(surveyTimestamp));
            if(surveyFile.exists()) {
                if(!isTimestampUnique) {
                    AnswerPacket answer = loadSurvey(surveyFile);
                    if(answer == null || !answer.answerSection.equals(section) || !answer.answerId.equals(id)) continue;
                }
                return surveyFile;
            }
        }
        return null;
    }

    public static File[] listSurveyFiles(String surveyTarget) {
        return getSurveyStoreFolder(surveyTarget).listFiles();
    }
    
    public static void deleteRecursive(File file) {
        if(file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for(File subfile : subFiles) deleteRecursive(subfile);
        }
        file.delete();
    }

    public static void clearSurveyStore() {
        Console.println("Clearing survey store");
        ClientLogHelper.details(TAG, "clearSurveyStorage: clearing survey storage");
        deleteRecursive(getSurveyStoreBaseFolder());
        // The cache must be cleared before the lookup, or the stale File would be returned and the
        // directory would not be recreated.
        fileStoreFolder = null;
        getSurveyStoreBaseFolder();
    }
    
    public static void deleteSurvey(String surveyTarget, long surveyTimestamp) {
        File file = getSurveyFile(surveyTarget, surveyTimestamp);
        if(file != null) {
            String path = file.getAbsolutePath();
            if (file.delete()) ClientLogHelper.details(TAG, "deleteSurvey: deleted: "+surveyTarget+" timestamp: "+surveyTimestamp+" file: "+path);
        }
        // File.delete fails on a non-empty directory, so the target folder is removed only when
        // this was its last survey.
        File folder = getSurveyStoreFolder(surveyTarget);
        String path = folder.getAbsolutePath();
        if (folder.delete()) ClientLogHelper.details(TAG, "deleteSurvey: deleted: "+surveyTarget+" timestamp: "+surveyTimestamp+" folder: "+path);
    }

    public static void saveSurvey(AnswerPacket answer, long surveyTimestamp, String surveyTarget) {
        File surveyFile = getSurveyFile(surveyTarget, surveyTimestamp);
        Console.println("Saving survey "+surveyTarget+","+surveyTimestamp+" to file "+surveyFile.getAbsolutePath());
        ClientLogHelper.details(TAG, "saveSurvey: saving: "+surveyTarget+" timestamp: "+surveyTimestamp+" answer: "+answer.answerSection+","+answer.answerId+" to file: "+surveyFile.getAbsolutePath());
        try {
            // The type int comes first because loadSurvey reads it before handing the rest of the
            // stream to the AnswerPacket constructor.
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(surveyFile)));
            dos.writeInt(answer.getType());
            answer.writePacketData(dos);
            dos.close();
        } catch (Exception e) {
            ClientLogHelper.warn(TAG, "saveSurvey: could not save: "+surveyTarget+" timestamp: "+surveyTimestamp+" answer: "+answer.answerSection+","+answer.answerId+" to file: "+surveyFile.getAbsolutePath());
            Console.println("Could not save survey "+answer.answerSection+","+answer.answerId+","+surveyTimestamp, e);
        }
    }
    
    public static AnswerPacket loadSurvey(String surveyTarget, long surveyTimestamp) {
        File surveyFile = getSurveyFile(surveyTarget, surveyTimestamp);
        return loadSurvey(surveyFile);
    }
    
    public static AnswerPacket loadSurvey(File surveyFile) {
        Console.println("Loading survey from file "+surveyFile.getAbsolutePath());
        ClientLogHelper.details(TAG, "loadSurvey: loading from file: "+surveyFile.getAbsolutePath());
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(surveyFile)));
            AnswerPacket answer = new AnswerPacket(dis.readInt(), new DataInputWrapper(dis));
            dis.close();
            return answer;
        } catch (Exception e) {
            Console.println("Could not load survey file "+surveyFile.getAbsolutePath(), e);
            ClientLogHelper.warn(TAG, "loadSurvey: could not load from file: "+surveyFile.getAbsolutePath());
        }
        return null;
    }

}
