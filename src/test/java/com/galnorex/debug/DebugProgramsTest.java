package com.galnorex.debug;

import static org.junit.Assert.assertEquals;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.MOVReader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Runs both debug programs on the fixed folders they read, with files this test makes there and
 * removes again.
 */
public class DebugProgramsTest {

	@Test
	public void writerMakesAMovieOfTheJpegFilesAndEditorSetsItsFrameRateTo2() throws Exception {
		File frames = new File("/home/jdoe/Projects/Android/testing");
		File editorFolder = new File("/home/jdoe/Videos/Stop-Motion/testing");
		frames.mkdirs();
		editorFolder.mkdirs();
		File[] jpegs = { new File(frames, "debug-test-1.jpg"), new File(frames, "debug-test-2.jpg") };
		File movie = new File(frames, "jdoe.mov");
		File edited = new File(editorFolder, "test.mov");
		try {
			for (int i = 0; i < jpegs.length; i++) {
				try (FileOutputStream out = new FileOutputStream(jpegs[i])) {
					out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9 });
				}
			}
			MOVWriterDebug.main(new String[0]);
			MediaProperties written = read(movie, 1);
			assertEquals(Arrays.asList(5, 213, 350), Arrays.asList(written.getFrameRate(), written.getWidth(), written.getHeight()));
			assertEquals(frames.list((folder, name) -> name.toLowerCase().contains("jpg")).length, written.getSampleCount());

			Files.copy(movie.toPath(), edited.toPath(), StandardCopyOption.REPLACE_EXISTING);
			MOVEditorDebug.main(new String[0]);
			assertEquals(2, read(edited, 1).getFrameRate());
		} finally {
			for (File file : new File[] { jpegs[0], jpegs[1], movie, edited }) {
				file.delete();
			}
		}
	}

	private static MediaProperties read(File movie, int frame) throws Exception {
		MOVReader reader = new MOVReader();
		reader.open(movie);
		assertEquals(1, reader.getFrame(frame)[2]);
		reader.close();
		return reader.getMediaProperties();
	}
}
