package com.galnorex.stopmotion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnorex.format.mov.MOVWriter;
import com.galnorex.media.view.FileView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The phone's part under Robolectric: a mounted SD card with free space, pictures for the camera,
 * and waiting while the app's own threads work.
 */
public class Phone {
	static final int FREE_BLOCKS = 64 * 1024;

	static void insertSdCard(File root) {
		root.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(root.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(root, FREE_BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
	}

	/**
	 * Turns the screen the way the manifest asks for the activity that the intent starts.
	 */
	static void turnFor(Intent intent) throws PackageManager.NameNotFoundException {
		ActivityInfo activity = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		RuntimeEnvironment.setQualifiers(activity.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "+land" : "+port");
	}

	/**
	 * Runs what the app posted to the main thread until the condition holds.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}

	/**
	 * @return a JPEG picture of the given size: a white field with a coloured square whose place
	 *         and colour follow the seed
	 */
	static byte[] jpeg(int width, int height, int seed) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(Color.HSBtoRGB(seed / 7f, 1f, 0.8f)));
		g.fillRect((seed * 10) % width, height / 4, width / 4, height / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/**
	 * Writes a movie of the given number of frames with the app's MOVWriter.
	 */
	static File movie(File file, int frameRate, int width, int height, int frames) throws IOException {
		MOVWriter writer = new MOVWriter(frameRate, width, height, 24);
		writer.open(file);
		for (int i = 0; i < frames; i++) {
			writer.writeJPEGFrame(jpeg(width, height, i));
		}
		writer.close();
		return file;
	}

	/**
	 * @return whether this process holds the file open
	 */
	static boolean isOpen(File file) throws IOException {
		for (File descriptor : new File("/proc/self/fd").listFiles()) {
			if (file.getCanonicalPath().equals(descriptor.getCanonicalPath())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return each row of the recordings list as its name and size
	 */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			FileView row = (FileView) list.getAdapter().getView(i, null, list);
			rows.add(((RadioButton) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}
}
