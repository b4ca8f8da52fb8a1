/*
 * Converts a value to an int: a Number is truncated, so 12.7 gives 12. Any other value, null
 * included, is parsed from its trimmed text and throws NumberFormatException when that is not an
 * integer.
 */
package com.yunos.tv.lib;

public final class ValueUtil {

	private ValueUtil() {
	}

	/**
	 * A Number gives its int value, anything else is parsed from its text.
	 */
	public static int convertToInt(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(String.valueOf(value).trim());
	}
}
