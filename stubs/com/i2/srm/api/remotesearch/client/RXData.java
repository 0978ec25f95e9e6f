/*
 * Stand-in for the remote catalogue search client of an outside product (not served by any
 * registry). The rows of one remote catalogue, read from a CSV file: the first line names the
 * columns, CLASS (the DB name of the row's class) and OBJ_ID (the row's ID in the remote
 * catalogue) first, then property DB names. A property under a pointer is named
 * <pointer DB name>.<property DB name>. Cells may be quoted with "; an empty cell is no value.
 */
package com.i2.srm.api.remotesearch.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

class RXData
{
	static final String CLASS = "CLASS";
	static final String OBJ_ID = "OBJ_ID";

	/** Each row is a Hashtable from column name to non-empty value. */
	private final Vector _rows = new Vector();

	static RXData read(InputStream in) throws IOException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		RXData data = new RXData();
		String[] header = null;
		String line;
		while ((line = reader.readLine()) != null)
		{
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] cells = split(line);
			if (header == null)
			{
				header = cells;
				continue;
			}
			Hashtable row = new Hashtable();
			for (int i = 0; i < header.length && i < cells.length; i++)
			{
				if (cells[i].length() > 0)
					row.put(header[i].trim(), cells[i]);
			}
			if (row.get(CLASS) != null && row.get(OBJ_ID) != null)
				data._rows.addElement(row);
		}
		return data;
	}

	boolean hasRowsOf(Vector classNames)
	{
		return !rowsOf(classNames).isEmpty();
	}

	/**
	 * @return the rows whose class is one of the names, in file order
	 */
	Vector rowsOf(Vector classNames)
	{
		Vector rows = new Vector();
		for (int i = 0; i < _rows.size(); i++)
		{
			Hashtable row = (Hashtable) _rows.elementAt(i);
			if (classNames.contains(row.get(CLASS)))
				rows.addElement(row);
		}
		return rows;
	}

	/**
	 * Whether a cell matches a search value. The value is a list of alternatives joined by |
	 * (any may match), each a list of terms joined by & (all must match). A term may start with !
	 * (not) and with one of = &lt;&gt; != &gt; &gt;= &lt; &lt;=; numbers compare as numbers, text
	 * without regard to case, with * and ? as wildcards. @ stands for "no value".
	 */
	static boolean matches(String cell, String value)
	{
		String[] alternatives = splitOn(value, '|');
		for (int i = 0; i < alternatives.length; i++)
		{
			String[] terms = splitOn(alternatives[i], '&');
			boolean all = true;
			for (int j = 0; j < terms.length && all; j++)
				all = matchesTerm(cell, terms[j].trim());
			if (all)
				return true;
		}
		return false;
	}

	private static boolean matchesTerm(String cell, String term)
	{
		boolean not = false;
		if (term.startsWith("!") && !term.startsWith("!="))
		{
			not = true;
			term = term.substring(1).trim();
		}
		String[] operators = { ">=", "<=", "<>", "!=", ">", "<", "=" };
		String op = "=";
		for (int i = 0; i < operators.length; i++)
		{
			if (term.startsWith(operators[i]))
			{
				op = operators[i];
				term = term.substring(op.length()).trim();
				break;
			}
		}
		boolean result;
		if (term.equals("@"))
		{
			boolean empty = cell == null || cell.length() == 0;
			result = op.equals("<>") || op.equals("!=") ? !empty : empty;
		}
		else if (cell == null)
		{
			result = false;
		}
		else
		{
			int cmp;
			Double a = number(cell);
			Double b = number(term);
			if (op.equals("=") && a == null && (term.indexOf('*') >= 0 || term.indexOf('?') >= 0))
				return not != wildcard(cell.toLowerCase(), term.toLowerCase());
			if (a != null && b != null)
				cmp = a.compareTo(b);
			else
				cmp = cell.compareToIgnoreCase(term);
			if (op.equals("="))
				result = cmp == 0;
			else if (op.equals("<>") || op.equals("!="))
				result = cmp != 0;
			else if (op.equals(">"))
				result = cmp > 0;
			else if (op.equals(">="))
				result = cmp >= 0;
			else if (op.equals("<"))
				result = cmp < 0;
			else
				result = cmp <= 0;
		}
		return not != result;
	}

	private static Double number(String text)
	{
		try
		{
			return Double.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** * matches any text, ? any one character. */
	private static boolean wildcard(String text, String pattern)
	{
		int t = 0, p = 0, star = -1, mark = 0;
		while (t < text.length())
		{
			if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == text.charAt(t)))
			{
				t++;
				p++;
			}
			else if (p < pattern.length() && pattern.charAt(p) == '*')
			{
				star = p++;
				mark = t;
			}
			else if (star >= 0)
			{
				p = star + 1;
				t = ++mark;
			}
			else
				return false;
		}
		while (p < pattern.length() && pattern.charAt(p) == '*')
			p++;
		return p == pattern.length();
	}

	/** Splits at the separator; a backslash before it keeps it as text. */
	private static String[] splitOn(String value, char separator)
	{
		Vector parts = new Vector();
		StringBuffer part = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == separator)
			{
				part.append(separator);
				i++;
			}
			else if (c == separator)
			{
				parts.addElement(part.toString());
				part = new StringBuffer();
			}
			else
				part.append(c);
		}
		parts.addElement(part.toString());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Splits one CSV line; "" inside quotes is a quote. */
	private static String[] split(String line)
	{
		Vector cells = new Vector();
		StringBuffer cell = new StringBuffer();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (quoted)
			{
				if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"')
				{
					cell.append('"');
					i++;
				}
				else if (c == '"')
					quoted = false;
				else
					cell.append(c);
			}
			else if (c == '"')
				quoted = true;
			else if (c == ',')
			{
				cells.addElement(cell.toString().trim());
				cell = new StringBuffer();
			}
			else
				cell.append(c);
		}
		cells.addElement(cell.toString().trim());
		String[] result = new String[cells.size()];
		cells.copyInto(result);
		return result;
	}
}
