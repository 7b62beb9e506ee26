/*
 * Builds a MOV file by hand from every JPEG-named file in a fixed directory. init writes the file
 * type, wide and data atom headers and records where the data atom's size and payload lie. start
 * appends each image as one sample in file name order, then the movie atom, and then patches the
 * data atom's size through a RandomAccessFile. init must run before start, since start uses the
 * stream and offsets it sets.
 */
package com.galnorex.debug;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.atom.Atom;
import com.galnorex.format.mov.atom.DataAtom;
import com.galnorex.format.mov.atom.FileTypeAtom;
import com.galnorex.format.mov.atom.MovieAtom;
import com.galnorex.format.mov.atom.WideAtom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class MOVWriterDebug implements FilenameFilter {
	private File dir = new File("/home/jdoe/Projects/Android/testing");
	private BufferedOutputStream bos;
	private File outputFile;	
	/**
	 * Byte position of the data atom's size field, the summed lengths of the file type and wide
	 * atoms.
	 */
	private int dataAtomSizeOffset = 0;
	private int payloadOffset = 0;
	private MediaProperties mediaPropertiesBean;
	
	public MOVWriterDebug() {
		mediaPropertiesBean = new MediaProperties(5, 213, 350, 24, (short)72, (short)72);
	}
	
	public void init() throws IOException {
		outputFile = new File(dir.getAbsolutePath() + File.separator + "jdoe.mov");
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
		// The payload begins after the data atom's 8-byte size and type header.
		payloadOffset = dataAtomSizeOffset + 8;
	}

	public void start() throws IOException {
		File[] files = dir.listFiles(this);
		// Sorting by name sets frame order, so frame10.jpg comes before frame2.jpg.
		Arrays.sort(files);
		int totalPayloadSize = 0;
		MovieAtom movieAtom = new MovieAtom(payloadOffset, mediaPropertiesBean);
		for (File file : files) {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
			byte[] buffer = new byte[(int)file.length()];
			
			int r = bis.read(buffer);
			bis.close();
			// A single read must fill the buffer; otherwise the stream is closed and neither the
			// movie atom nor the size fix is written.
			if (r != file.length()) {
				System.err.println("error reading");
				bos.close();
				return;
			}
			totalPayloadSize += r;
			mediaPropertiesBean.addSample();
			movieAtom.addSample(r);
			System.err.println("read " + file.getName() + " = " + r);
			handleImageData(buffer);
		}
		bos.write(movieAtom.getBytes());
		bos.flush();
		bos.close();
		fixupDataAtomSize(totalPayloadSize);
	}
	
	private void fixupDataAtomSize(int totalPayloadSize) throws IOException {
		RandomAccessFile fixup = new RandomAccessFile(outputFile, "rw");
		fixup.seek(dataAtomSizeOffset);
		// The size counts the 8 header bytes, so frames of 1000 and 1500 bytes give 2508.
		fixup.writeInt(totalPayloadSize + 8);
		fixup.close();		
	}

	private void handleImageData(byte[] buffer) throws IOException {
		bos.write(buffer);
		bos.flush();
	}

	public static void main(String[] args) {
		try {
			MOVWriterDebug mw = new MOVWriterDebug();
			mw.init();
			mw.start();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean accept(File dir, String name) {
		// Case-insensitive substring match, so photo.JPG passes, as does any name with jpg
		// anywhere in it.
		return name.toLowerCase().contains("jpg");
	}
}
