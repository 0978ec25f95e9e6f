/*
 * Stand-in for the old ORO regular-expression package com.oroinc.text.regex (not served by any
 * registry), handing on to java.util.regex.
 */
package com.oroinc.text.regex;

/** A compiled pattern: holds the java.util.regex pattern. */
final class Perl5Pattern implements Pattern
{
	final java.util.regex.Pattern regex;

	Perl5Pattern(java.util.regex.Pattern regex)
	{
		this.regex = regex;
	}
}
