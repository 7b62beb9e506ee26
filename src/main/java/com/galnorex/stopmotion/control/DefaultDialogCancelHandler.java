package com.galnorex.stopmotion.control;

import android.content.DialogInterface;

/**
 * this can be used as the default handler to cancel a dialog
 */
public class DefaultDialogCancelHandler implements DialogInterface.OnClickListener
{
	public DefaultDialogCancelHandler()
    {
    	super();
    }
	
	/**
	 * cancel() is used rather than dismiss(), so any OnCancelListener on the dialog also runs.
	 */
	public void onClick(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}
}
