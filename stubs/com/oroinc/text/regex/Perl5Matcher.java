/*
 * Stand-in for the old ORO regular-expression package com.oroinc.text.regex (not served by any
 * registry), handing on to java.util.regex.
 */
package com.oroinc.text.regex;

import java.util.regex.Matcher;

public class Perl5Matcher implements PatternMatcher
{
	private MatchResult match;

	/** Searches from the end of the previous match on the same input, and moves past this one. */
	public boolean contains(PatternMatcherInput input, Pattern pattern)
	{
		Matcher m = ((Perl5Pattern) pattern).regex.matcher(input.input);
		if (input.offset > input.input.length() || !m.find(input.offset))
		{
			match = null;
			return false;
		}
		final int[] begin = new int[m.groupCount() + 1];
		final int[] end = new int[m.groupCount() + 1];
		for (int g = 0; g < begin.length; g++)
		{
			begin[g] = m.start(g);
			end[g] = m.end(g);
		}
		input.offset = m.end() > m.start() ? m.end() : m.end() + 1;
		match = new MatchResult()
		{
			public int beginOffset(int group)
			{
				return begin[group];
			}

			public int endOffset(int group)
			{
				return end[group];
			}
		};
		return true;
	}

	public MatchResult getMatch()
	{
		return match;
	}
}
