/*
 * Plays audio by writing the bytes to a private app file, reopening it and handing its descriptor
 * to a fresh MediaPlayer. Only one player and one open input stream are kept at a time. Stopping
 * closes the stream and deletes the file. Failures are printed, never thrown.
 */
package com.dorvovik;

import android.content.Context;
import android.media.MediaPlayer;

import com.dorvovik.content.ResourceObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ReactorAudioManager {
    

    /**
     * One fixed name, so each playback overwrites the previous audio data.
     */
    public final static String PLAY_DATA_FILENAME = "play_audio_tmp.3gp";

    private ReactorController reactorController;
	private MediaPlayer mediaPlayer;
    private FileInputStream mediaPlayerFileInputStream;


    public ReactorAudioManager(ReactorController reactorController) {
        this.mediaPlayer = null;
        this.reactorController = reactorController;
    }


    /**
     * Plays nothing when the resource has no loaded buffer.
     */
    public void playAudio(ResourceObject resourceObject) {
        byte[] audioData = null;
        String contentType = resourceObject.contentType;
        String filename = resourceObject.resourceId;
        MidpResource audioResource  = (MidpResource) resourceObject.getResource();
        
        if (audioResource != null) {
            audioData = audioResource.getResourceBuffer();
        }
        
        if (audioData != null) {
            playAudio(audioData, contentType, filename);
        }
    }

    
    /**
     * The output is closed before the file is reopened for reading. The new input stream stays
     * open in a field because the player reads through its descriptor; the earlier stream is
     * closed first.
     */
    public void playAudio(byte[] audioData, String mimetype, String filename) {
        try {
            FileOutputStream fos = getTempFileOutputStream();
            fos.write(audioData);
            fos.close();
            if (mediaPlayerFileInputStream != null) mediaPlayerFileInputStream.close();
            mediaPlayerFileInputStream = getTempFileInputStream();
            startMediaPlayer(mediaPlayerFileInputStream.getFD());

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


    public static FileInputStream getTempFileInputStream()
            throws FileNotFoundException {
        return Re4ctorApplication.currentApp.openFileInput(PLAY_DATA_FILENAME);
    }


    public static FileOutputStream getTempFileOutputStream()
            throws FileNotFoundException {
        return Re4ctorApplication.currentApp.openFileOutput(PLAY_DATA_FILENAME, Context.MODE_PRIVATE);
    }


    private void startMediaPlayer(FileDescriptor fileDescriptor) {
        try {
            // A new MediaPlayer replaces the field each time, and the earlier instance is
            // released first.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor);
            mediaPlayer.prepare();				
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }						


    /**
     * Before the first playback mediaPlayer is null, and the resulting exception is caught and
     * printed like any other failure.
     */
    public void pauseAudioPlayer()  {
    	try {
    		mediaPlayer.pause();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    public boolean isPaused() {
    	// Nothing is paused before any audio has started.
    	return mediaPlayer != null && ! mediaPlayer.isPlaying();    	
    }

    public void resumeAudioPlayer() {
    	try {
    		mediaPlayer.start();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Closing the stream and deleting the file run even when stop throws.
     */
    public void stopAudioPlayer() {
    	try {
    		mediaPlayer.stop();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        try {
            if (mediaPlayerFileInputStream != null) mediaPlayerFileInputStream.close();
        } catch (Exception ignored) {}
        deleteTempFiles();
    }

    public static void deleteTempFiles() {
        try {
            Re4ctorApplication.currentApp.deleteFile(PLAY_DATA_FILENAME);
        } catch (Exception ignored) {}
    }

}
