/*
 * Stand-in for the old ORO regular-expression package com.oroinc.text.regex (not served by any
 * registry), handing on to java.util.regex.
 */
package com.oroinc.text.regex;

import java.util.regex.Matcher;

public final class Util
{
	private Util()
	{
	}

	/** Replaces up to limit matches (-1: all) of pattern in input by the literal text sub. */
	public static String substitute(PatternMatcher matcher, Pattern pattern, String sub, String input, int limit)
	{
		Matcher m = ((Perl5Pattern) pattern).regex.matcher(input);
		StringBuffer out = new StringBuffer();
		int count = 0;
		while ((limit < 0 || count < limit) && m.find())
		{
			m.appendReplacement(out, Matcher.quoteReplacement(sub));
			count++;
		}
		m.appendTail(out);
		return out.toString();
	}
}
