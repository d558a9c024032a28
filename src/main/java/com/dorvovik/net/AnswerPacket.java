/*
 * Holds one user answer, keyed by section and object id, and turns it into or out of a binary
 * stream whose body layout depends on the packet type code. Each constructor fills only the fields
 * its type uses. writePacketData and readPacketData switch on the same codes, so the fields
 * written for a type must be the ones read back. Form answers (type 37) nest sub-packets, and the
 * local format tags each one with a string so media answers can be told apart when reading.
 * Helpers turn choice, multi-choice and text answers into selected ids or strings, and
 * getProcessedImageData shrinks an image file into JPEG bytes.
 */
package com.dorvovik.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvovik.Console;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.content.DateInput;
import com.dorvovik.io.DataInputWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

public class AnswerPacket extends ReactorPacket {

	/**
	 * Resource name and folder default to empty so the media branch of writePacketData can pass
	 * them to writeUTF, which throws on null; a read only overwrites them when the record carries
	 * them.
	 */
	String resourceName = "";

	String resourceFolder = "";

	public String answerSection, answerId;
	public int answerNumber;
	/**
	 * Media bytes for types 31, 35 and 36; null means the packet is not multimedia, as
	 * isMultimedia reports.
	 */
	public byte[] answerBuffer = null;
	/**
	 * Parallel to answerIds: the flag at index i says whether id i is selected, so it must be at
	 * least as long as answerIds.
	 */
	public boolean[] answerSelects;
	public int[] answerIds;
	public String inputAnswer;
	public Date dateAnswer;

	/**
	 * Tag written before each non-media packet in the local format; readers check for it or for
	 * "map", which marks a media answer.
	 */
	public static final String LOCAL_FORMAT_TYPE_IDENTIFIER_REACTOR_PACKET = "rp";
	
	String contentType;
	/**
	 * Sub-answers of a form answer; the read and add paths allocate it as AnswerPacket[], so only
	 * AnswerPacket instances can be stored there.
	 */
	public ReactorPacket[] ansPackets = null;

	public AnswerPacket(final int type, final DataInputWrapper dataIO) throws IOException {
		super(type);
		readPacketData(dataIO);
	}
	
	public AnswerPacket(final int type, final DataInputWrapper dataIO, final boolean localMedia) throws IOException {
		super(type);
		readPacketData(dataIO, localMedia);
	}

	/**
	 * Create an empty answer packet.
	 */
	public AnswerPacket(final int bodyId, final String section, final String obj) {
		super(bodyId);
		answerSection = section;
		answerId = obj;
	}

	public AnswerPacket(final int bodyId, final String section, final String obj, final int num) {
		super(bodyId);
		answerSection = section;
		answerId = obj;
		answerNumber = num;
	}

	public AnswerPacket(final int packetType, final String section, final String obj, final int num, final String answer) {
		super(packetType);
		answerSection = section;
		answerId = obj;
		answerNumber = num;
		inputAnswer = answer;
	}

	public AnswerPacket(final int type, final String section, final String obj, final int[] nums, final boolean[] sels, final String answer) {
		super(type);
		answerSection = section;
		answerId = obj;
		answerIds = nums;
		answerSelects = sels;
		inputAnswer = answer;
	}

	/**
	 * Nested AnswerPackets are copied recursively, while other sub-packets and the byte, id and
	 * flag arrays are shared by reference, so changing their elements affects both packets.
	 */
	public AnswerPacket(final AnswerPacket answerPacket) {
		super(answerPacket.getType());
		answerSection = answerPacket.answerSection;
		answerId = answerPacket.answerId;
		answerBuffer = answerPacket.answerBuffer;
		contentType = answerPacket.contentType;
		resourceName = answerPacket.resourceName;
		resourceFolder = answerPacket.resourceFolder;
		answerNumber = answerPacket.answerNumber;
		dateAnswer = answerPacket.dateAnswer;
		if (answerPacket.ansPackets != null) {
			ansPackets = new ReactorPacket[answerPacket.ansPackets.length];
			for (int i = 0; i < ansPackets.length; i++) {
				final ReactorPacket packet = answerPacket.ansPackets[i];
				if (packet instanceof AnswerPacket) {
					ansPackets[i] = new AnswerPacket((AnswerPacket) packet); 
				}else{
					ansPackets[i] = packet;
				}
			}
		}
		answerIds = answerPacket.answerIds;
		answerSelects = answerPacket.answerSelects;
		inputAnswer = answerPacket.inputAnswer;
	}

	/**
	 * Create an Free text input
	 */
	public AnswerPacket(final String section, final String obj, final String inputAnswer) {
		super(9);
		answerSection = section;
		answerId = obj;
		this.inputAnswer = inputAnswer;
	}

	/**
	 * Create an Free text input
	 */
	public AnswerPacket(final String section, final String obj, final String inputAnswer, final String contentType) {
		super(9);
		answerSection = section;
		answerId = obj;
		this.inputAnswer = inputAnswer;
		this.contentType = contentType;
	}

	/**
	 * Structured form based text input
	 */
	public AnswerPacket(final String section, final String obj, final ReactorPacket[] ansPacks) {
		super(37);
		answerSection = section;
		answerId = obj;
		ansPackets = ansPacks;
	}

	/**
	 * Choice based Answer input
	 */
	public AnswerPacket(final String section, final String conversationId, final int [] answerIds, final boolean[] answerSelections) {
		super(45);
		answerSection = section;
		answerId = conversationId;
		this.answerIds = answerIds;
		answerSelects = answerSelections;
	}

	/**
	 * Date text input
	 */
	public AnswerPacket(final String conversationSection, final String objectId, final Date date) {
		super(38);
		this.answerSection = conversationSection;
		answerId = objectId;
		dateAnswer = date;
	}

	public AnswerPacket(final int type, final String section, final String obj, final byte[] data, final String contentType) {
		super(type);
		answerSection = section;
		answerId = obj;
		answerBuffer = data;
		// A null content type is stored as empty so the media branch of writePacketData can always
		// write it.
		this.contentType = contentType == null ? "" : contentType;
	}

	public byte[] getAnswerData() {
		return answerBuffer;
	}

	public boolean isMultimedia() {
		return answerBuffer != null;
	}

	/**
	 * With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight without allocating
	 * pixels; getProcessedImageData then reuses these options for the real decode.
	 */
	private BitmapFactory.Options getBitmapOptions(final String filePath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPurgeable = true;
		try {
			BitmapFactory.decodeFile(filePath, options);
		} catch (final OutOfMemoryError e) {
			e.printStackTrace();
		}
		return options;
	}

	/**
	 * Loads an image from a given file, scales it down to a maximum side-length
	 * and returns a JPEG byte-array representation of that image.
	 * 
	 * @param param
	 *            "file|size1|size2|jpegQuality"; the larger of the two sizes
	 *            is used as maximum side-length for the image.
	 * @return The JPEG byte array content of the image, or null if something
	 *         went wrong.
	 */
	public byte[] getProcessedImageData(final String param) {
		final String[] allParams = param.split("\\|");
		byte[] content = null;
		Bitmap bitmap = null;
		if (allParams != null && allParams.length >= 3){
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final BitmapFactory.Options bitmapOption = getBitmapOptions(allParams[0]);
			try {
				final int maxSize = Integer.parseInt(allParams[1]);
				final int maxSize2 = Integer.parseInt(allParams[2]);
				// The larger of the two sizes wins, e.g. sizes 800 and 1024 give 1024.
				final int resizeSize = maxSize < maxSize2 ? maxSize2 : maxSize;
				final int jpegQuality = Integer.parseInt(allParams[3]);
				float scale = 1;
				bitmapOption.inJustDecodeBounds = false;
				if (resizeSize == 0) {
					bitmapOption.inSampleSize = 1;
				} else {
					// Integer division gives a coarse sample factor from the smaller ratio, e.g. a
					// 4000x3000 image with 1024 gives min(3, 2) = 2; an image smaller than
					// resizeSize gives 0, which the decoder treats like 1.
					bitmapOption.inSampleSize = Math.min(bitmapOption.outWidth / resizeSize, bitmapOption.outHeight / resizeSize);
				}
				if (resizeSize != 0 && (bitmapOption.outWidth > resizeSize || bitmapOption.outHeight > resizeSize)) {
					// The exact scale keeps the aspect ratio and fits the longer side: for
					// 4000x3000 and 1024 it is min(0.256, 0.341) = 0.256; images already within
					// bounds keep scale 1.
					scale = Math.min((float) resizeSize / bitmapOption.outWidth, (float) resizeSize / bitmapOption.outHeight);
				} else {
					scale = 1;
				}
				if (scale > 1) {
					scale = 1;
				}
				// The dimensions are saved before the real decode overwrites them with the sampled
				// size, so the target comes from the original: 4000x3000 at 0.256 becomes 1024x768
				// whatever the sample factor was.
				final int originalWidth = bitmapOption.outWidth;
				final int originalHeight = bitmapOption.outHeight;
				bitmap = BitmapFactory.decodeFile(allParams[0], bitmapOption);
				if (bitmap != null) {
					if (scale != 1) {
						final Bitmap bmp = Bitmap.createScaledBitmap(bitmap, (int) (originalWidth * scale), (int) (originalHeight * scale),false);
						// The unscaled bitmap is recycled as soon as the scaled copy exists, to
						// release its pixel memory early.
						bitmap.recycle();
						bitmap = bmp;
					}
					bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, baos);
					// The bytes are taken from the stream before the finally block closes it and
					// recycles the bitmap.
					content = baos.toByteArray();
					Console.println("new processed image size: " + content.length);
				}
				return content;
			} catch (final Throwable t) {
				Console.println("Could not scale image");
				return content;
			} finally {
				try {
					baos.close();
					if (bitmap != null) {
						bitmap.recycle();
					}
				} catch (final IOException e) {
					Console.println("Could not close stream: " + e.getMessage());
				}
			}
		}
		return null;
		
	}
	
	@Override
	public void writePacketData(final DataOutputStream dataOut) throws IOException {
		writePacketData(dataOut, false);
	}

	
	
	@Override
	public void writePacketData(final DataOutputStream dataOut, boolean localFormat) throws IOException {
		// Section and id always come first; types without a case below write nothing more.
		dataOut.writeUTF(answerSection);
		dataOut.writeUTF(answerId);
		switch (super.getType()) {
		case 45:
			// The count and each id go out as shorts, so ids outside the 16-bit range do not
			// survive a round trip.
			dataOut.writeShort(answerIds.length);
			for (int i = 0; i < answerIds.length; i++) {
				dataOut.writeShort(answerIds[i]);
				dataOut.writeBoolean(answerSelects[i]);
			}
			break;
		case 10:
			dataOut.writeShort(answerNumber);
			break;
		case 11:
			dataOut.writeInt(answerNumber);
			break;
		case 38:
			// The date is written as epoch milliseconds, then a formatted date string or an empty
			// one depending on the configuration flag, then the device's default time zone id.
			dataOut.writeLong(dateAnswer.getTime());
			if (Re4ctorApplication.currentApp.getRe4ctorConfig().disableDateInputTimeZoneBugfix) {
				dataOut.writeUTF(DateInput.dateToString(dateAnswer));
			} else {
				dataOut.writeUTF("");
			}
			dataOut.writeUTF(TimeZone.getDefault().getID());
			break;
		case 9:
			dataOut.writeUTF(inputAnswer);
			break;
		case 31:
		case 35:
		case 36:
			// Length-prefixed media bytes come first, then the content type, resource name and
			// folder; answerBuffer must be set for these types.
			dataOut.writeInt(answerBuffer.length);
			dataOut.write(answerBuffer);
			dataOut.writeUTF(contentType);
			dataOut.writeUTF(resourceName);
			dataOut.writeUTF(resourceFolder);
			break;
		case 37: {
			// In the plain format each sub-packet is written whole; in the local format media
			// answers write their own record, and every other sub-packet is preceded by the tag so
			// the reader can tell them apart.
			dataOut.writeShort(ansPackets.length);
			for (int i = 0; i < ansPackets.length; i++) {
				final ReactorPacket subPacket = ansPackets[i];
				if (subPacket instanceof MediaAnswerPacket && localFormat) {
					((MediaAnswerPacket)subPacket).writeLocalFormat(dataOut);
				} else {
					if (localFormat) {
						//mark that next packet is not a MediaAnswerPacket
						dataOut.writeUTF(LOCAL_FORMAT_TYPE_IDENTIFIER_REACTOR_PACKET);
						subPacket.writePacket(dataOut);
					} else {
						subPacket.writePacket(dataOut);
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}

	public void readPacketData(final DataInputWrapper dataIO) throws IOException {
		this.readPacketData(dataIO, false);
	}
	
	public void readPacketData(final DataInputWrapper dataIO, final boolean localFormat) throws IOException {
		answerSection = dataIO.readUTF();
		answerId = dataIO.readUTF();
		switch (super.getType()) {
		case 45: {
			final int size = dataIO.readShort();
			// Both arrays are sized from the count so each id keeps its flag at the same index.
			answerIds = new int[size];
			answerSelects = new boolean[size];
			for (int i = 0; i < size; i++) {
				answerIds[i] = dataIO.readShort();
				answerSelects[i] = dataIO.readBoolean();
			}
			break;
		}
		case 38:
			dateAnswer = new Date(dataIO.readLong());
			break;
		case 10:
			answerNumber = dataIO.readShort();
			break;
		case 11:
			answerNumber = dataIO.readInt();
			break;
		case 9:
			inputAnswer = dataIO.readUTF();
			break;
		case 31:
		case 35:
		case 36:
			final int len = dataIO.readInt();
			answerBuffer = dataIO.readByteArray(len);
			contentType = dataIO.readUTF();
			// MediaAnswerPacket ends its record after the content type.
			if (dataIO.available() > 0) {
				// When bytes remain they are taken as the name and folder; otherwise both keep
				// their empty defaults.
				resourceName = dataIO.readUTF();
				resourceFolder = dataIO.readUTF();
			}
			break;
		case 37: {
			final int themLen = dataIO.readShort();
			ansPackets = new AnswerPacket[themLen];
			for (int i = 0; i < themLen; i++) {
				if (localFormat) {
					// A tag other than the two known ones leaves its slot null.
					String type = dataIO.readUTF();
					if (type.equals(LOCAL_FORMAT_TYPE_IDENTIFIER_REACTOR_PACKET)) {
						ansPackets[i] = ReactorPacket.readParsePacket(dataIO);
					} else if (type.equals("map")) {
						ansPackets[i] = MediaAnswerPacket.parseLocalFormat(dataIO.dataIn);
					}
				} else {
					ansPackets[i] = ReactorPacket.readParsePacket(dataIO);
				}
			}
		}
		default:
			break;
		}
	}

	/**
	 * Type 10 matches the single chosen number; type 45 returns the flag stored for the id, or
	 * false if the id is absent; type 9 checks the id arrays when present, then falls back to
	 * answerNumber. E.g. ids [3, 5] with flags [true, false] give true for 3 and false for 5 and
	 * 8.
	 */
	public boolean isSelected(final int objId) {
		if (getType() == 10) {
			return answerNumber == objId;
		} else if (getType() == 45) {
			for (int i = 0; i < answerIds.length; i++) {
				if (answerIds[i] == objId) {
					return answerSelects[i];
				}
			}
		}
		if (getType() == 9) {
			if (answerIds != null && answerIds.length > 0) {
				for (int i = 0; i < answerIds.length; i++) {
					if (answerIds[i] == objId) {
						return answerSelects[i];
					}
				}
			}
			return (answerNumber == objId ? true : false);
		}
		return false;
	}

	/**
	 * Matches on object id only and casts every sub-packet to AnswerPacket; returns null when
	 * there is no form content or no match.
	 */
	public AnswerPacket getAnswerPacketWithObjectId(final String objectId) {
		if (this.ansPackets == null) {
			return null;
		}
		for (int i = 0; i < this.ansPackets.length; i++) {
			if (((AnswerPacket) this.ansPackets[i]).answerId.equals(objectId)) {
				return (AnswerPacket) this.ansPackets[i];
			}
		}
		return null;
	}

	/**
	 * Expects a non-empty form; returns the most recently appended sub-answer, since addFormAnswer
	 * adds at the end.
	 */
	public AnswerPacket getLastAnswerPacket() {
		if (this.ansPackets == null) {
			return null;
		}
		return (AnswerPacket) this.ansPackets[this.ansPackets.length - 1];
	}

	/**
	 * Replaces the sub-answer with the same section and id in place, keeping its position, and
	 * appends when none matches; ansPackets must be non-null.
	 */
	public void setFormAnswer(final AnswerPacket answerPacket) {
		for (int i = 0; i < this.ansPackets.length; i++) {
			final AnswerPacket subPacket = (AnswerPacket) this.ansPackets[i];
			if (subPacket.answerSection.equals(answerPacket.answerSection) && subPacket.answerId.equals(answerPacket.answerId)) {
				this.ansPackets[i] = answerPacket;
				return;
			}
		}
		this.addFormAnswer(answerPacket);
	}

	public void addFormAnswer(final AnswerPacket subPacket) {
		// Grows the array by exactly one and copies the old entries, so each add costs time linear
		// in the form size.
		final ReactorPacket[] newPacketBuffer = new AnswerPacket[this.ansPackets.length + 1];
		System.arraycopy(this.ansPackets, 0, newPacketBuffer, 0, this.ansPackets.length);
		newPacketBuffer[this.ansPackets.length] = subPacket;
		this.ansPackets = newPacketBuffer;
	}

	public void printRecursive() {
		Console.println(toString());
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		switch (super.getType()) {
		case 38:
			return "DATEANSWER sec=" + answerSection + ", obj=" + answerId + ", date=" + dateAnswer.getTime();
		case 45:
			buf.append("MULTICHOICEANSWER sec=" + answerSection + ", obj=" + answerId + ", len=" + answerIds.length + " selected=");
			// len marks where the id list starts, so a comma comes only after the first selected
			// id, and "none" is added when nothing was appended; ids [3, 5, 7] with flags [true,
			// false, true] give "selected=3,7".
			final int len = buf.length();
			for (int i = 0; i < answerIds.length; i++) {
				if (answerSelects[i]) {
					if (buf.length() > len) {
						buf.append(',');
					}
					buf.append(answerIds[i]);
				}
			}
			if (len==buf.length()) {
				buf.append("none");
			}
			return buf.toString();
		case 10:
			return "CHOICEANSWER sec=" + answerSection + ", obj=" + answerId
					+ ", num=" + answerNumber;
		case 9:
			return "TEXTANSWER sec=" + answerSection + ", obj=" + answerId
					+ ", ans=" + inputAnswer;
		case 11:
			return "NUMERICANSWER sec=" + answerSection + ", obj=" + answerId
					+ ", num=" + answerNumber;
		case 37:
			buf.append("FORMANSWER sec=" + answerSection + ", obj=" + answerId
					+ ", len=" + ansPackets.length + " {");
			buf.append('\n');
			// Each sub-answer goes on its own tab-indented line through its own toString, so
			// nested forms recurse.
			for (int i = 0; i < ansPackets.length; i++) {
				buf.append('\t');
				buf.append(((AnswerPacket) ansPackets[i]).toString());
				buf.append('\n');
			}
			buf.append("} sec=" + answerSection + ", obj=" + answerId);
			return buf.toString();
		case 31:
		case 35:
		case 36:
			return "MULTIMEDIAANSWER sec=" + answerSection + ", obj=" + answerId + 
					", type=" + getType() + ", len=" + (answerBuffer == null ? "-" : ""+answerBuffer.length) + ", content_type="
					+ contentType;
		}
		return "?";
	}

	/**
	 * Gives the bare answer value: text as is, numbers in decimal, selected multi-choice ids
	 * comma-joined (empty if none); any other type gives an empty string.
	 */
	public String asString() {
		switch (super.getType()) {
		case 9:
			return inputAnswer;
		case 10:
			return String.valueOf(answerNumber);
		case 11:
			return String.valueOf(answerNumber);
		case 45: {
			final StringBuffer strBuf = new StringBuffer(); 
			for (int j = 0; j < answerIds.length; j++) {
				if (answerSelects[j]) {
					if (strBuf.length() > 0) {
						strBuf.append(",");
					}
					strBuf.append(answerIds[j]);
				}
			}
			return strBuf.toString();
		}
		}
		return "";
	}

	/**
	 * Meant for choice answer packets.
	 * @return a choice answer id
	 */
	public int getChoiceAnswerId(){
		return answerNumber;
	}
	/**
	 * Return the selected answers for this answer.
	 * For multi-choice answers the array consists of the
	 * intArray answerIds where the corresponding applicable field of the boolean
	 * array, answerSelects, is true.
	 * For choice answers the array is a one length array
	 * with the intValue answerNumber.
	 * For other AnswerPacket types the empty array is returned.
	 */
	public int[] getSelectedAnswers(){
		if (getType() == 45) {
			// The result is sized by the selection count so the loop fills it exactly, e.g. flags
			// [false, true, true] over ids [4, 6, 9] give [6, 9].
			int[] selectedAnswers = new int[getAmountOfAnsweredSelections()];
			int indexCounter = 0;
			for (int i = 0; i < answerIds.length; i++) {
				if (answerSelects[i]) {
					selectedAnswers[indexCounter] = answerIds[i];
					indexCounter++;
				}
			}
			return selectedAnswers;
		} else if (getType() == 10) {
			return new int[]{answerNumber};
		} else {
			Console.println("getSelectedAnswers() does not work on packet type: " + getType());
		}

		return new int[0];
	}

	/**
	 * Non-text answers reuse getSelectedAnswers and turn each id into decimal text; text answers
	 * are split on commas, e.g. "2,4" gives ["2", "4"]; empty results return the shared empty
	 * array.
	 */
	public String[] getSelectedStringAnswerIds() {
		Console.println("getSelectedStringAnswerIds... is textanswer? " + (getType() == 9) + ", type is " + getType());
		if ( getType() != 9 ) {
			final int[] ans = getSelectedAnswers();
			if (ans.length <= 0) {
				return ReactorController.EMPTY_STRING_ARRAY;
			}
			final String[] ansStr = new String[ans.length];
			for (int i = 0 ; i < ansStr.length ; i++) {
				ansStr[i] = String.valueOf(ans[i]);
			}
			return ansStr;
		} else {
			if ( inputAnswer == null || inputAnswer.length() == 0 ) {
				return ReactorController.EMPTY_STRING_ARRAY;
			}
			Console.println("inputAnswer: " + inputAnswer);
			return inputAnswer.split(",");
		}
	}
	
	public int getAmountOfAnsweredSelections(){
		// Only type 45 counts true flags; every other type reports zero.
		int counter = 0;
		if (getType() == 45) {
			for (int i = 0; i < answerSelects.length; i++) {
				if (answerSelects[i]) {
					counter++;
				}
			}
		}
		return counter;
	}
	
	public void writeLocalFormat(final DataOutputStream dos) throws IOException{
		// The tag comes first so readLocalFormat can dispatch, then the packet is written with the
		// local-format flag so form sub-packets get tagged too.
		dos.writeUTF(LOCAL_FORMAT_TYPE_IDENTIFIER_REACTOR_PACKET);
		writePacket(dos, true);
	}
	
	/**
	 * Read next packet from dis and return the read AnswerPacket
	 */
	public static AnswerPacket readLocalFormat(final DataInputStream dis) throws IOException{
		// A "map" tag is parsed as a media answer; an unknown tag yields null.
		AnswerPacket answerPacket = null;
		String localFormatType = dis.readUTF();
		if (localFormatType.equals(LOCAL_FORMAT_TYPE_IDENTIFIER_REACTOR_PACKET)) {
			answerPacket = (AnswerPacket) ReactorPacket.readParsePacket(dis, true);
		}else if (localFormatType.equals("map")) {
			answerPacket = MediaAnswerPacket.parseLocalFormat(dis);
		}
		return answerPacket;
	}

	public String getContentType() {
		return contentType;
	}

	public static boolean isAnswerPacketType(final int packetType) {
		// Accepts exactly the nine type codes that the read and write switches give an answer
		// body.
		return packetType == 9 ||
				packetType == 10 ||
				packetType == 11 ||
				packetType == 31 ||
				packetType == 35 ||
				packetType == 36 ||
				packetType == 37 ||
				packetType == 38 ||
				packetType == 45;
	}
	
}
