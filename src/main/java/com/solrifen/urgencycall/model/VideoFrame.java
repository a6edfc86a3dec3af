/*
 * Stores a video frame as a private copy of the first dataLen bytes of the given buffer, together
 * with its format and size. Later writes to the caller's buffer do not reach it.
 */
package com.solrifen.urgencycall.model;

import com.solrifen.model.Model;

public class VideoFrame extends Model {
	private byte[] data;
	private int dataLen;
	private int format;
	private int height;
	private int width;

	public VideoFrame(byte[] data, int dataLen, int format, int height, int width) {
		super();
		this.data = new byte[dataLen];
		// A dataLen greater than data.length makes arraycopy throw.
		System.arraycopy(data, 0, this.data, 0, dataLen);
		this.dataLen = dataLen;
		this.format = format;
		this.height = height;
		this.width = width;
	}

	public byte[] getData() {
		return data;
	}

	public int getDataLen() {
		return dataLen;
	}

	public int getFormat() {
		return format;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
