package com.i2.explore.xdapi;

import java.util.Locale;

/** A user's locale with its date, time and boolean formats. */
public interface XDLocaleInfo
{
	public Locale getLocale() throws XDException;
	public String getBooleanWord(boolean value) throws XDException;
	public String getDateFormat() throws XDException;
	public String getTimeFormat() throws XDException;
	public String getJavaDateFormat() throws XDException;
	public String getJavaTimestampFormat() throws XDException;
}
