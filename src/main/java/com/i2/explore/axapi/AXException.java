package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDException;

/**
 * The checked exception of the alert API. It is an XDException, so a handler of data API errors
 * also handles alert errors; one that wraps another exception gives that exception's localized
 * message unless a message of its own is set with setLocalizedErrorWithFormat.
 */
public class AXException extends XDException
{
	public AXException(String message)
	{
		super(message);
	}

	/**
	 * Wraps an error of the data API, or another AXException.
	 */
	public AXException(XDException exception)
	{
		super(exception);
	}

	/**
	 * An item could not be saved; the message names the item.
	 */
	public static class FailedSavingToDBException extends AXException
	{
		public FailedSavingToDBException(String item)
		{
			super("Error saving the item to Database '" + item + "'.");
		}
	}

	/**
	 * An item could not be removed; the message names the item.
	 */
	public static class FailedRemovingFromDBException extends AXException
	{
		public FailedRemovingFromDBException(String item)
		{
			super("Error deleting the item from Database '" + item + "'.");
		}
	}

	/**
	 * A required value was null.
	 */
	public static class NullValueSpecifiedException extends AXException
	{
		public NullValueSpecifiedException()
		{
			super("A required value is null.");
		}
	}

	/**
	 * The connected user is not allowed to do the action; the message names the user.
	 */
	public static class NoPrevilegeUserException extends AXException
	{
		public NoPrevilegeUserException(String user)
		{
			super("The connected user does not have the privilege to do this action : " + user);
		}
	}

	/**
	 * Archived items were asked of an item set that is not an archive.
	 */
	public static class NotArchivedItemSetException extends AXException
	{
		public NotArchivedItemSetException()
		{
			super("The item set does not hold archived items.");
		}
	}
}
