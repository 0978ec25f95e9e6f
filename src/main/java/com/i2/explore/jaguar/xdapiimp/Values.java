package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDLocaleInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts values between the database and the strings of items and criteria. Item strings are:
 * numbers in plain notation in the column's unit, dates and timestamps in the user's Java date
 * patterns, booleans true or false, pointers the object ID they hold.
 */
final class Values
{
	static final String CANONICAL_DATE = "yyyy-MM-dd";
	static final String CANONICAL_TIMESTAMP = "yyyy-MM-dd HH:mm:ss";

	private Values()
	{
	}

	/** The item string of column col of the current row. */
	static String read(ResultSet rs, int col, MetaProperty p, MetaUOM shown, XDLocaleInfo loc) throws SQLException, XDException
	{
		XDDataTypeENC type = p.dataType;
		if (p.isPointer() || (type == XDDataTypeENC.INTEGER && (p.storageUOM == null || shown == null || shown == p.storageUOM)))
		{
			long v = rs.getLong(col);
			return rs.wasNull() ? null : Long.toString(v);
		}
		if (type == XDDataTypeENC.INTEGER || type == XDDataTypeENC.FLOAT)
		{
			double d = rs.getDouble(col);
			if (rs.wasNull())
				return null;
			if (p.storageUOM != null && shown != null)
				d = p.storageUOM.convert(d, shown);
			return MetaUOM.format(d);
		}
		if (type == XDDataTypeENC.DATE || type == XDDataTypeENC.TIMESTAMP)
		{
			Timestamp t = rs.getTimestamp(col);
			if (t == null)
				return null;
			return format(t, type == XDDataTypeENC.TIMESTAMP, loc);
		}
		if (type == XDDataTypeENC.BOOLEAN)
		{
			boolean b = rs.getBoolean(col);
			return rs.wasNull() ? null : String.valueOf(b);
		}
		return rs.getString(col);
	}

	/** A date in the user's date pattern, or date and time pattern. */
	static String format(Date d, boolean withTime, XDLocaleInfo loc) throws XDException
	{
		String pattern = loc == null ? (withTime ? CANONICAL_TIMESTAMP : CANONICAL_DATE)
				: (withTime ? loc.getJavaTimestampFormat() : loc.getJavaDateFormat());
		return new SimpleDateFormat(pattern).format(d);
	}

	/**
	 * The database value of an item or criteria string given in unit from (null for the storage
	 * unit): Long, Double, Timestamp, Boolean or String. An empty string gives null.
	 */
	static Object parse(String text, MetaProperty p, MetaUOM from, XDLocaleInfo loc) throws XDException
	{
		if (text == null)
			return null;
		String t = text.trim();
		if (t.length() == 0)
			return null;
		XDDataTypeENC type = p.dataType;
		try
		{
			if (p.isPointer())
				return new Long(Long.parseLong(t));
			if (type == XDDataTypeENC.INTEGER || type == XDDataTypeENC.FLOAT)
			{
				double d = parseNumber(t, loc);
				if (p.storageUOM != null && from != null)
					d = from.convert(d, p.storageUOM);
				if (type == XDDataTypeENC.INTEGER)
					return new Long(Math.round(d));
				return new Double(d);
			}
		}
		catch (NumberFormatException e)
		{
			throw new XDException("\"" + text + "\" is not a number (" + p.label + ")");
		}
		if (type == XDDataTypeENC.DATE || type == XDDataTypeENC.TIMESTAMP)
			return new Timestamp(parseDate(t, loc).getTime());
		if (type == XDDataTypeENC.BOOLEAN)
			return Boolean.valueOf(parseBoolean(t, loc, p.label));
		return text;
	}

	private static double parseNumber(String t, XDLocaleInfo loc) throws XDException
	{
		try
		{
			return Double.parseDouble(t);
		}
		catch (NumberFormatException e)
		{
			if (loc == null)
				throw e;
			ParsePosition pos = new ParsePosition(0);
			Number n = NumberFormat.getNumberInstance(loc.getLocale()).parse(t, pos);
			if (n == null || pos.getIndex() != t.length())
				throw e;
			return n.doubleValue();
		}
	}

	/** Whether the text gives a time of day besides the date. */
	static boolean hasTime(String text)
	{
		return text.indexOf(':') != -1;
	}

	/**
	 * Reads a date in the user's patterns (date and time, or date), or in yyyy-MM-dd[ HH:mm:ss[.S]].
	 */
	static Date parseDate(String text, XDLocaleInfo loc) throws XDException
	{
		String t = text.trim();
		String[] patterns = loc == null ? new String[0] : new String[] { loc.getJavaTimestampFormat(), loc.getJavaDateFormat() };
		String[] canonical = { "yyyy-MM-dd HH:mm:ss.S", CANONICAL_TIMESTAMP, "yyyy-MM-dd HH:mm", CANONICAL_DATE };
		for (int round = 0; round < 2; round++)
		{
			String[] list = round == 0 ? patterns : canonical;
			for (int i = 0; i < list.length; i++)
			{
				SimpleDateFormat f = new SimpleDateFormat(list[i]);
				f.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date d = f.parse(t, pos);
				if (d != null && pos.getIndex() == t.length())
					return d;
			}
		}
		throw new XDException("\"" + text + "\" is not a date" + (loc == null ? "" : " (" + loc.getJavaDateFormat() + ")"));
	}

	static boolean parseBoolean(String t, XDLocaleInfo loc, String what) throws XDException
	{
		String s = t.trim();
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y")
				|| s.equals("1") || (loc != null && s.equalsIgnoreCase(loc.getBooleanWord(true))))
			return true;
		if (s.equalsIgnoreCase("false") || s.equalsIgnoreCase("f") || s.equalsIgnoreCase("no") || s.equalsIgnoreCase("n")
				|| s.equals("0") || (loc != null && s.equalsIgnoreCase(loc.getBooleanWord(false))))
			return false;
		throw new XDException("\"" + t + "\" is neither true nor false (" + what + ")");
	}

	/** The item string in canonical form: dates as yyyy-MM-dd[ HH:mm:ss], the rest unchanged. */
	static String canonical(String value, MetaProperty p, XDLocaleInfo loc) throws XDException
	{
		if (value == null || p.isPointer())
			return value;
		if (p.dataType == XDDataTypeENC.DATE)
			return new SimpleDateFormat(CANONICAL_DATE).format(parseDate(value, loc));
		if (p.dataType == XDDataTypeENC.TIMESTAMP)
			return new SimpleDateFormat(CANONICAL_TIMESTAMP).format(parseDate(value, loc));
		return value;
	}

	/** The item string of a value given as an object of the database's kind. */
	static String toItemString(Object value, MetaProperty p, MetaUOM shown, XDLocaleInfo loc) throws XDException
	{
		if (value == null)
			return null;
		if (value instanceof Date)
			return format((Date) value, p.dataType == XDDataTypeENC.TIMESTAMP, loc);
		if (value instanceof Number && !p.isPointer())
		{
			double d = ((Number) value).doubleValue();
			if (p.storageUOM != null && shown != null)
				d = p.storageUOM.convert(d, shown);
			if (p.dataType == XDDataTypeENC.INTEGER && (p.storageUOM == null || shown == null || shown == p.storageUOM))
				return Long.toString(Math.round(d));
			return MetaUOM.format(d);
		}
		return value.toString();
	}
}
