/*
 * Deletes the list's selected movie once the user confirms a dialog, then has the list refresh
 * itself. The list manager supplies both the selection and the refresh; the context is used only
 * for the error toast.
 */
package com.galnorex.stopmotion.control;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.galnorex.stopmotion.R;
import com.galnorex.stopmotion.model.StopMotionMovieFileModel;

import java.io.File;
import java.io.IOException;

/**
 * DeleteMovieConfirmationHandler
 * 
 * handle the operations for deleting movie files from the list.
 */
public class DeleteMovieConfirmationHandler implements DialogInterface.OnClickListener
{
	private VideoListManager vlm 	  = null;
	private Context		     context = null;
	
	public DeleteMovieConfirmationHandler(VideoListManager vlm, Context context)
	{
		this.vlm 	 = vlm;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		File file = vlm.getSelectedFile();
		
		// A failed delete shows a short toast and falls through, so the list refresh below still
		// runs.
		try
		{
			/* delete the currently selected file */
			StopMotionMovieFileModel.getInstance().deleteFile(file);
		} catch(IOException e)
		{
			Toast.makeText(context, context.getString(R.string.errorDeletingFile), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		/* repopulate the ListView */
		vlm.populateVideoListView();
	}
}
