/*
 * Shows an edit screen for one movie file named by the launching intent: a preview decoded from
 * its middle frame, its width x height, a frame-rate spinner and a rename box. Save writes the
 * chosen frame rate into the file through MOVEditor, closes the editor, and only then renames the
 * file while keeping its extension. The activity finishes whatever the outcome. Cancel finishes
 * without changes, and both buttons are disabled as soon as either is pressed, so a second tap
 * cannot start another save.
 */
package com.galnorex.media.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorex.format.MediaProperties;
import com.galnorex.format.mov.MOVEditor;
import com.galnorex.format.mov.MOVReader;
import com.galnorex.media.R;
import com.galnorex.media.model.CommonResources;
import com.galnorex.media.model.FileInputFilter;
import com.galnorex.media.model.MovieFileModel;

import java.io.File;

public class EditActivity extends Activity {

	/** The file to edit. */
	private File file = null;
	/** Spinner for frame rate edit. */
	private Spinner frameRateSpinner = null;
	/** Edit box for renaming. */
	private EditText renameEditText = null;
	/** Preview bitmap of the middle frame. */
	private Bitmap bitmap = null;
	/** Intermediate storage of the frame data. */
	private byte[] data = null;
	/** Cancel button. */
	private Button cancelButton = null;
	/** Save button. */
	private Button saveButton = null;
	/** Filename without extension. */
	private String filenameExcludingExtension = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the preview's pixel memory when the activity goes away; clearing the field
		// keeps a later call from recycling it twice.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		String filename = getIntent().getStringExtra(CommonResources.FILENAME_PROPERTY);
		// Without a filename there is nothing to edit, so the activity closes before any view is
		// filled in.
		if (filename == null) {
			finish();
			return;
		}
		file = new File(filename);

		try {
			ImageView imageView = (ImageView)findViewById(R.id.previewImageView);
			MOVReader reader = new MOVReader();
			reader.open(file);
			MediaProperties properties = reader.getMediaProperties();
			try {
				// Integer division picks the middle frame, e.g. 101 samples gives frame 50. A
				// failed decode or an OutOfMemoryError, which is an Error rather than an Exception
				// and so needs its own catch, only leaves the preview blank; the rest of the
				// screen is still set up.
				data = reader.getFrame(properties.getSampleCount()/2);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			reader.close();
			TextView qualityLabel = (TextView)findViewById(R.id.qualityTextView);
			qualityLabel.setText(properties.getWidth() + "x" + properties.getHeight());
			
			frameRateSpinner = (Spinner)findViewById(R.id.editFpsSpinner);
			Integer[] choices = CommonResources.getFrameRateChoiceList();
			ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item, choices);

			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			frameRateSpinner.setAdapter(adapter);
			// The position is the frame rate minus one, e.g. 15 fps selects position 14. It is
			// applied only when that position lies within the choice list; otherwise the spinner
			// keeps its default selection.
			int index = properties.getFrameRate() - 1;
			if (index < choices.length) {
				frameRateSpinner.setSelection(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Set up outside the try block so the rename box and buttons still work when the file
		// could not be read. The filter runs on every change to the text.
		renameEditText = (EditText)findViewById(R.id.renameEditText);
		renameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		renameEditText.setFilters(new InputFilter[] { new FileInputFilter(this) });
		filenameExcludingExtension = MovieFileModel.getFileNameExcludingExtension(file);
		renameEditText.setText(filenameExcludingExtension);
		
		cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new CancelOnClickListener());
		saveButton = (Button)findViewById(R.id.saveButton);
		saveButton.setOnClickListener(new SaveOnClickListener());
		setEnabled(true);
	}
	
	private void setEnabled(boolean isEnabled) {
		if (saveButton != null) {
			saveButton.setEnabled(isEnabled);
		}
		if (cancelButton != null) {
			cancelButton.setEnabled(isEnabled);
		}
	}

	private class CancelOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			setEnabled(false);
			finish();
		}
	}
	
	private class SaveOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			setEnabled(false);
			// The spinner is null when reading the file failed before it was looked up, and then
			// nothing is written.
			if (frameRateSpinner != null && frameRateSpinner.getSelectedItem() != null) {
				int fps = (Integer)frameRateSpinner.getSelectedItem();
				String name = renameEditText.getText().toString();
				
				MOVEditor editor = new MOVEditor();
				try {
					// Edit frame rate
					// The frame rate is written before the rename, while file still names the
					// current path.
					editor.open(file);
					MediaProperties mp = editor.getMediaProperties();
					mp.setFrameRate(fps);
					editor.edit(mp);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(EditActivity.this, EditActivity.this.getText(R.string.renamingError), Toast.LENGTH_SHORT).show();
				} finally {
					// Closed before the rename, whether or not the edit succeeded.
					try {
						editor.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Rename file
				if (!filenameExcludingExtension.equals(name)) {
					// Renamed only when the text differs from the original name. The File object
					// still holds the old path afterwards.
					if (!MovieFileModel.renameFileKeepExtension(file, name)) {
						Toast.makeText(EditActivity.this, EditActivity.this.getText(R.string.renamingError), Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(EditActivity.this, EditActivity.this.getText(R.string.editingError), Toast.LENGTH_SHORT).show();
			}
			// Finishes after every outcome, so errors surface only as toasts.
			finish();
		}
	}
}
