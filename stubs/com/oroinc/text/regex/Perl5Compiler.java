/*
 * Stand-in for the old ORO regular-expression package com.oroinc.text.regex (not served by any
 * registry), handing on to java.util.regex.
 */
package com.oroinc.text.regex;

import java.util.regex.PatternSyntaxException;

public class Perl5Compiler implements PatternCompiler
{
	public Pattern compile(String pattern) throws MalformedPatternException
	{
		try
		{
			return new Perl5Pattern(java.util.regex.Pattern.compile(pattern));
		}
		catch (PatternSyntaxException e)
		{
			throw new MalformedPatternException(e.getMessage());
		}
	}
}
