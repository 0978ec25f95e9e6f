package com.i2.explore.jaguar.common.core;

/**
 * String helpers.
 */
public class StringUtils
{
	private StringUtils()
	{
	}

	/**
	 * Replaces every occurrence of find in text by replacement, scanning left to right; the
	 * replacement text is not scanned again. Null text gives null; an empty find changes nothing.
	 */
	public static String replaceSubstring(String text, String find, String replacement)
	{
		if (text == null || find == null || find.length() == 0)
			return text;
		StringBuffer result = new StringBuffer(text.length());
		int start = 0;
		int index;
		while ((index = text.indexOf(find, start)) != -1)
		{
			result.append(text, start, index);
			result.append(replacement);
			start = index + find.length();
		}
		result.append(text, start, text.length());
		return result.toString();
	}
}
