/*
 * Writes a MOV file of JPEG frames as they arrive. open writes the file type, wide and data atom
 * headers; each writeJPEGFrame appends one sample and records its size in the movie atom; close
 * appends the movie atom and patches the data atom size. Each instance handles one file, in the
 * order open, frames, close.
 */
package com.galnorex.format.mov;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.atom.Atom;
import com.galnorex.format.mov.atom.DataAtom;
import com.galnorex.format.mov.atom.FileTypeAtom;
import com.galnorex.format.mov.atom.MovieAtom;
import com.galnorex.format.mov.atom.WideAtom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MOVWriter {
	private BufferedOutputStream bos = null;
	private File outputFile = null;
	/**
	 * Offset of the data atom's size field, the file type plus wide atom lengths.
	 */
	private int dataAtomSizeOffset = 0;
	private int payloadOffset = 0;
	private int totalPayloadSize = 0;
	private MediaProperties mediaPropertiesBean;
	private MovieAtom movieAtom = null;

	public MOVWriter(int frameRate, int width, int height, int depth) {
		mediaPropertiesBean = new MediaProperties(frameRate, width, height, depth, (short) 72, (short) 72);
	}

	public void open(File outputFile) throws IOException {
		this.outputFile = outputFile;
		System.err.println(outputFile);
		if (!outputFile.exists()) {
			outputFile.createNewFile();
		}
		bos = new BufferedOutputStream(new FileOutputStream(outputFile));

		Atom atom = new FileTypeAtom();
		byte[] atomBytes = atom.getBytes();
		dataAtomSizeOffset += atomBytes.length;
		bos.write(atomBytes);
		bos.flush();

		atom = new WideAtom();
		atomBytes = atom.getBytes();
		dataAtomSizeOffset += atomBytes.length;
		bos.write(atomBytes);
		bos.flush();

		atom = new DataAtom();
		atomBytes = atom.getBytes();
		bos.write(atomBytes);
		bos.flush();
		
		payloadOffset = dataAtomSizeOffset + 8;
		movieAtom = new MovieAtom(payloadOffset, mediaPropertiesBean);
	}
	
	public void close() throws IOException {
		// Does nothing if open never ran.
		if (bos != null) {
			bos.write(movieAtom.getBytes());
			bos.flush();
			bos.close();
			// Patched after the stream is closed, because the size is known only once every frame
			// is written; 3 frames of 4000 bytes give 12008.
			fixupDataAtomSize(totalPayloadSize);
		}
	}

	public void writeJPEGFrame(byte[] buffer) throws IOException {
		// The payload total is an int, so past Integer.MAX_VALUE bytes it wraps.
		totalPayloadSize += buffer.length;
		mediaPropertiesBean.addSample();
		movieAtom.addSample(buffer.length);
		handleImageData(buffer);
	}
	
	private void fixupDataAtomSize(int totalPayloadSize) throws IOException {
		RandomAccessFile fixup = new RandomAccessFile(outputFile, "rw");
		fixup.seek(dataAtomSizeOffset);
		fixup.writeInt(totalPayloadSize + 8);
		fixup.close();		
	}

	private void handleImageData(byte[] buffer) throws IOException {
		bos.write(buffer);
		bos.flush();
	}
}
