/*
 * Converts alert notification messages between a ${name} placeholder form and a Python expression
 * form, using ORO Perl5 regular expressions. getPythonCompatibleMessage turns text with ${name}
 * placeholders into an assignment to retValue. That assignment joins quoted, escaped literal
 * pieces with str(name) calls. getNormalizedMessage finds the str(name) calls in a message, binds
 * each name to the literal "${name}", and has a Python execution engine on the server evaluate the
 * message, returning the engine's value. Both rely on getProcessedName to rewrite or strip the
 * placeholder delimiters.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXException;
import com.i2.explore.jaguar.common.core.StringUtils;
import com.i2.explore.pyexecapi.PyExecEngineConnection;
import com.i2.explore.pyexecapi.PyExecEngineException;
import com.i2.explore.pyexecapi.PyExecManager;
import com.i2.explore.pyexecapi.VariableValue;
import com.i2.ui.utils.UIHelper;
import com.oroinc.text.regex.MalformedPatternException;
import com.oroinc.text.regex.MatchResult;
import com.oroinc.text.regex.Pattern;
import com.oroinc.text.regex.PatternCompiler;
import com.oroinc.text.regex.PatternMatcher;
import com.oroinc.text.regex.PatternMatcherInput;
import com.oroinc.text.regex.Perl5Compiler;
import com.oroinc.text.regex.Perl5Matcher;
import com.oroinc.text.regex.Util;

import java.util.Enumeration;
import java.util.Hashtable;

public class AlertUtils {

	public static String getPythonCompatibleMessage(String notifMsg) throws AXException {

		try {
			// Null or empty input is returned as is, without the "retValue =" prefix.
			if (notifMsg == null || notifMsg.equals("")) {
				return notifMsg;
			}

			// Only ${...} wrapping one or more word characters counts as a placeholder; anything
			// else, such as a name containing a space, stays literal text.
			String regEx = "\\$\\{\\w+\\}";

			PatternCompiler compiler = new Perl5Compiler();
			PatternMatcher matcher = new Perl5Matcher();
			Pattern pattern = null;
			pattern = compiler.compile(regEx);
			PatternMatcherInput input = new PatternMatcherInput(notifMsg);
			MatchResult result = null;

			String output = "";
			int sindex = 0;
			int eindex = 0;

			Hashtable substitutes = new Hashtable();
			// Hashtable order is unspecified, but the two patterns cannot match the same text, so
			// the order of substitution does not change the result.
			substitutes.put("\\$\\{", "str(");
			substitutes.put("\\}", ")");

			while (matcher.contains(input, pattern)) {

				result = matcher.getMatch();
				int startindex = result.beginOffset(0);
				int endindex = result.endOffset(0);

				eindex = startindex;

				// Backslashes are doubled before quotes are escaped. The other order would double
				// the backslashes just added in front of the quotes.
				String temp = input.substring(sindex, eindex);
				temp = StringUtils.replaceSubstring(temp, "\\", "\\\\");
				temp = StringUtils.replaceSubstring(temp, "\"", "\\\"");

				// Empty literal pieces are skipped, and "+" is added only between pieces, never at
				// the front.
				if (!(temp.equals(""))) {
					if (output.equals("")) {
						output = output + "\"" + temp + "\"";
					} else {
						output = output + ("+\"" + temp + "\"");
					}
				}

				// Example: "Hi ${user}!" matches at 3..10, giving "Hi " then str(user), and the
				// tail "!" makes the final result retValue ="Hi "+str(user)+"!".
				String strdbname = input.substring(startindex, endindex);
				String dbname = getProcessedName(strdbname, substitutes);

				if (output.equals("")) {
					output += dbname;
				} else {
					output += ("+" + dbname);
				}

				sindex = endindex;
			}
			String temp = input.substring(sindex);
			temp = StringUtils.replaceSubstring(temp, "\\", "\\\\");
			temp = StringUtils.replaceSubstring(temp, "\"", "\\\"");

			if (!(temp.equals(""))) {
				if (output.equals("")) {
					output = output + "\"" + temp + "\"";
				} else {
					output = output + ("+\"" + temp + "\"");
				}
			}

			// A message with no placeholders becomes a single quoted literal after the prefix.
			output = "retValue =" + output;
			return output;

		} catch (MalformedPatternException e) {
			throw new AXException(e.toString());
		}
	}

	public static String getNormalizedMessage(String notifMsg) throws AXException {
		try {
			if (notifMsg == null || notifMsg.equals("")) {
				return notifMsg;
			}

			// Matches str( followed by word characters and ), which is the shape
			// getPythonCompatibleMessage produces.
			String regEx = "str\\(\\w+\\)";
			String output = "";
			PatternCompiler compiler = new Perl5Compiler();
			PatternMatcher matcher = new Perl5Matcher();
			Pattern pattern = null;

			pattern = compiler.compile(regEx);
			PatternMatcherInput input = new PatternMatcherInput(notifMsg);
			MatchResult result = null;
			Hashtable substitutes = new Hashtable();
			substitutes.put("str\\(", "");
			substitutes.put("\\)", "");
			Hashtable variables = new Hashtable();

			while (matcher.contains(input, pattern)) {
				result = matcher.getMatch();
				int startindex = result.beginOffset(0);
				int endindex = result.endOffset(0);
				String strdbname = input.substring(startindex, endindex);
				String dbname = getProcessedName(strdbname, substitutes);
				// Each name is keyed once, so a name that appears several times gets a single
				// binding. The value is the literal "${name}" with type code 'c'.
				variables.put(dbname, new VariableValue("${" + dbname + "}", 'c'));

			}

			String serverurl = UIHelper.getServerURL();
			String serverport = UIHelper.getServerPort();
			String serverhost = UIHelper.getServerHostName();
			String protocol = UIHelper.getProtocol();

			if (serverurl == null || serverurl.equals("")) {
				serverurl = protocol + "://" + serverhost + ":" + serverport;
			}
			String j2eeserver = UIHelper.getJ2EEServer();

			PyExecEngineConnection pyConn = PyExecManager.createPyExecEngineConnection(serverurl, j2eeserver);
			VariableValue retV = pyConn.evaluate(variables, notifMsg);
			return retV.getValue();

		} catch (MalformedPatternException e) {
			// Both regex and engine failures reach callers as AXException carrying only the
			// message text.
			throw new AXException(e.toString());
		} catch (PyExecEngineException e) {
			throw new AXException(e.toString());
		}

	}

	/**
	 * Applies every pattern in substitutes to the string, replacing all matches (a limit of -1 in
	 * ORO's Util.substitute). The full pass is repeated once per table entry and recompiles each
	 * pattern every time. For example, "str(user)" with the normalize table becomes "user", and
	 * "${user}" with the Python table becomes "str(user)".
	 */
	private static String getProcessedName(String unProcessedName, Hashtable substitutes)
			throws MalformedPatternException {

		PatternMatcher matcher = new Perl5Matcher();
		Pattern pattern = null;
		PatternCompiler compiler = new Perl5Compiler();
		int limit = -1;
		String input = unProcessedName;
		for (int i = 0; i < substitutes.size(); i++) {

			Enumeration enumeration = substitutes.keys();
			while (enumeration.hasMoreElements()) {
				String regEx = (String) enumeration.nextElement();
				String sub = (String) substitutes.get(regEx);
				pattern = compiler.compile(regEx);
				String result = Util.substitute(matcher, pattern, sub, input, limit);
				input = result;
			}
		}
		return input;
	}

}
