package com.i2.explore.xdapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One value of a property: a string (with its unit of measure, if any), a date or a boolean,
 * or null.
 */
public class XDValue
{
	/** Format of dates in getString() and of date strings that getDate() reads. */
	private static final String CANONICAL_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd HH:mm:ss.S", CANONICAL_DATE_FORMAT, "yyyy-MM-dd" };

	private Object _value;
	private XDUOM _uom;

	/** A null value. */
	public XDValue()
	{
	}

	public XDValue(String value, XDUOM uom)
	{
		_value = value;
		_uom = uom;
	}

	public XDValue(Date value)
	{
		_value = value;
	}

	public XDValue(boolean value)
	{
		_value = Boolean.valueOf(value);
	}

	public XDUOM getXDUOM()
	{
		return _uom;
	}

	public boolean isNull()
	{
		return _value == null;
	}

	public void setNull()
	{
		_value = null;
	}

	/** The value as a string: dates as yyyy-MM-dd HH:mm:ss, booleans as true or false. */
	public String getString()
	{
		if (_value instanceof Date)
			return new SimpleDateFormat(CANONICAL_DATE_FORMAT).format((Date) _value);
		return _value == null ? null : _value.toString();
	}

	/** The value as a string in the user's formats for dates and boolean words. */
	public String getString(XDLocaleInfo localeInfo) throws XDException
	{
		if (localeInfo == null)
			return getString();
		if (_value instanceof Date)
		{
			String pattern = localeInfo.getJavaTimestampFormat();
			if (pattern == null)
				pattern = localeInfo.getJavaDateFormat();
			if (pattern == null)
				return getString();
			return new SimpleDateFormat(pattern, localeInfo.getLocale()).format((Date) _value);
		}
		if (_value instanceof Boolean)
			return localeInfo.getBooleanWord(((Boolean) _value).booleanValue());
		return getString();
	}

	/**
	 * The value as a date; a string value is read as yyyy-MM-dd[ HH:mm:ss[.S]]. Null gives null.
	 */
	public Date getDate() throws XDException
	{
		if (_value == null || _value instanceof Date)
			return (Date) _value;
		String text = _value.toString().trim();
		for (int i = 0; i < DATE_FORMATS.length; i++)
		{
			SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i]);
			format.setLenient(false);
			try
			{
				return format.parse(text);
			}
			catch (ParseException e)
			{
				// try the next format
			}
		}
		throw new XDException("Not a date value: " + text);
	}

	/**
	 * The value as a boolean; the strings true, t, yes, y and 1 (in any case) are true, and
	 * false, f, no, n and 0 false. Null is false.
	 */
	public boolean getBoolean() throws XDException
	{
		if (_value == null)
			return false;
		if (_value instanceof Boolean)
			return ((Boolean) _value).booleanValue();
		String text = _value.toString().trim();
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("yes")
				|| text.equalsIgnoreCase("y") || text.equals("1"))
			return true;
		if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("f") || text.equalsIgnoreCase("no")
				|| text.equalsIgnoreCase("n") || text.equals("0"))
			return false;
		throw new XDException("Not a boolean value: " + text);
	}
}
