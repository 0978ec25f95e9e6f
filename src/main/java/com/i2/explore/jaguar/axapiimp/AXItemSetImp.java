package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertClassificationItemSet;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXItemSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;

/**
 * Base of the alert item sets: a query result of the data API, <code>_itemset</code>, read one
 * page at a time. Subclasses may replace <code>_itemset</code> (a processed set) and the paging
 * methods.
 */
public class AXItemSetImp implements AXItemSet
{
	/**
	 * Wraps the given item set, whose query has run.
	 */
	public AXItemSetImp(XDItemSet itemSet) throws AXException
	{
		_itemset = itemSet;
	}

	/**
	 * Throws if the set holds no item set.
	 */
	protected void checkForNull() throws AXException
	{
		if (_itemset == null)
			throw new AXException.NullValueSpecifiedException();
	}

	/**
	 * Returns the row of the current page.
	 */
	protected XDItem xdItem(int row) throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getXDItem(row);
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public int getNumberOfRows() throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getNumberOfRows();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public int getNextPage() throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getNextPage();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public int getPreviousPage() throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getPreviousPage();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public int getPageStartingAtItem(int startItem) throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getPageStartingAtItem(startItem);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public int getRelativeStartingItemIndex() throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getRelativeStartingItemIndex();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public int getTotalItemCount() throws AXException
	{
		checkForNull();
		try
		{
			return _itemset.getTotalItemCount();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Returns the item at the row of the current page, of the kind the set holds: definitions,
	 * classifications, inbox or archived items through the set's own getters, other alert objects
	 * by the class of the row.
	 */
	public AXItem getItem(int row) throws AXException
	{
		checkForNull();
		if (this instanceof AXAlertDefItemSet)
			return ((AXAlertDefItemSet) this).getAlertDefItem(row);
		if (this instanceof AXAlertClassificationItemSet)
			return ((AXAlertClassificationItemSet) this).getAlertClassificationItem(row);
		if (this instanceof AXInboxItemSet)
		{
			AXInboxItemSet set = (AXInboxItemSet) this;
			return set.isArchive() ? (AXItem) set.getArchiveItem(row) : set.getInboxItem(row);
		}
		try
		{
			XDItem item = _itemset.getXDItem(row);
			String cls = _itemset.getXDForm().getOwningXDClass().getDBName();
			if (cls.equalsIgnoreCase(AXConstants.ALERT_ACTION_CLASS))
				return new AXAlertActionImp(item);
			if (cls.equalsIgnoreCase(AXConstants.CLASS_SUBSCRIPTION))
				return new AXSubscriptionItemImp(item);
			if (cls.equalsIgnoreCase(AXConstants.ALERT_PERMISSION_CLASS))
				return new AXAlertPermissionImp(item);
			if (cls.equalsIgnoreCase(AXConstants.EXPRESSION_CLASS))
				return new AXExpressionItemImp(item);
			if (cls.equalsIgnoreCase(AXConstants.CLASS_ALERT_TIMER_AGENTS))
				return new AXTimerAgentImp(item);
			if (cls.equalsIgnoreCase(AXConstants.CLASS_ALERT_LOG_ENTRY))
				return new AXAlertLogEntryImp(item);
			if (cls.equalsIgnoreCase(AXConstants.ALERT_ARCHIVE_CLASS))
				return new AXArchivedItemImp(item);
			return new AXItemImp(item);
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * The query result; the current page is the rows it holds.
	 */
	protected XDItemSet _itemset = null;
}
