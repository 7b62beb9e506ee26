/*
 * Manual check of MOVEditor: opens a fixed MOV file, sets the frame rate in the properties open
 * read to 2, rewrites the movie atom and closes.
 */
package com.galnorex.debug;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.MOVEditor;

import java.io.File;

public class MOVEditorDebug {
	public static void main(String[] args) {
		MOVEditor movEditor = new MOVEditor();
		try {
			movEditor.open(new File("/home/jdoe/Videos/Stop-Motion/testing/test.mov"));
			MediaProperties mp = movEditor.getMediaProperties();
			mp.setFrameRate(2);
			movEditor.edit(mp);
			movEditor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
