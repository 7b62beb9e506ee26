package com.galnorex.stopmotion;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Each test starts with the SD card mounted, with free space and no movies. The card stays in one
 * place for the whole run, as the app's movie folder is fixed when the app first looks at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestCase {
	private static File sdCard = null;

	protected File movieDirectory;
	protected File exportDirectory;

	@Before
	public void insertSdCard() throws IOException {
		if (sdCard == null) {
			sdCard = Files.createTempDirectory("sdcard").toFile();
		}
		Phone.insertSdCard(sdCard);
		movieDirectory = new File(sdCard, "StopMotion");
		exportDirectory = new File(sdCard, "StopMotion-export");
		for (File directory : new File[] { movieDirectory, exportDirectory }) {
			directory.mkdirs();
			for (File file : directory.listFiles()) {
				file.delete();
			}
		}
	}

	/**
	 * Starts the app and opens its recordings tab.
	 */
	protected static StopMotion openRecordings() {
		StopMotion stopMotion = Robolectric.setupActivity(StopMotion.class);
		stopMotion.getTabHost().setCurrentTabByTag("tab_recordings");
		return stopMotion;
	}
}
