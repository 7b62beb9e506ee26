package com.galnorex.format.mov;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.atom.DataAtom;
import com.galnorex.format.mov.atom.FileTypeAtom;
import com.galnorex.format.mov.atom.MovieAtom;
import com.galnorex.format.mov.atom.WideAtom;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the frames of a movie in the layout MOVWriter produces: FileTypeAtom, WideAtom, DataAtom,
 * then MovieAtom. Call order is open, then getMediaProperties and getFrame, then close.
 */
public class MOVReader {
	private RandomAccessFile randomAccessFile = null;
	private MediaProperties mediaProperties = null;
	private MovieAtom movieAtom = null;

	public void open(File file) throws Exception {
		mediaProperties = new MediaProperties();
		DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			FileTypeAtom fileTypeAtom = new FileTypeAtom();
			fileTypeAtom.read(dis);

			WideAtom wideAtom = new WideAtom();
			wideAtom.read(dis);

			DataAtom dataAtom = new DataAtom();
			dataAtom.read(dis);
			dis.skipBytes(dataAtom.getSize() - 8);

			int payloadOffset = fileTypeAtom.getSize() + wideAtom.getSize() + 8;
			movieAtom = new MovieAtom(payloadOffset, mediaProperties);
			movieAtom.read(dis);
		} finally {
			dis.close();
		}
		randomAccessFile = new RandomAccessFile(file, "r");
	}

	public MediaProperties getMediaProperties() {
		return mediaProperties;
	}

	/**
	 * @return the JPEG bytes of the given frame, counting from 0
	 */
	public synchronized byte[] getFrame(int frame) throws IOException {
		byte[] data = new byte[movieAtom.getSampleSize(frame)];
		randomAccessFile.seek(movieAtom.getSampleOffset(frame));
		randomAccessFile.readFully(data);
		return data;
	}

	public synchronized void close() throws IOException {
		if (randomAccessFile != null) {
			randomAccessFile.close();
			randomAccessFile = null;
		}
	}
}
