/*
 * Stand-in for the old ORO regular-expression package com.oroinc.text.regex (not served by any
 * registry), handing on to java.util.regex.
 */
package com.oroinc.text.regex;

public interface Pattern
{
}
