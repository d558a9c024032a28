/*
 * Carries one chunk of a resource named by a string id, with its last-modified time, total size
 * and the chunk's offset within the whole. The reading constructor does not copy the chunk: it
 * keeps the entire payload array and notes where the chunk starts, so getBuffer, getBufferOffset
 * and getChunkLength together describe the bytes.
 */
package com.dorvovik.net;

import com.dorvovik.io.DataInputWrapper;

import java.io.DataOutputStream;
import java.io.IOException;

public class ResourcePacket extends ReactorPacket {



    private long lastModified;
	private byte[] byteBuffer;
	private long resourceOffset, resourceTotalSize;
	private String resourceId;
	private int bufferOffset, chunkLength;
	
	public ResourcePacket(DataInputWrapper dis, byte []orgBuffer, int messageLen) {
		super(ReactorPacket.PACKET_TYPE_RESOURCE);
		// The bytes still available before and after the header fields give the header's length.
		// That length is the chunk's offset in orgBuffer because the stream starts at the
		// beginning of that array. An id of two ASCII characters makes it 4 + 24 + 4 = 32.
		int start = dis.available();
		resourceId = dis.readUTF();
		lastModified = dis.readLong();
		resourceTotalSize = dis.readLong();
		resourceOffset = dis.readLong();
		chunkLength = dis.readInt(); 
		bufferOffset = (start - dis.available());
		
		byteBuffer = orgBuffer;
		// Skips the chunk so the stream ends past it, even though its bytes are used from
		// orgBuffer.
		dis.skipBytes(chunkLength);
	}
		
	public ResourcePacket(String resourceId, byte[] data, long lastModified) {
		super(ReactorPacket.PACKET_TYPE_RESOURCE);
		this.resourceId = resourceId;
		this.lastModified = lastModified;	
		resourceTotalSize = data.length;
		resourceOffset = 0;
		byteBuffer = data;
		bufferOffset = 0;
		chunkLength = data.length;
	}
	
	public ResourcePacket(String resourceId, long lastMod) {
		super(ReactorPacket.PACKET_TYPE_RESOURCE);
		this.resourceId = resourceId;
		this.lastModified = lastMod;
		resourceTotalSize = 0;
		resourceOffset = 0;
		byteBuffer = new byte[0];
		bufferOffset = 0;
		chunkLength = 0;
	}
	
	public int getChunkLength() {
		return chunkLength;
	}

	public byte[] getBuffer() {
		return byteBuffer;
	}
	
	public int getBufferOffset() {
		return bufferOffset;		
	}
	
	public String getResourceId() {
		return resourceId;
	}

	public long getLastModified() {
		return lastModified;
	}
	
	public long getOffset() {
		return resourceOffset;
	}
	
	public long getTotalSize() {
		return resourceTotalSize;
	}
	
	/**
	 * For example, offset 900, chunk 100 and total 1000 is the last chunk; an empty resource with
	 * all three values zero also counts as last.
	 */
	public boolean isLast() {
		return (resourceOffset + chunkLength >= resourceTotalSize);
	}

	/**
	 * Writes the chunk in the layout the reading constructor takes: id, last modified, total
	 * size, offset, chunk length, then the chunk bytes.
	 */
	public void writePacketData(DataOutputStream dos) throws IOException {
		dos.writeUTF(resourceId);
		dos.writeLong(lastModified);
		dos.writeLong(resourceTotalSize);
		dos.writeLong(resourceOffset);
		dos.writeInt(chunkLength);
		dos.write(byteBuffer, bufferOffset, chunkLength);
	}
}
