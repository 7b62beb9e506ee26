/*
 * Builds one horizontal list row for a movie file: a radio button showing its name and a label
 * showing its formatted length. setFile lets the same row be reused for another file and updates
 * its check state.
 */
package com.galnorex.media.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnorex.media.model.MovieFileModel;

import java.io.File;

public class FileView extends LinearLayout {

	/** Radio button that displays the filename. */
	private RadioButton fileNameRadioButton = null;
	/** Displays the file length in a readable format. */
	private TextView fileSizeView = null;
	
	public FileView(Context context, File file, boolean isChecked) {
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.RIGHT);
		
		fileNameRadioButton =  new RadioButton(context);
		fileNameRadioButton.setTextAppearance(context, android.R.style.Widget_ListView);
		fileNameRadioButton.setText(file.getName());
		fileNameRadioButton.setHorizontalFadingEdgeEnabled(true);
		fileNameRadioButton.setHorizontallyScrolling(true);
		// The radio button takes neither clicks nor focus, so taps reach the row itself and its
		// checked state changes only through handleChecked.
		fileNameRadioButton.setClickable(false);
		fileNameRadioButton.setFocusable(false);
		// Both children fill the row's height; the weights split the spare width about 90 to 10
		// between name and size.
		LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.9f);
		addView(fileNameRadioButton, params);
		
		fileSizeView = new TextView(context);
		fileSizeView.setText(MovieFileModel.getFormatedFileLength(file));
		fileSizeView.setGravity(Gravity.CENTER);
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.1f);
		addView(fileSizeView, params);
		
		handleChecked(isChecked);
	}
	
	private void handleChecked(boolean isChecked) {
		fileNameRadioButton.setChecked(isChecked);
	}
	
	/**
	 * Set the filename.
	 * @param file Movie file.
	 * @param isChecked True to check the radio button.
	 */
	public void setFile(File file, boolean isChecked) {
		// A null file keeps the previous name and size but still applies the check state.
		if (file != null) {
			fileNameRadioButton.setText(file.getName());
			fileSizeView.setText(MovieFileModel.getFormatedFileLength(file));
		}
		handleChecked(isChecked);
	}
}
