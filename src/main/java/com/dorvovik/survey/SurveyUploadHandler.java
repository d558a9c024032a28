/*
 * Uploads saved survey answer files to the server in segments over the reactor connection and
 * tracks how much of each the server has acknowledged. uploadSavedSurveys gathers stored files
 * into a single upload record held under the CURRENT key, and continueUpload sends segments from
 * it as binary "compassAnswerPart" packets until the in-flight limits are reached. Each
 * "compassAnswerPartReceipt" packet advances the confirmed offset of one answer and deletes the
 * file once all of it is confirmed. It then either sends more or, when every answer has a result,
 * invokes the end target and drops the record. Connection hooks rewind unconfirmed data and
 * resume, an optional Timer invokes a timeout target, and a progress dialog on the UI thread shows
 * the overall percentage. Every method that changes the record is synchronized on the handler, and
 * the timer task locks the same monitor.
 */
package com.dorvovik.survey;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorvovik.Console;
import com.dorvovik.ReactorController;
import com.dorvovik.ReactorSection;
import com.dorvovik.Script;
import com.dorvovik.SurveyFileStore;
import com.dorvovik.content.CommandObject;
import com.dorvovik.content.TextBox;
import com.dorvovik.net.BinaryPacket;
import com.dorvovik.plugin.Re4ctorPlugin;
import com.dorvovik.ui.UserInterface;
import com.dorvovik.ui.controller.Re4ctorViewController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyUploadHandler extends Re4ctorPlugin {

    /**
     * Defaults for the in-flight segment limits and the segment size bounds; each is used only
     * when the current section's style gives no value for the matching style key.
     */
    public static int MAX_SEGMENTS_IN_FLIGHT = 8;
    public static int MAX_SEGMENTS_PER_ANSWER = 4;
    public static int SEGMENT_MAX_SIZE = 4000000;
    public static int SEGMENT_MIN_SIZE = 500000;

    /**
     * The only key ever used with uploadInfo, so at most one upload record exists at a time.
     */
    public static String CURRENT = "current";

    private Map<String, UploadInfo> uploadInfo = new HashMap<String, UploadInfo>();
    /**
     * Pending timeout task; a receipt reschedules it only while both this and timeoutTimer are
     * set.
     */
    private UploadTimerTask timerTask;
    /**
     * Timer that owns the timeout task; set to null when the upload finishes, is cancelled, or the
     * timeout fires.
     */
    private Timer timeoutTimer;
    /**
     * Created and dismissed on the UI thread by doUploadDialog; its progress is updated and it is
     * dismissed when a receipt completes the upload.
     */
    private ProgressDialog uploadDialog;

    /**
     * Must be set before any upload starts, since segment sizing, packet sending, hooks and target
     * invocation all go through it.
     */
    public ReactorController reactorController;

    // constants for the receipt JSON data from the server
    public static String RECEIPT_UPLOAD_ID = "upload_id";
    public static String RECEIPT_ANSWER_ID = "answer_id";
    public static String RECEIPT_RESPONSE = "response";
    /**
     * offset is where the confirmed segment starts and segment_size is its length; progress is
     * read only for an InvalidPart response.
     */
    public static String RECEIPT_OFFSET = "offset";
    public static String RECEIPT_SEGMENT_SIZE = "segment_size";
    public static String RECEIPT_PROGRESS = "progress";

    /**
     * Collects the files of one survey's store folder, or of every survey folder when surveyId is
     * null or empty, into one array. Folders that cannot be listed are skipped, and the result is
     * an empty array, not null, when nothing is found.
     */
    private File[] getStoredSurveys(String surveyId) {
           
        File[] surveyFolders = null;
        
        if(surveyId == null || surveyId.length() == 0)
            surveyFolders = SurveyFileStore.listSurveyObjectFolders();
        else  {
            surveyFolders = new File[1];
            surveyFolders[0] = SurveyFileStore.getSurveyStoreFolder(surveyId);
        }
                    
        File[] uploadFiles = new File[0];

        if(surveyFolders != null) {
            for(int i = 0; i < surveyFolders.length; i++) {
                File[] newFiles = surveyFolders[i].listFiles();
                if(newFiles != null) {
                    int oldLength = uploadFiles.length;
                    // Grows the result by copying the old array and appending this folder's files
                    // after it.
                    File[] copyArray = new File[uploadFiles.length + newFiles.length];
                    System.arraycopy(uploadFiles, 0, copyArray, 0, uploadFiles.length);
                    for(int j = 0; j < newFiles.length; j++)
                        copyArray[oldLength + j] = newFiles[j];
                    uploadFiles = copyArray;
                }
            }
        }
        return uploadFiles;
    } 
    
    public boolean hasSavedSurveysToUpload() {
        File[] files = getStoredSurveys(null);
        return files.length != 0;
    }
    
    /**
     * Starts or extends the current upload with the stored files of surveyId (all surveys when it
     * is null or empty), sends the first segments and optionally arms a timeout. With no files it
     * invokes successTarget at once and creates no record. When an upload is already running, its
     * targets are replaced and its unresolved answers are kept, so no file is queued twice.
     */
    public synchronized void uploadSavedSurveys(String surveyId, ReactorSection section, String successTarget, String failTarget, String timeout, String timeoutTarget) {
        
        File[] files = getStoredSurveys(surveyId);
        
        UploadInfo current = uploadInfo.get(CURRENT);
        
        int filesLength = files.length;
        
        Console.println("Fetched array with surveys:" + filesLength);
        if(filesLength == 0) {
            if(section != null) section.invokeTarget(successTarget);
            Console.println("There are no saved surveys to upload.");
            return;
        }
        
        if(current == null) {
            
            // A new record gets the current time in milliseconds as its upload ID, which every
            // packet carries and every receipt must echo back.
            current = new UploadInfo();
            long milliseconds = new Date().getTime();
            current.setUploadId(String.valueOf(milliseconds));
            uploadInfo.put(CURRENT, current);
            
        }
        
        current.setEndTarget(successTarget);
        // Without a failTarget, a rejected answer still ends in the success target.
        current.setFailTarget(failTarget == null ? successTarget : failTarget);
        
        Set<File> uploading = new HashSet<File>();
        List<UploadInfo.SurveyUploadInfo> toRemove = new ArrayList<UploadInfo.SurveyUploadInfo>();
     
        List<UploadInfo.SurveyUploadInfo> surveyAnswers = current.getSurveyAnswers();
        
        // Answers that already have a result, finished or rejected, are dropped; the files of the
        // others are remembered so they are not added again below. Removal happens in a second
        // loop because removing inside the for-each would throw ConcurrentModificationException.
        for(UploadInfo.SurveyUploadInfo surveyInfo : surveyAnswers) {
            if(surveyInfo.getResult() != null) {
                toRemove.add(surveyInfo);
            }
            else
                uploading.add(surveyInfo.getFile());
        }
        
        for(UploadInfo.SurveyUploadInfo surveyInfo : toRemove) {
            surveyAnswers.remove(surveyInfo);
        }
        
        for(File file : files) {
            if(!uploading.contains(file)) {
                UploadInfo.SurveyUploadInfo surveyInfo = new UploadInfo.SurveyUploadInfo();
                surveyInfo.setFile(file);
                // the 6 byte header replaces the file's first 4 bytes, therefore the '+2'
                long unconfirmedSize = file.length() + 2;
                // For example, a 1,000,000 byte file gets a size of 1,000,002: the 6 header bytes
                // plus the 999,996 bytes after offset 4.
                surveyInfo.setSize(unconfirmedSize);
                surveyInfo.setSent(0L);
                surveyInfo.setConfirmed(0L);
                current.addSurveyAnswer(surveyInfo);
            }
        }
        
        // Segments go out before the timeout is armed, already using the targets set above.
        continueUpload(reactorController);
        
        // The timeout is armed only when both strings are non-empty and timeout parses as a whole
        // number of milliseconds; the earlier Timer is cancelled first so only one runs. If
        // parsing fails, any earlier timer keeps running.
        if(timeout != null && timeoutTarget != null && timeout.length() > 0 && timeoutTarget.length() > 0) {
            try {
                long timeoutValue = Long.valueOf(timeout);
                current.setTimeout(timeoutValue);
                current.setTimeoutTarget(timeoutTarget);
                if(timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                timeoutTimer = new Timer();
                timerTask = new UploadTimerTask(current);
                timeoutTimer.schedule(timerTask, timeoutValue);
            }
            catch(NumberFormatException nfe) {
                // don't start the timeout timer...
            }
            
        }
        
    }
    
    /**
     * Picks one segment length for all answers as a twelfth of the record's total size, clamped to
     * the style bounds. For example, 30,000,000 bytes gives 2,500,000, and 3,000,000 gives
     * 250,000, which is raised to the 500,000 default minimum. The maximum is applied last, so it
     * wins if a style minimum exceeds it. Called only once continueUpload has found a current
     * record, which is dereferenced here without a check.
     */
    private long currentSegmentSize() {
        
        int minSegmentSize = reactorController.getCurrentSection().getStyleInteger("compass-upload-segment-min-size", null, SEGMENT_MIN_SIZE);
        int maxSegmentSize = reactorController.getCurrentSection().getStyleInteger("compass-upload-segment-max-size", null, SEGMENT_MAX_SIZE);

        UploadInfo current = uploadInfo.get(CURRENT);
        
        long totalSize = current.totalSize();
        // if there's lots left, we'll use 'big' segments, and vice versa
        long segmentSize = totalSize / 12;
        if (segmentSize < minSegmentSize)
            segmentSize = minSegmentSize;

        if (segmentSize > maxSegmentSize)
            segmentSize = maxSegmentSize;

        return segmentSize;
        
    }

    /**
     * Sends as many segments as the limits allow, one per pass of the while loop, always taking
     * the first eligible answer in list order, so earlier answers go ahead of later ones. It
     * returns when there is no record, no answers, or a full pass finds nothing to send; receipts
     * and reconnects call it again.
     */
    private synchronized void continueUpload(ReactorController reactorController) {
    	
        UploadInfo current = uploadInfo.get(CURRENT);
        if (current == null)
            return;
        
        List<UploadInfo.SurveyUploadInfo> surveyAnswers = current.getSurveyAnswers();
        
        if(surveyAnswers.size() == 0)
            return;
        
        long segmentSize = currentSegmentSize();
     
        long maxSegments = reactorController.getCurrentSection().getStyleInteger("compass-upload-max-segments-in-flight", null, MAX_SEGMENTS_IN_FLIGHT);
        long maxSegmentsPerUpload = reactorController.getCurrentSection().getStyleInteger("max-segments-per-answer", null, MAX_SEGMENTS_PER_ANSWER);
        
        // A pass starts only while inFlight() is more than one segment below the overall cap. With
        // the defaults and a 500,000 byte segment, the cap is 4,000,000, so passes run while
        // inFlight() is below 3,500,000, and each answer may have up to 2,000,000 bytes sent but
        // unconfirmed.
        long maxOutstandingData = maxSegments * segmentSize;
        long maxOutstandingDataPerUpload = maxSegmentsPerUpload * segmentSize;
        
        // if we can allocate to send another segment, walk the list and find files with data to send
        while (current.inFlight() < maxOutstandingData - segmentSize) {
            // Bytes sent in this pass; zero after the scan means no answer could take a segment.
            int bytes = 0;
            for(UploadInfo.SurveyUploadInfo surveyInfo : surveyAnswers) {
                // if we've sent all the data for the file, don't bother
                long sendPos = surveyInfo.getSent();
                long sizeWithHeader = surveyInfo.getSize();
                if (sendPos == sizeWithHeader) {
                    // done, nothing to send
                    continue;
                }
                
                if(surveyInfo.getResult() != null) {
                    // already has a result so don't send any more segments
                    continue;
                }
                
                // if we're limiting the amount we can have unconfirmed, then check...
                if (sendPos - surveyInfo.getConfirmed() > maxOutstandingDataPerUpload)
                    continue;

                // will this be the last segment?
                long maxDataLeftToSend = sizeWithHeader - sendPos;
                // or is there more after this?
                if (maxDataLeftToSend > segmentSize)
                    maxDataLeftToSend = segmentSize;
                // The segment is the rest of the answer or one segment length, whichever is
                // smaller. For example, 1,200,002 bytes with 500,000 byte segments go as 500,000,
                // 500,000, then 200,002.
                long amountToGet = maxDataLeftToSend;

                try {
                    byte[] complexData = new byte[(int) amountToGet];

                    // if it's the first packet, prepend the header
                    if (sendPos == 0) {

                        // overwrite the missing header with the real thing
                        ByteArrayOutputStream bs4 = new ByteArrayOutputStream(6);
                        DataOutputStream dos4 = new DataOutputStream(bs4);
                        // The 6-byte header is the short 37 followed by the int length of
                        // everything after it, the size minus 6. It takes the place of the file's
                        // first 4 bytes, so the file is read from offset 4 into position 6 onward.
                        dos4.writeShort(37);
                        dos4.writeInt((int) (sizeWithHeader - 6));
                        System.arraycopy(bs4.toByteArray(), 0, complexData, 0,
                                6);
                        RandomAccessFile fis = new RandomAccessFile(surveyInfo.getFile(), "r");
                        fis.seek(4);

                        fis.readFully(complexData, 6, (int) (amountToGet - 6));
                        fis.close();

                        // otherwise just get some more data
                    } else {
                        // In later segments, stream position sendPos maps to file offset sendPos -
                        // 2, because up to there the stream is 2 bytes longer than the file;
                        // sendPos 500,000 reads from file offset 499,998.
                        RandomAccessFile fis = new RandomAccessFile(surveyInfo.getFile(), "r");
                        // 2 bytes header only in first packet
                        // on subsequent segments, don't count
                        fis.seek(sendPos - 2);

                        fis.readFully(complexData);
                        fis.close();

                    }

                    ByteArrayOutputStream bs3 = new ByteArrayOutputStream();
                    DataOutputStream dos3 = new DataOutputStream(bs3);

                    // Packet layout: the upload ID and answer ID as modified UTF-8 strings, then
                    // total size, start offset and segment length as 8-byte longs, then the
                    // segment bytes.
                    dos3.writeUTF(current.getUploadId());
                    dos3.writeUTF(surveyInfo.getAnswerId());
                    dos3.writeLong(sizeWithHeader);
                    dos3.writeLong(sendPos);
                    dos3.writeLong(amountToGet);
                    dos3.write(complexData, 0, (int) amountToGet);

                    dos3.flush();

                    byte[] packet = bs3.toByteArray();
                    reactorController.sendPacket(new BinaryPacket("compassAnswerPart", packet));
                    sendPos += amountToGet;
                    // The sent position advances as soon as the packet goes out; confirmed
                    // advances only when a receipt arrives.
                    surveyInfo.setSent(sendPos);

                    bytes += amountToGet;

                    // Only one segment per pass, so the in-flight condition is checked again
                    // before the next one.
                    break;

                } catch (FileNotFoundException e) {
                    // After a read failure nothing is marked sent, and the scan moves on to the
                    // next answer in the same pass.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            if(bytes == 0) {
                // we couldn't find any files to send
                return;
            }
        }
        
    }

    /**
     * Only receipt packets are handled; other binary types are ignored.
     */
    public void binaryPacketArrived(BinaryPacket bp) {
        if ("compassAnswerPartReceipt".equals(bp.getBinaryType())) {
            Console.println("binary packet");
            compassAnswerPartReceipt(bp);
        }
    }

    /**
     * Applies one server receipt to the answer it names. The body is parsed as JSON with
     * upload_id, answer_id and response, plus offset and segment_size for the matching answer; a
     * missing field or an unparsable body drops the whole receipt. Receipts are discarded when no
     * upload is running or the upload ID differs.
     */
    private synchronized void compassAnswerPartReceipt(BinaryPacket packet) {
        try {
            
            JSONObject fields = new JSONObject(new String(packet.getBinaryData()));
            String uploadId = fields.getString(RECEIPT_UPLOAD_ID);
            String answerId = fields.getString(RECEIPT_ANSWER_ID);
            String error = fields.getString(RECEIPT_RESPONSE);

            UploadInfo currentInfo = uploadInfo.get(CURRENT);
            
            if(currentInfo == null)
                return;
            
            if (!currentInfo.getUploadId().equals(uploadId)) {
                Console.println("Upload ID " + uploadId
                        + "did not match the current upload " + currentInfo.getUploadId() + ", discarding receipt.");
                return;
            }
            
            List<UploadInfo.SurveyUploadInfo> surveyAnswers = currentInfo.getSurveyAnswers();
            
            if(surveyAnswers.size() == 0)
                return;
            
            // Stays true only if every other answer already has a result and the named answer
            // reaches one in this receipt. Answers that already had a result never clear it, so
            // rejected answers count as done.
            boolean allCompleted = true;
            for (UploadInfo.SurveyUploadInfo currentUpload : surveyAnswers) {

                if (!currentUpload.getAnswerId().equals(answerId)) {
                    if (currentUpload.getResult() == null) {
                        allCompleted = false;
                    }
                    continue;
                }

                File file = currentUpload.getFile();

                long bytesConfirmed = fields.getLong(RECEIPT_OFFSET);
                long packetLength = fields.getLong(RECEIPT_SEGMENT_SIZE);
                long totalLength = currentUpload.getSize();
                if (currentUpload.getResult() != null) {
                    continue;
                }

                // hopefully positions will match in terms of what the server
                // has and what we expect it to have
                long oldBytesConfirmed = currentUpload.getConfirmed();
                // Confirmation must stay contiguous, so a receipt that starts beyond the confirmed
                // offset is ignored. With 1,000,000 confirmed, a receipt at offset 1,500,000
                // changes nothing.
                if (bytesConfirmed > oldBytesConfirmed) {
                    allCompleted = false;
                    continue;
                }

                long extraBytesConfirmed = bytesConfirmed + packetLength;
                // A receipt ending at or before the confirmed offset is a repeat. With 1,000,000
                // confirmed, offset 500,000 and size 500,000 end at 1,000,000 and are ignored,
                // while offset 1,000,000 and size 500,000 move it to 1,500,000.
                if (oldBytesConfirmed >= extraBytesConfirmed) {
                    allCompleted = false;
                    continue;
                }

                currentUpload.setConfirmed(extraBytesConfirmed);
                
                String surveyId  = currentUpload.getSurveyId();
                                   
                // The hook reports the raw receipt, the answer's survey ID and that survey's
                // confirmed fraction, which already includes this receipt.
                Map<String, Object> additionals = new HashMap<String, Object>();
                additionals.put("receipt", fields);
                additionals.put("survey_id",surveyId);
                additionals.put("progress", uploadProgress(currentUpload.getSurveyId()));
                reactorController.getHookManager().throwHook("compassAnswerUploadReceipt", additionals);
                
                if ("OK".equals(error)) {
                    // Complete once the confirmed end reaches the size that counts the 2 extra
                    // header bytes.
                    if (extraBytesConfirmed >= totalLength) {
                        // server confirms we've uploaded it all
                        Console.println("Finished uploading survey answer " + file.getName());
                        currentUpload.setResult(error);

                        // we don't need the file anymore
                        if (file.delete()) {
                            Console.println("Saved survey file deleted!");
                        } else {
                            Console.println("Error deleting file");
                        }
                        // Also tries to remove the survey folder; File.delete on a directory
                        // succeeds only when it is empty, so the folder stays while other files
                        // remain in it.
                        file.getParentFile().delete();    
                        
						HashMap<String, Object> extras = new HashMap<String, Object>();
                        reactorController.getHookManager().throwHook("compassAnswerUploadCompleted", extras);
                    } else {
                        allCompleted = false;
                    }
                } else {
                    // handle rejected survey answers upload
                    Console.println("Uploading of answer " + file.getName()
                            + " failed, response: " + error);
                    // InvalidPart rewinds both sent and confirmed to the server's progress value,
                    // so sending resumes from there. Any other response ends this answer and makes
                    // the fail target the end target.
                    if("InvalidPart".equals(error)) {
                        long byteProgress = fields.getLong(RECEIPT_PROGRESS);
                        currentUpload.setSent(byteProgress);
                        currentUpload.setConfirmed(byteProgress);
                        allCompleted = false;
                    }
                    else {

                        currentUpload.setResult(error);
                        currentInfo.setEndTarget(currentInfo.getFailTarget());
                    }
                }
            }

            // The dialog shows the overall percentage across all answers, not just this one.
            if(uploadDialog != null)
                uploadDialog.setProgress(uploadPercentage());

            // The timer is cancelled before the end target runs so the timeout cannot fire
            // afterwards. The record is removed so the next uploadSavedSurveys starts with a new
            // upload ID.
            if (allCompleted) {
                if(timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timerTask = null;
                    timeoutTimer = null;
                }
                
                Console.println("Survey answer upload done!");

                // if we have any end target, this will invoke it
                String endTarget = currentInfo.getEndTarget();
                reactorController.getCurrentSection().invokeTarget(endTarget);
                this.uploadInfo.remove(CURRENT);               
                if(uploadDialog != null) {
                    uploadDialog.dismiss();
                    uploadDialog = null;
                }
            } else {
                // if there's more to send, look for more positions to send
                continueUpload(reactorController);
                // reset the timer
                if(timeoutTimer != null) {
                    // The timeout restarts from each receipt only while a task is pending. After
                    // it has fired, timeoutTimer is null and nothing is rescheduled.
                    if(timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                        long timeoutValue = currentInfo.getTimeout();
                        timerTask = new UploadTimerTask(currentInfo);
                        timeoutTimer.schedule(timerTask, timeoutValue);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // drop this, binary data is arriving we don't understand
        }

    }
    
    /**
     * Fires once after the timeout on the Timer's thread, locking the handler as receipts do. It
     * acts only if the record it was made for is still current, so a task that outlives its upload
     * does nothing. It invokes the timeout target and replaces the end and fail targets with
     * "__null", so the upload keeps running but finishing it no longer invokes the original
     * targets.
     */
    public class UploadTimerTask extends TimerTask implements Runnable {
        private UploadInfo currentUpload;

        UploadTimerTask(UploadInfo upload) {
            this.currentUpload = upload;
        }
        
        @Override
        public void run() {
            synchronized (SurveyUploadHandler.this) {
                UploadInfo current = uploadInfo.get(CURRENT);
                if(currentUpload == current) {   
                    String timeoutTarget = currentUpload.getTimeoutTarget();
                    reactorController.getCurrentSection().invokeTarget(timeoutTarget);
                    setUploadEndAndFailTarget(null, null);
                    // Clearing the timer stops later receipts from scheduling another timeout.
                    timeoutTimer = null;
                }
            }
        }
    }

    /**
     * Ratio of the record's totalConfirmed() to totalSize(); 0 when no upload is running.
     */
    synchronized double uploadProgress() {
        UploadInfo currentInfo = this.uploadInfo.get(CURRENT);
        if(currentInfo == null)
            return 0;
        long totalSize = currentInfo.totalSize();
        double percentage = (double) currentInfo.totalConfirmed() / totalSize;
        
        return percentage;
    }
    
    /**
     * Truncates rather than rounds: a fraction of 0.537 gives 53.
     */
    int uploadPercentage() {
        
        return (int) (uploadProgress() * 100);
        
    }
    
    /**
     * The text box supplies the dialog title and, if it has any, its first command as the dialog's
     * button.
     */
    public void showUploadDialog(final TextBox textBox, final ReactorSection section, final UserInterface ui) {
        doUploadDialog(true, textBox, section, ui);
    }
 
    /**
     * Replaces the current record's targets, storing "__null" for a null argument; does nothing
     * when no upload is running.
     */
    public synchronized void setUploadEndAndFailTarget(String successTarget, String failTarget) {
        UploadInfo currentInfo = this.uploadInfo.get(CURRENT);
        if(currentInfo == null)
            return;
        if(failTarget == null)
            failTarget = "__null";
        
        if(successTarget == null)
            successTarget = "__null";
         
        currentInfo.setEndTarget(successTarget);
        currentInfo.setFailTarget(failTarget);
    }
    
    /**
     * Confirmed bytes summed over one survey's answers, divided by their summed sizes. For
     * example, answers of 1,000,002 and 500,002 bytes with 500,000 and 500,002 confirmed give
     * 1,000,002 / 1,500,004, about 0.667. Returns 0 when no upload is running or it has no
     * answers.
     */
    public synchronized float uploadProgress(String surveyId) {
        
        UploadInfo currentInfo = this.uploadInfo.get(CURRENT);
        if(currentInfo == null)
             return 0;
        
        List<UploadInfo.SurveyUploadInfo> surveyAnswers = new ArrayList<UploadInfo.SurveyUploadInfo>();
        surveyAnswers.addAll(currentInfo.getSurveyAnswers());
       
        if(surveyAnswers.size() == 0)
            return 0;
        
        long totalSize = 0;
        long totalProgress = 0;
        for(UploadInfo.SurveyUploadInfo surveyListElement : surveyAnswers) {
            if(surveyListElement.getSurveyId().equals(surveyId)) {
                long listSize = surveyListElement.getSize();
                long listProgress  = surveyListElement.getConfirmed();
                totalSize += listSize;
                totalProgress += listProgress;
            }
            
        }
        
        // no answers of this survey in the upload count as 100% done
        if(totalSize == 0)
            return 1;
                
        float percentage = (float) ((double) totalProgress / (double) totalSize);
        
        return percentage;
    }
      
    /**
     * Runs before a reconnect and sets each unresolved answer's sent position back to its
     * confirmed position, so segments that were sent but never confirmed go out again. Answers
     * with a result are left alone.
     */
    private synchronized void resetSentAndUnconfirmed() {
     
        UploadInfo currentInfo = this.uploadInfo.get(CURRENT);
        if(currentInfo == null)
            return;
        
        List<UploadInfo.SurveyUploadInfo> surveyAnswers = currentInfo.getSurveyAnswers();
        
        if(surveyAnswers.size() == 0)
            return;
        
        for(UploadInfo.SurveyUploadInfo currentUpload : surveyAnswers) {
            // we don't re-send confirmed data, so take data as confirmed as sent
            // as we're starting fresh after reconnecting
            long confirmed = currentUpload.getConfirmed();
            if(currentUpload.getResult() != null)
                continue;
            currentUpload.setSent(confirmed);
        }
        
    }
    
    /**
     * connectStart rewinds unconfirmed data. connectSuccess resumes the running upload, or, when
     * none exists, starts one for all stored surveys with no targets and no timeout.
     */
    public void handleHook(String hook, Map<String, Object> extras) {

        if("connectStart".equals(hook)) {
            resetSentAndUnconfirmed();
        }

        if("connectSuccess".equals(hook)) {
            if(uploadInfo.get(SurveyUploadHandler.CURRENT) != null)
                continueUpload(reactorController);
            else
                uploadSavedSurveys(null, reactorController.getCurrentSection(), null, null, null, null);
        }
    }
    
    /**
     * Drops the record and stops its timer. Later receipts for it are then discarded, and the next
     * upload gets a new ID.
     */
    private synchronized void cancelCurrentUpload() {
        
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        uploadInfo.remove(CURRENT);
    
    }
    
    /**
     * "unload" hides the upload dialog but still returns false, so the target is not claimed;
     * "lc_cancel_upload" cancels the upload and returns true.
     */
    @Override  
    public boolean invokeTarget(ReactorSection section, UserInterface ui, String target) {
        if(Script.isMacro(target, "unload")) {
            doUploadDialog(false, null, section, null);
        }
        if(Script.isMacro(target, "lc_cancel_upload")) {
        	cancelCurrentUpload();
            return true;
        }
        return false;  
    }
    
    /**
     * Shows or hides the upload progress dialog on the UI thread. The label and target of the text
     * box's first command are read on the calling thread, and the dialog gets a positive button
     * that invokes that target in the given section. Showing needs a non-null textBox for the
     * title and does nothing while a dialog is already up; hiding dismisses any dialog and clears
     * the field.
     */
    public void doUploadDialog(final boolean show, final TextBox textBox, final ReactorSection section, final UserInterface ui) {
        String buttonLabel = null;
        String commandTarget = null;
        CommandObject command = null;
        if(textBox != null && textBox.getCommandCount() >= 1) { 
            command = (CommandObject) section.getObject(textBox.getCommandId(0));
            if(command != null) {
                commandTarget = textBox.getCommandTarget(0);
                buttonLabel = command.getLabel();
            }
        }
        final String cmdLabel = buttonLabel;
        final CommandObject cmd = command;
        final String target = commandTarget;
        
        Runnable task = new Runnable() {           
            public void run() {
                if(show) {
                    if(uploadDialog != null)
                        // if dialog is already shown, let the last dialog task take care of closing it
                        return;
                    if(ui != null && ui instanceof Re4ctorViewController)
                        ((Re4ctorViewController) ui).getStyleClass();
                    // Horizontal style with a maximum of 100 matches uploadPercentage; it cannot
                    // be cancelled with back or an outside touch.
                    uploadDialog = new ProgressDialog(ReactorController.reactorController.getRootActivity());
                    uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    uploadDialog.setMax(100);
                    uploadDialog.setCancelable(false);
                    uploadDialog.setTitle(textBox.getTitle());
                    if(cmd != null) {
                        uploadDialog.setButton(ProgressDialog.BUTTON_POSITIVE, cmdLabel, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               section.invokeTarget(target);
                           }     
                        });
                    }
                    uploadDialog.show();
                }
                else {
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }
                    uploadDialog = null;
                }
            }
        };
        reactorController.getRootActivity().runOnUiThread(task);
    }
     
}
