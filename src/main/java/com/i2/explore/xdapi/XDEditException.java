package com.i2.explore.xdapi;

/**
 * An edit of an item failed. The nested classes name the causes that callers tell apart.
 */
public class XDEditException extends XDException
{
	public XDEditException(String message)
	{
		super(message);
	}

	/** The edit was cancelled before it was carried out. */
	public static class EditCancelledException extends XDEditException
	{
		public EditCancelledException(String message)
		{
			super(message);
		}
	}

	/** The primary key values are already used by another item. */
	public static class PKeyUsedException extends XDEditException
	{
		public PKeyUsedException(String message)
		{
			super(message);
		}
	}

	/** A value is not one of the property's enumerated valid values. */
	public static class EnumValueException extends XDEditException
	{
		public EnumValueException(String message)
		{
			super(message);
		}
	}
}
