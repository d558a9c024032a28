/*
 * Sends one media answer by copying a file from local disk into the packet at the moment it is
 * written, and can also store the answer compactly by recording only the file path. The wire form
 * is section, id, a four-byte file size, the file bytes and the content type. The local form is an
 * identifier string, the packet type, a length and a body holding section, id, path and content
 * type; parseLocalFormat reads it back after its caller has consumed the identifier. A missing or
 * empty file never stops either path: it is only logged, and the wire form then carries zero
 * bytes.
 */
package com.dorvovik.net;

import com.dorvovik.ClientLogHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Answer packet carrying a media file (image, video or audio).
 */
public class MediaAnswerPacket extends AnswerPacket {


    private static final String TAG = MediaAnswerPacket.class.getSimpleName();
	
	/**
	 * Read only when the wire form is written, so the file must still exist at send time, not at
	 * construction time.
	 */
	private String filePath;
	
	public MediaAnswerPacket(int type, String section, String itemId, String filePath, String contentType) {
		super(type, section, itemId);
		this.filePath = filePath;
		this.contentType=contentType;

    }

    @Override
    public void writePacketData(DataOutputStream dos) throws IOException {
        writePacketData(dos,false);
    }

    public void writePacketData(DataOutputStream dos, boolean fixUnconverted) throws IOException {

		dos.writeUTF(answerSection);
		dos.writeUTF(answerId);
		int type = super.getType();
		// For any other packet type the payload stops after section and id, with no size, bytes or
		// content type.
		if(type != PACKET_TYPE_IMAGE_ANSWER && type != PACKET_TYPE_VIDEO_ANSWER && type != PACKET_TYPE_AUDIO_ANSWER) {
			return;
		}
        File file= new File(filePath);
        if(file.exists()) {
            //Write file to payload.
            dos.writeInt((int)file.length());

            // An empty file still gets size 0 and no bytes, the same layout as a missing one.
            if (file.length() == 0) {
                ClientLogHelper.warn(TAG, "writePacketData: section: " + answerSection + " id: " + answerId + " file: " + filePath + " is empty");
            }

            FileInputStream fis=new FileInputStream(file);
            // Copies the file through a 50000-byte buffer, stopping when read reports end of file.
            byte []buff=new byte[50000];
            while (true) {
                int len=fis.read(buff);
                if (len<=0) break;
                dos.write(buff,0,len);
            }
            fis.close();
        } else {
            //If file is missing, we just assume size zero.
            ClientLogHelper.warn(TAG, "writePacketData: section: " + answerSection + " id: " + answerId + " file: " + filePath + " does not exist");
            dos.writeInt(0);
        }
		// The content type always comes last, after the file bytes or the zero size.
		dos.writeUTF((contentType));
	}

	public static final String LOCAL_FORMAT_TYPE_IDENTIFIER= "map";  //MediaAnswerPacket
    //Local storage format: file path is stored instead of the file content.
    public void writeLocalFormat(DataOutputStream dos) throws IOException {

        // The identifier is written before the type and parseLocalFormat does not read it, so a
        // reader of stored records has to take it off first to know which parser to call.
        dos.writeUTF(LOCAL_FORMAT_TYPE_IDENTIFIER);
        // The body goes through a temporary buffer so its byte length can be written ahead of it.
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        DataOutputStream tmp=new DataOutputStream(baos);

        tmp.writeUTF(answerSection);
        tmp.writeUTF(answerId);
        tmp.writeUTF(filePath);
        tmp.writeUTF(contentType);

        byte data[]=baos.toByteArray();
        dos.writeShort(getType());
        dos.writeInt(data.length);
        dos.write(data);
        //Just to log issues
        File file= new File(filePath);
        if(!file.exists()) {
            ClientLogHelper.warn(TAG, "writeLocalFormat: section: " + answerSection + " id: " + answerId + " file: " + filePath + " does not exist");
        }
        else if(file.length()==0) {
            ClientLogHelper.warn(TAG, "writeLocalFormat: section: " + answerSection + " id: " + answerId + " file: " + filePath + " is empty");
        }
    }

    public static MediaAnswerPacket parseLocalFormat(DataInputStream dis) throws  IOException {


        int type =dis.readShort();
        int len = dis.readInt();
        // readFully throws EOFException if the stream ends before len bytes have arrived.
        byte data[]=new byte[len];
        dis.readFully(data);
        // Fields are read from the body buffer, so any bytes after the four strings are skipped
        // along with the rest of len.
        DataInputStream tmp=new DataInputStream(new ByteArrayInputStream(data));

        String ans_section = tmp.readUTF();
        String ans_id = tmp.readUTF();
        String filePath = tmp.readUTF();
        String contentType = tmp.readUTF();

        //Just to log issues
        File file= new File(filePath);
        if(!file.exists()) {
            ClientLogHelper.warn(TAG, "parseLocalFormat: section: " + ans_section + " id: " + ans_id + " file: " + filePath + " does not exist");
        }
        else if(file.length()==0) {
            ClientLogHelper.warn(TAG, "parseLocalFormat: section: " + ans_section + " id: " + ans_id + " file: " + filePath + " is empty");
        }

        // The file is not opened here; a path that no longer exists later becomes a zero-length
        // payload when the packet is sent.
        return new MediaAnswerPacket(type,ans_section,ans_id,filePath,contentType);
    }


	public String getFilePath() {
		return filePath;
	}

}
