package com.galnorex.format.mov;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.atom.MovieAtom;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the frames of a movie in the layout MOVWriter produces, whose atoms MOVEditor reads. Call
 * order is open, then getMediaProperties and getFrame, then close.
 */
public class MOVReader {
	private RandomAccessFile randomAccessFile = null;
	private MediaProperties mediaProperties = null;
	private MovieAtom movieAtom = null;

	public void open(File file) throws Exception {
		MOVEditor editor = new MOVEditor();
		editor.open(file);
		mediaProperties = editor.getMediaProperties();
		movieAtom = editor.getMovieAtom();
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
