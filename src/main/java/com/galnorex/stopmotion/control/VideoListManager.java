package com.galnorex.stopmotion.control;

import java.io.File;

/**
 * The activity implements this so the delete handler can read the selection and refresh the list.
 */
public interface VideoListManager
{
	/**
	 * get the file that is currently selected
	 * 
	 * @return the selected file - if one is selected
	 */
	public File getSelectedFile();

	/**
	 * populate the videoListView with the files retrieved from the MovieFileModel class
	 */
	public void populateVideoListView();
}
