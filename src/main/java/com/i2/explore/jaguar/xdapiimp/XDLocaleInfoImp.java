package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDLocaleInfo;

import java.util.Locale;

/**
 * A user's locale (a row of S_LOC_CLASS): the Java locale, the date and time patterns and the
 * words for true and false.
 */
public class XDLocaleInfoImp implements XDLocaleInfo
{
	private final Locale _locale;
	private final String _javaDateFormat;
	private final String _javaTimeFormat;
	private final String _trueWord;
	private final String _falseWord;

	/**
	 * @param localeId a locale such as en_US
	 * @param javaDateFormat a SimpleDateFormat pattern such as MM/dd/yyyy
	 * @param javaTimeFormat a SimpleDateFormat pattern such as HH:mm:ss
	 */
	public XDLocaleInfoImp(String localeId, String javaDateFormat, String javaTimeFormat, String trueWord, String falseWord)
	{
		_locale = toLocale(localeId);
		_javaDateFormat = javaDateFormat != null ? javaDateFormat : "yyyy-MM-dd";
		_javaTimeFormat = javaTimeFormat != null ? javaTimeFormat : "HH:mm:ss";
		_trueWord = trueWord != null ? trueWord : "true";
		_falseWord = falseWord != null ? falseWord : "false";
	}

	static Locale toLocale(String id)
	{
		if (id == null || id.length() == 0)
			return Locale.getDefault();
		String[] parts = id.replace('-', '_').split("_");
		if (parts.length == 1)
			return new Locale(parts[0]);
		if (parts.length == 2)
			return new Locale(parts[0], parts[1]);
		return new Locale(parts[0], parts[1], parts[2]);
	}

	public Locale getLocale()
	{
		return _locale;
	}

	public String getBooleanWord(boolean value)
	{
		return value ? _trueWord : _falseWord;
	}

	/** The date pattern as shown to users as an input hint, e.g. MM/DD/YYYY. */
	public String getDateFormat()
	{
		return _javaDateFormat.toUpperCase();
	}

	/** The time pattern as shown to users as an input hint, e.g. HH:MM:SS. */
	public String getTimeFormat()
	{
		return _javaTimeFormat.toUpperCase();
	}

	public String getJavaDateFormat()
	{
		return _javaDateFormat;
	}

	public String getJavaTimestampFormat()
	{
		return _javaDateFormat + " " + _javaTimeFormat;
	}

	public String toString()
	{
		return _locale.toString();
	}
}
