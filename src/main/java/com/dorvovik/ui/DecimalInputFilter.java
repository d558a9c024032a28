package com.dorvovik.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Accepts a signed decimal number with at most the given count of digits after the separator,
 * which may be a point or a comma. An edit that would break that shape is dropped.
 */
public class DecimalInputFilter implements InputFilter {

	private final Pattern pattern;

	public DecimalInputFilter(int decimalPlaces) {
		pattern = Pattern.compile("-?[0-9]*([.,][0-9]{0," + decimalPlaces + "})?");
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The check runs on the text as it would read after the edit, so pasting and deleting in
		// the middle are judged the same way as typing at the end.
		String result = dest.subSequence(0, dstart).toString()
				+ source.subSequence(start, end)
				+ dest.subSequence(dend, dest.length());
		if (pattern.matcher(result).matches()) {
			return null;
		}
		return "";
	}
}
