/*
 * Shares one eagerly built movie model across the app and points the inherited file handling at
 * the app's own directory name.
 */
package com.galnorex.stopmotion.model;

import com.galnorex.media.model.MovieFileModel;

/**
 * StopMotionMovieFileModel
 */
public class StopMotionMovieFileModel extends MovieFileModel
{
	public static final StopMotionMovieFileModel instance = new StopMotionMovieFileModel();

	public static StopMotionMovieFileModel getInstance()
    {
    	return instance;
    }

    protected String getDirectoryName()
    {
    	return Resources.STOPMOTION_DIRECTORY_NAME;
    }
}
