/*
 * Lists the movie files supplied by the movie-file model, sorted, as FileView rows in a ListView,
 * marking the row at the list's checked position. The list is read once, at construction. An item
 * click only requests a redraw so that the checked mark moves to the clicked row.
 */
package com.galnorex.stopmotion.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galnorex.media.view.FileView;
import com.galnorex.stopmotion.model.StopMotionMovieFileModel;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class MovieFileAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context = null;
	private File[] files = null;
	
	public MovieFileAdapter(Context context) {
		this.context = context;
		
		refreshFileList();
	}
	
	/**
	 * Arrays.sort on File orders files by path name. On an IOException the list stays as it was,
	 * null at construction, so getCount returns 0.
	 */
	private void refreshFileList() {
		try {
			files = StopMotionMovieFileModel.getInstance().getMovieFiles();
			Arrays.sort(files);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public int getCount() {
		return (files != null ? files.length : 0);
	}

	public Object getItem(int position) {
		return (files != null && files.length > 0 ? files[position] : null);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The parent must be a ListView, because its checked position decides the mark, and a recycled
	 * convertView is reused as a FileView.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListView lv = (ListView)parent;
		
		boolean isChecked = false;
		
		if(position == lv.getCheckedItemPosition()) {
			isChecked = true;
		}
		
		if(convertView == null) {
			convertView = new FileView(context, files[position], isChecked);
		} else {
			FileView fv = (FileView)convertView;
			fv.setFile(files[position], isChecked);
		}
		
		return convertView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The redraw makes getView run again, which re-reads the checked position and updates
		// every visible row.
		notifyDataSetChanged();
	}

}
