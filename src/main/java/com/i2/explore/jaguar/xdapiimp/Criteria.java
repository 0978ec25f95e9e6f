package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLocaleInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the value set on a form property into an SQL condition (query by example). The value is
 * a list of alternatives joined by | (any may match), each a list of terms joined by & (all must
 * match). A term is a value, optionally preceded by ! (not) and by one of = &lt;&gt; != &gt; &gt;= &lt; &lt;=;
 * @ stands for "no value". Text values match without regard to case, and * and ? in them are
 * wildcards for any text and any one character. A literal value is matched as it is.
 */
final class Criteria
{
	private static final String[] OPERATORS = { ">=", "<=", "<>", "!=", ">", "<", "=" };

	private Criteria()
	{
	}

	/**
	 * Appends the condition for the value on the column expression expr to sql, and its parameters
	 * to params. from is the unit the value is given in.
	 */
	static void append(StringBuffer sql, List params, String expr, String value, boolean literal, MetaProperty p,
			MetaUOM from, XDLocaleInfo loc) throws XDException
	{
		if (literal)
		{
			if (p.dataType == XDDataTypeENC.STRING && !p.isPointer() && value.length() > 0)
			{
				sql.append("(UPPER(").append(expr).append(") = UPPER(?))");
				params.add(value);
			}
			else
				appendTerm(sql, params, expr, "=", value, false, p, from, loc);
			return;
		}
		List alternatives = split(value, '|');
		sql.append('(');
		for (int i = 0; i < alternatives.size(); i++)
		{
			if (i > 0)
				sql.append(" OR ");
			List terms = split((String) alternatives.get(i), '&');
			sql.append('(');
			for (int j = 0; j < terms.size(); j++)
			{
				if (j > 0)
					sql.append(" AND ");
				appendParsedTerm(sql, params, expr, ((String) terms.get(j)).trim(), p, from, loc);
			}
			sql.append(')');
		}
		sql.append(')');
	}

	/** Splits at the separator; a backslash before it keeps it as text. */
	static List split(String value, char separator)
	{
		List out = new ArrayList();
		StringBuffer cur = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length() && value.charAt(i + 1) == separator)
			{
				cur.append(separator);
				i++;
			}
			else if (c == separator)
			{
				out.add(cur.toString());
				cur.setLength(0);
			}
			else
				cur.append(c);
		}
		out.add(cur.toString());
		return out;
	}

	private static void appendParsedTerm(StringBuffer sql, List params, String expr, String term, MetaProperty p,
			MetaUOM from, XDLocaleInfo loc) throws XDException
	{
		boolean not = false;
		String t = term;
		if (t.startsWith("!") && !t.startsWith("!="))
		{
			not = true;
			t = t.substring(1).trim();
		}
		String op = "=";
		for (int i = 0; i < OPERATORS.length; i++)
		{
			if (t.startsWith(OPERATORS[i]))
			{
				op = OPERATORS[i];
				t = t.substring(op.length()).trim();
				break;
			}
		}
		if (op.equals("!="))
			op = "<>";
		appendTerm(sql, params, expr, op, t, not, p, from, loc);
	}

	private static void appendTerm(StringBuffer sql, List params, String expr, String op, String value, boolean not,
			MetaProperty p, MetaUOM from, XDLocaleInfo loc) throws XDException
	{
		if (value.equals("@") || value.length() == 0)
		{
			boolean isNull = op.equals("<>") ? not : !not;
			sql.append(expr).append(isNull ? " IS NULL" : " IS NOT NULL");
			return;
		}
		StringBuffer cond = new StringBuffer();
		boolean text = p.dataType == XDDataTypeENC.STRING && !p.isPointer();
		if (text)
		{
			boolean wild = value.indexOf('*') != -1 || value.indexOf('?') != -1;
			if (wild && (op.equals("=") || op.equals("<>")))
			{
				cond.append("UPPER(").append(expr).append(") ").append(op.equals("=") ? "" : "NOT ")
						.append("LIKE UPPER(?) ESCAPE '\\'");
				params.add(toLike(value));
			}
			else
			{
				cond.append("UPPER(").append(expr).append(") ").append(op).append(" UPPER(?)");
				params.add(value);
			}
		}
		else if ((p.dataType == XDDataTypeENC.DATE || p.dataType == XDDataTypeENC.TIMESTAMP) && !Values.hasTime(value)
				&& !p.isPointer())
		{
			// a day given without a time covers the whole day
			Timestamp day = new Timestamp(Values.parseDate(value, loc).getTime());
			Timestamp next = new Timestamp(day.getTime() + 24L * 3600 * 1000);
			if (op.equals("="))
			{
				cond.append(expr).append(" >= ? AND ").append(expr).append(" < ?");
				params.add(day);
				params.add(next);
			}
			else if (op.equals("<>"))
			{
				cond.append("(").append(expr).append(" < ? OR ").append(expr).append(" >= ?)");
				params.add(day);
				params.add(next);
			}
			else if (op.equals(">"))
			{
				cond.append(expr).append(" >= ?");
				params.add(next);
			}
			else if (op.equals("<="))
			{
				cond.append(expr).append(" < ?");
				params.add(next);
			}
			else
			{
				cond.append(expr).append(' ').append(op).append(" ?");
				params.add(day);
			}
		}
		else
		{
			cond.append(expr).append(' ').append(op).append(" ?");
			params.add(Values.parse(value, p, from, loc));
		}
		if (not)
			sql.append("(").append(expr).append(" IS NULL OR NOT (").append(cond).append("))");
		else
			sql.append("(").append(cond).append(")");
	}

	/** A wildcard value as an SQL LIKE pattern with \ as escape character. */
	static String toLike(String value)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '*')
				out.append('%');
			else if (c == '?')
				out.append('_');
			else if (c == '%' || c == '_' || c == '\\')
				out.append('\\').append(c);
			else
				out.append(c);
		}
		return out.toString();
	}
}
