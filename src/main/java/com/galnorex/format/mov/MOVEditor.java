/*
 * Rewrites the header properties of an existing MOV file in place. open parses the file type, wide
 * and data atoms, skips the payload and reads the movie atom, recording where the payload and
 * movie atom start. edit copies new properties into those open read and overwrites the movie atom
 * at its recorded offset. Call open, then edit, then close.
 */
package com.galnorex.format.mov;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.atom.DataAtom;
import com.galnorex.format.mov.atom.FileTypeAtom;
import com.galnorex.format.mov.atom.MovieAtom;
import com.galnorex.format.mov.atom.WideAtom;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class MOVEditor {
	private File file = null;
	private RandomAccessFile randomAccessFile = null;

	private MediaProperties mediaProperties = new MediaProperties();
	private MovieAtom movieAtom = null;

	private int payloadOffset = 0;
	private int movieAtomOffset = 0;

	public void open(File file) throws Exception {
		this.file = file;
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		try {
			FileTypeAtom fileTypeAtom = new FileTypeAtom();
			fileTypeAtom.read(dis);

			WideAtom wideAtom = new WideAtom();
			wideAtom.read(dis);

			DataAtom dataAtom = new DataAtom();
			dataAtom.read(dis);
			// getSize includes the 8 header bytes already read, so only the payload is skipped.
			dis.skipBytes(dataAtom.getSize() - 8);

			// For example, a 20-byte file type atom and an 8-byte wide atom put the payload at 36.
			payloadOffset = fileTypeAtom.getSize() + wideAtom.getSize() + 8;
			movieAtomOffset = fileTypeAtom.getSize() + wideAtom.getSize() + dataAtom.getSize();

			movieAtom = new MovieAtom(payloadOffset, mediaProperties);
			movieAtom.read(dis);
		} finally {
			dis.close();
		}
	}

	public void edit(MediaProperties mediaProperties) throws Exception {
		// The movie atom writes the properties that open read, so the new values go into them
		// first. The sample count stays the one of the file's sample table.
		this.mediaProperties.setFrameRate(mediaProperties.getFrameRate());
		this.mediaProperties.setSize(mediaProperties.getWidth(), mediaProperties.getHeight());
		this.mediaProperties.setDepth(mediaProperties.getDepth());
		this.mediaProperties.setResolution(mediaProperties.getHorizontalResolution(), mediaProperties.getVerticalResolution());
		// Needs open first for file, movieAtom and movieAtomOffset; the file is not truncated
		// after the write.
		randomAccessFile = new RandomAccessFile(file, "rw");
		byte[] movieAtomData = movieAtom.getBytes();
		randomAccessFile.seek(movieAtomOffset);
		randomAccessFile.write(movieAtomData);
	}

	public void close() throws Exception {
		if (randomAccessFile != null) {
			randomAccessFile.close();
		}
	}

	public MediaProperties getMediaProperties() {
		return mediaProperties;
	}

	/**
	 * @return the movie atom read by open, with the sample table
	 */
	public MovieAtom getMovieAtom() {
		return movieAtom;
	}
}
