package com.galnorex.format.mov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnorex.format.MediaProperties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class MOVFormatTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final byte[][] frames = { frame(100, 1), frame(250, 2), frame(70, 3) };

	@Test
	public void writerLaysOutTheAtomsAndReaderReturnsEachFrame() throws Exception {
		File file = write(12);
		ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));

		assertEquals("ftyp 20", atomAt(bytes, 0));
		assertEquals("wide 8", atomAt(bytes, 20));
		assertEquals("mdat 428", atomAt(bytes, 28));
		assertEquals("moov " + (bytes.capacity() - 456), atomAt(bytes, 456));
		int stco = new String(bytes.array(), StandardCharsets.ISO_8859_1).indexOf("stco");
		assertEquals(Arrays.asList(3, 36, 136, 386), Arrays.asList(bytes.getInt(stco + 8), bytes.getInt(stco + 12),
				bytes.getInt(stco + 16), bytes.getInt(stco + 20)));

		MOVReader reader = new MOVReader();
		reader.open(file);
		MediaProperties properties = reader.getMediaProperties();
		assertEquals(Arrays.asList(12, 320, 240, 24, 3), Arrays.asList(properties.getFrameRate(), properties.getWidth(),
				properties.getHeight(), properties.getDepth(), properties.getSampleCount()));
		for (int i = 0; i < frames.length; i++) {
			assertArrayEquals(frames[i], reader.getFrame(i));
		}
		reader.close();
	}

	@Test
	public void editorRewritesOnlyWhatDependsOnTheFrameRate() throws Exception {
		File file = write(12);
		byte[] before = Files.readAllBytes(file.toPath());

		MOVEditor editor = new MOVEditor();
		editor.open(file);
		MediaProperties properties = editor.getMediaProperties();
		assertEquals(Arrays.asList(12, 3), Arrays.asList(properties.getFrameRate(), properties.getSampleCount()));
		properties.setFrameRate(3);
		editor.edit(properties);
		editor.close();

		byte[] after = Files.readAllBytes(file.toPath());
		assertEquals(before.length, after.length);
		assertArrayEquals(Arrays.copyOf(before, 456), Arrays.copyOf(after, 456));
		// the movie and track durations, and the media time scale
		int changed = 0;
		for (int i = 456; i < after.length; i++) {
			changed += before[i] != after[i] ? 1 : 0;
		}
		assertTrue("bytes changed: " + changed, changed > 0 && changed <= 12);
		MOVReader reader = new MOVReader();
		reader.open(file);
		assertEquals(3, reader.getMediaProperties().getFrameRate());
		assertArrayEquals(frames[2], reader.getFrame(2));
		reader.close();

		// properties made anew, not the editor's own
		editor = new MOVEditor();
		editor.open(file);
		editor.edit(new MediaProperties(5, 320, 240, 24, (short) 72, (short) 72));
		editor.close();
		reader.open(file);
		assertEquals(Arrays.asList(5, 3), Arrays.asList(reader.getMediaProperties().getFrameRate(),
				reader.getMediaProperties().getSampleCount()));
		reader.close();
	}

	@Test
	public void readerRefusesAFileThatIsNotAMovie() throws Exception {
		File file = folder.newFile("notes.mov");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("these are not atoms at all".getBytes(StandardCharsets.US_ASCII));
		}
		try {
			new MOVReader().open(file);
			fail("a text file was read as a movie");
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("Unexpected type"));
		}
	}

	private File write(int frameRate) throws Exception {
		File file = new File(folder.getRoot(), "movie.mov");
		MOVWriter writer = new MOVWriter(frameRate, 320, 240, 24);
		writer.open(file);
		for (byte[] frame : frames) {
			writer.writeJPEGFrame(frame);
		}
		writer.close();
		return file;
	}

	private static String atomAt(ByteBuffer bytes, int offset) {
		return new String(bytes.array(), offset + 4, 4, StandardCharsets.US_ASCII) + " " + bytes.getInt(offset);
	}

	private static byte[] frame(int length, int value) {
		byte[] frame = new byte[length];
		Arrays.fill(frame, (byte) value);
		return frame;
	}
}
