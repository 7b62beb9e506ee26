package com.galnorex.media.model;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

/**
 * This class is responsible for managing Movie files on disk. (get/delete)
 * 
 */
public abstract class MovieFileModel {
	private File movieDirectory = null;
	private File movieExportDirectory = null;
	public static final String FILENAME_EXTENSION = "mov";
	public static final String NEW_FILENAME_PREFIX = "new";

	// Currently selected movie file
	private File currentlySelectedMovie = null;

	/**
	 * If storage is not mounted now, movieDirectory stays null and every method that checks
	 * storage availability throws IOException on this instance, even after mounting.
	 */
	protected MovieFileModel() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			checkDirectory();
		}
	}

	/**
	 * Create the directory that will store movies if it doesn't exist.
	 */
	private void checkDirectory() {
		if (movieDirectory == null) {
			movieDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + getDirectoryName()
					+ File.separator);
		}
		if (!movieDirectory.exists()) {
			// mkdir creates only the last level, so the storage root must already exist.
			movieDirectory.mkdir();
		}
	}

	/**
	 * Performs the basic checks to ensure that files can be written to media
	 * storage.
	 * 
	 * @throws IOException
	 *             If media storage is not available
	 */
	private void checkStorageAvailability() throws IOException {
		if (movieDirectory == null || !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException("SD card or directory not found");
		}
		// Recreates the directory if it was removed after construction.
		checkDirectory();
	}

	/**
	 * Deletes the file if it exists.
	 * 
	 * @param fileToDelete
	 * @throws IOException
	 *             If media storage is not available
	 */
	public void deleteFile(File fileToDelete) throws IOException {
		// A null file is a no-op and skips the storage check.
		if (fileToDelete != null) {
			checkStorageAvailability();
			if (fileToDelete.exists()) {
				fileToDelete.delete();
			}
		}
	}

	/**
	 * @return File - A representation of the movie directory on disk
	 * @throws IOException
	 *             If media storage is not available
	 */
	public File getMovieDirectory() throws IOException {
		checkStorageAvailability();
		return movieDirectory;
	}

	/**
	 * Gets the directory used for exporting files.
	 * 
	 * @return File - The directory where exports should go
	 * @throws IOException
	 */
	public File getMovieExportDirectory() throws IOException {
		checkStorageAvailability();
		if (movieExportDirectory == null) {
			// Sibling of the movie directory, named with an "-export" suffix.
			movieExportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator
					+ getDirectoryName() + "-export" + File.separator);
		}
		if (!movieExportDirectory.exists()) {
			movieExportDirectory.mkdir();
		}
		return movieExportDirectory;
	}

	/**
	 * @return A new unused file name for a new movie. The filename starts
	 *         with a prefix optionally followed by a number.
	 * @throws IOException
	 *             If media storage is not available
	 */
	public String generateNewFilename() throws IOException {
		// Example: an empty directory gives "new.mov"; only "new.mov" gives "new1.mov"; "new.mov"
		// and "new3.mov" give "new4.mov". Extensions are not checked, so "new7.txt" also counts.
		String tentativeName = NEW_FILENAME_PREFIX.concat(".").concat(FILENAME_EXTENSION);
		int index = 0;

		// Check for files in dir
		File[] movieList = getMovieFiles();
		int length = movieList.length;
		for (int i = 0; i < length; i++) {
			File tmpFile = movieList[i];
			String tmpName = tmpFile.getName();
			if (tmpName.equals(tentativeName)) {
				// Trying to write at index 0
				if (index <= 0) {
					index = 1;
				}
			} else if (tmpName.startsWith(NEW_FILENAME_PREFIX)) {
				try {
					// Try to get a filename with increasing index
					int startIndex = NEW_FILENAME_PREFIX.length();
					// Takes the text up to the first dot; a name with no dot or a non-numeric
					// middle like "newt.mov" throws and is skipped.
					int endIndex = tmpName.indexOf('.');
					String tmpIndexStr = tmpName.substring(startIndex, endIndex);
					int tmpIndex = Integer.parseInt(tmpIndexStr);
					// Keeps index one above the highest number seen, whatever the listing order.
					if (tmpIndex >= index) {
						index = tmpIndex + 1;
					}
				} catch (Exception ex) {
					// Not a numbered file name; ignore it
				}
			}
		}
		tentativeName = NEW_FILENAME_PREFIX;
		if (index > 0) {
			tentativeName = tentativeName.concat(Integer.toString(index));
		}
		tentativeName = tentativeName.concat(".").concat(FILENAME_EXTENSION);

		return tentativeName;
	}

	public void setCurrentlySelectedMovie(File selectedMovieFile) {
		currentlySelectedMovie = selectedMovieFile;
	}

	/**
	 * @return File - The currently selected movie
	 */
	public File getCurrentlySelectedMovie() {
		return currentlySelectedMovie;
	}

	/**
	 * Get all of the movie files in the directory
	 * 
	 * @return File[] of all of the movies available
	 * @throws IOException
	 *             If media storage is not available
	 */
	public File[] getMovieFiles() throws IOException {
		checkStorageAvailability();
		// Lists every entry, not only .mov files; File.listFiles returns null if the directory
		// cannot be read.
		return movieDirectory.listFiles();
	}

	/**
	 * @param file
	 *            The file
	 * 
	 * @return A formatted string indicating the length of the file
	 */
	public static String getFormatedFileLength(File file) {
		long fileLength = file.length();
		return getFormatedFileLength(fileLength);
	}

	/**
	 * @return A formatted string indicating the given length in bytes
	 */
	public static String getFormatedFileLength(long fileLength) {
		String formatedString = null;
		// Integer division truncates: 1,572,864 bytes gives "1MB", 1,536 gives "1kB", 1,023 gives
		// "1023b".
		long unitVal = 1;
		if (fileLength >= 1024 * 1024) {
			unitVal = fileLength / (1024 * 1024);
			formatedString = String.valueOf(unitVal) + "MB";
		} else if (fileLength >= 1024) {
			unitVal = fileLength / 1024;
			formatedString = String.valueOf(unitVal) + "kB";
		} else {
			formatedString = String.valueOf(fileLength) + "b";
		}
		return formatedString;
	}

	/**
	 * Rename a file but keep its former extension with the new name.
	 * 
	 * @param sourceFile
	 *            The file to rename
	 * @param newName
	 *            The new name for the file
	 * @return The success of the rename
	 */
	public static boolean renameFileKeepExtension(File sourceFile, String newName) {
		boolean isSuccessful = false;

		if (sourceFile != null && sourceFile.exists()) {
			File parentDirectory = sourceFile.getParentFile();
			// newName must be non-null; it is trimmed and the source's extension appended, so
			// renaming "clip.mov" to " take2 " yields "take2.mov".
			String newFileName = newName.trim() + '.' + getFileExtension(sourceFile);
			File newFile = new File(parentDirectory, newFileName);

			// Rename only if file doesn't already exist
			if (!newFile.exists()) {

				// False when the target exists or renameTo fails.
				isSuccessful = sourceFile.renameTo(newFile);
			}
		}
		return isSuccessful;
	}

	/**
	 * Extract the file name from a file that may or may not contain an
	 * extension. If the file has no extension, the base file name is returned.
	 * 
	 * @param file
	 *            The file object from which to extract the file base name (file
	 *            name without the extension)
	 * @return string The filename without its extension
	 */
	public static String getFileNameExcludingExtension(File file) {
		String fileName = file.getName();
		// lastIndexOf keeps inner dots: "a.b.mov" gives "a.b", and ".hidden" gives an empty name.
		int extensionSeparator = fileName.lastIndexOf('.');
		if (extensionSeparator >= 0) {
			fileName = fileName.substring(0, extensionSeparator);
		}
		return fileName;
	}

	/**
	 * Extract the extension from a filename that may or may not have one. If
	 * the file has no extension, an empty string is returned.
	 * 
	 * @param file
	 * @return string The file extension
	 */
	public static String getFileExtension(File file) {
		String fileName = file.getName();
		// Adding 1 turns a missing dot into 0, selecting the empty-extension branch; "clip.mov"
		// gives "mov".
		int extensionSeparator = fileName.lastIndexOf('.') + 1;
		if (extensionSeparator > 0) {
			fileName = fileName.substring(extensionSeparator, fileName.length());
		} else {
			// Return no extension
			fileName = "";
		}
		return fileName;
	}

	/**
	 * Called from the constructor through checkDirectory, before subclass fields are initialized,
	 * so implementations must not depend on subclass instance state.
	 */
	protected abstract String getDirectoryName();
	

	/**
	 * Reports if writing to the sd card is permitted depending on the remaining
	 * space on the card.
	 * 
	 * @return Boolean - If writing to the sd card is permitted
	 */
	public static boolean isWriteAllowed() {
		long remainingBytes = getRemainingSpace();
		// Allow writing while not under 1MB remaining
		if (remainingBytes >= 1024 * 1024) {
			return true;
		}
		return false;
	}

	/**
	 * Get the remaining available bytes available on the sd card.
	 * 
	 * @return long - The remaining bytes
	 */
	public static long getRemainingSpace() {
		StatFs fileStat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long blockSize = fileStat.getBlockSize();
		long remainingAvailableBlocks = fileStat.getAvailableBlocks();
		// Both factors are long, so the product does not overflow int: 4,096 x 1,000,000 blocks =
		// 4,096,000,000 bytes.
		long remainingBytes = remainingAvailableBlocks * blockSize;
		return remainingBytes;
	}
}
