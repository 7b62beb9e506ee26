/*
 * Serves the movie the shared file model has selected to other apps: openFile gives a read-only
 * descriptor and query gives a one-row cursor describing it. The URI never picks the file, so
 * whatever is selected at call time is served; insert, update and delete change nothing.
 */
package com.galnorex.stopmotion.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * StopMotionContentProvider
 */
public class StopMotionContentProvider extends ContentProvider
{
    /**
     * Handed out by the main activity's getStopMotionContentProviderUri.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.galnorex.stopmotion.model.stopmotioncontentprovider");
	
    /**
     * serve up the currently selected movie file.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
		ParcelFileDescriptor parcel = null;
	
		try
		{
			StopMotionMovieFileModel mfm = StopMotionMovieFileModel.getInstance();
			File file = mfm.getCurrentlySelectedMovie();
			
			// A null or missing file becomes FileNotFoundException, which the catch below handles
			// like any IOException by falling back to the base openFile.
			if (file != null && file.exists())
			{
				parcel = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} else
				throw new FileNotFoundException("Sorry - the selected file was not found.");
		} catch(IOException ioe)
		{
			ioe.printStackTrace();
	
			parcel = super.openFile(uri, mode);
		}
	
		return parcel;
    }

    @Override
	public int delete(Uri uri, String where, String[] selectionArgs)
	{
    	return 0;
	}

    @Override
	public String getType(Uri uri)
	{
    	// Every URI reports the wildcard video type, matching the cursor's MIME_TYPE column.
    	return "video/*";
	}

    @Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

    @Override
	public boolean onCreate()
	{
		return true;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		StopMotionMovieFileModel mfm = StopMotionMovieFileModel.getInstance();
		File file = mfm.getCurrentlySelectedMovie();
		// With no selected or existing file, the query returns null rather than an empty cursor.
		if (file!=null && file.exists())
			return new StopMotionVideoCursor(file);
		
		return null;
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	
	/**
	 * Declaration order fixes the cursor's column indexes, because the cursor compares the
	 * requested index with each constant's ordinal; for example, index 1 is _display_name and
	 * index 2 is _size.
	 */
	public enum COLUMN
	{
		ID("_id"), FILE_DISPLAY_NAME("_display_name"), FILE_SIZE("_size"), MIME_TYPE("mime_type"), DATE_TAKEN ("datetaken"), DATE_ADDED("date_added"), DATE_MODIFIED("date_modified");

		public String columnName = "";
		
		private COLUMN(String columnName)
		{
			this.columnName = columnName;
		}
	};

	class StopMotionVideoCursor extends AbstractCursor
	{
		private File file = null;
		
		public StopMotionVideoCursor(File file)
		{
			super();
			
			this.file = file;
		}
		
		@Override
		public String[] getColumnNames()
		{
			// Builds the names in enum order, so position i names COLUMN.values()[i].
			int l = COLUMN.values().length;
			String[] columns = new String[l];
			
			for (int i=0;i<l;i++)
				columns[i] = COLUMN.values()[i].columnName;
			
			return columns;
		}

		@Override
		public int getCount()
		{
			return 1;
		}

		@Override
		public double getDouble(int column)
		{
			return 0;
		}

		@Override
		public float getFloat(int column)
		{
			return 0;
		}

		@Override
		public int getInt(int column)
		{
			// Only the size column has an int value; every other column reads as 0.
			int value = 0;
			
			/* consider storing some sort of cache so that we do not have to go to the file-system to get this extra information */
			if (column == COLUMN.FILE_SIZE.ordinal())
			{
				value = (int)file.length();
			}
			
			return value;
		}

		@Override
		public long getLong(int column)
		{
			return 0;
		}

		@Override
		public short getShort(int column)
		{
			return 0;
		}

		@Override
		public String getString(int column)
		{
			// Columns without a case here, such as the three date columns, read as an empty
			// string, and ID reads as the file name.
			if (file != null)
			{
				if (column==COLUMN.FILE_DISPLAY_NAME.ordinal())
					return file.getName();
				
				if (column==COLUMN.MIME_TYPE.ordinal())
						return "video/*";

				if (column==COLUMN.FILE_SIZE.ordinal())
					return Long.toString(file.length());

				if (column==COLUMN.ID.ordinal())
					return file.getName();
			}
			
			return "";
		}

		@Override
		public boolean isNull(int column)
		{
			return false;
		}
	}
}
