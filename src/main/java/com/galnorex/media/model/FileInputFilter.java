package com.galnorex.media.model;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps out of typed text the characters a file name cannot hold, and lets the rest through
 * unchanged.
 */
public class FileInputFilter implements InputFilter {
	private static final String REFUSED_CHARACTERS = "/\\:*?\"<>|";

	public FileInputFilter(Context context) {
	}

	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder accepted = new StringBuilder();
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (REFUSED_CHARACTERS.indexOf(c) < 0 && !Character.isISOControl(c)) {
				accepted.append(c);
			}
		}
		// null keeps the source as it is
		return accepted.length() == end - start ? null : accepted;
	}
}
