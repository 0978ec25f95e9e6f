/*
 * Stand-in for the old ORO regular-expression package com.oroinc.text.regex (not served by any
 * registry), handing on to java.util.regex.
 */
package com.oroinc.text.regex;

/** The text to search, and where the next search starts. */
public class PatternMatcherInput
{
	final String input;
	int offset;

	public PatternMatcherInput(String input)
	{
		this.input = input;
	}

	public String substring(int begin, int end)
	{
		return input.substring(begin, end);
	}

	public String substring(int begin)
	{
		return input.substring(begin);
	}
}
