/*
 * Holds the last saved head image for the whole process: its compressed bytes and its file path.
 * The values stay until they are overwritten, and getInstance creates the single instance lazily
 * under a lock.
 */
package com.dalrito.lawyerframe.view.editheaderimg;

public class HeaderImgStore {
	public static HeaderImgStore mInstance;
	public byte[] headBitmapBytes;
	public String picPath;

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	private HeaderImgStore() {
	};

	public static synchronized HeaderImgStore getInstance() {
		if (mInstance == null) {
			mInstance = new HeaderImgStore();
		}
		return mInstance;
	}

	public byte[] getHeadBitmapBytes() {
		return headBitmapBytes;
	}

	public void setHeadBitmapBytes(byte[] headBitmapBytes) {
		this.headBitmapBytes = headBitmapBytes;		
	}
}
