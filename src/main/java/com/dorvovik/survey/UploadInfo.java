/*
 * Holds the state of one upload batch: an id, three target strings for end, failure and timeout, a
 * timeout value, and a list of per-answer entries. Each entry tracks a file with its size and its
 * byte counts sent and confirmed. The package-private totals sum across the list, so a caller can
 * derive overall progress, such as bytes still awaiting confirmation.
 */
package com.dorvovik.survey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadInfo {
	private String uploadId;
	private String endTarget;
	private String failTarget;
	private String timeoutTarget;
	private long   timeout;
	/**
	 * Entries keep insertion order, and the list is handed out directly by getSurveyAnswers, so
	 * changes made through that list show up in the totals.
	 */
	private ArrayList<SurveyUploadInfo> surveyAnswers = new ArrayList<SurveyUploadInfo>();
	
	public static class SurveyUploadInfo {
		/**
		 * Joins the file name, minus its last seven characters, with the survey id taken from the
		 * parent directory; for example a name of 12 characters keeps its first 5.
		 */
		public String getAnswerId() {
			String fileName     = getFile().getName();
			String dirName      = getFile().getParent();
			String surveyId     = dirName.substring(dirName.lastIndexOf('/')+2);
			String idPrefixName = fileName.substring(0, fileName.length()-7);
			return idPrefixName+"."+surveyId;
		}
		
		/**
		 * Takes the parent path from two characters past its last '/'; for parent "/x/d9", the
		 * last '/' is at index 2, so the result starts at index 4 and is "9".
		 */
		public String getSurveyId() {
			return getFile().getParent().substring(getFile().getParent().lastIndexOf('/')+2);
		}
		
		private File file;
		private long   size;
		/**
		 * Bytes handed to the transport so far; inFlight treats sent minus confirmed as bytes
		 * still awaiting acknowledgement.
		 */
		private long   sent;
		private long   confirmed;
		private String result;
		
		public File getFile() {
			return file;
		}
		public void setFile(File file) {
			this.file = file;
		}
		public long getSize() {
			return size;
		}
		public void setSize(long size) {
			this.size = size;
		}
		public long getSent() {
			return sent;
		}
		public void setSent(long sent) {
			this.sent = sent;
		}
		public long getConfirmed() {
			return confirmed;
		}
		public void setConfirmed(long confirmed) {
			this.confirmed = confirmed;
		}
		public String getResult() {
			return result;
		}
		public void setResult(String infoString) {
			this.result = infoString;
		}
	}

	public String getUploadId() {
		return uploadId;
	}
	public void setUploadId(String uploadId) {
		this.uploadId = uploadId;
	}
	public String getEndTarget() {
		return endTarget;
	}
	public void setEndTarget(String endTarget) {
		this.endTarget = endTarget;
	}
	public String getFailTarget() {
		return failTarget;
	}
	public void setFailTarget(String failTarget) {
		this.failTarget = failTarget;
	}
	public String getTimeoutTarget() {
		return timeoutTarget;
	}
	public void setTimeoutTarget(String timeoutTarget) {
		this.timeoutTarget = timeoutTarget;
	}
	public List<SurveyUploadInfo> getSurveyAnswers() {
		return surveyAnswers;
	}
	public void addSurveyAnswer(SurveyUploadInfo info) {
		this.surveyAnswers.add(info);
	}
	/**
	 * Removal uses equals, which this class does not override, so only the same instance is
	 * removed; returns false if it was not in the list.
	 */
	public boolean removeSurveyAnswer(SurveyUploadInfo info) {
		return this.surveyAnswers.remove(info);
	}
	public long getTimeout() {
		return timeout;
	}
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}
	
	long totalSize() {
		long totalSize = 0L;
		for (SurveyUploadInfo info: surveyAnswers) {
			totalSize+=info.getSize();
		}
		return totalSize;
	}
	
	/**
	 * For example, entries with sent/confirmed of 100/40 and 50/50 give 60 bytes in flight.
	 */
	long inFlight() {
		long inFlight = 0L;
		for (SurveyUploadInfo info: surveyAnswers) {
			inFlight+=info.getSent()-info.getConfirmed();
		}
		return inFlight;
	}

	long totalConfirmed() {
		long totalConfirmed = 0L;
		for (SurveyUploadInfo info: surveyAnswers) {
			totalConfirmed+=info.getConfirmed();
		}
		return totalConfirmed;
	}
}
