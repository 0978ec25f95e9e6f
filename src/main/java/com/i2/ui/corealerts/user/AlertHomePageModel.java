package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertClassificationItemSet;
import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.axapi.AXSortDirectionENC;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Model of the alert home page. It has three views: the inbox of the connected user ("inbox"),
 * the alert definitions ("definition") and the user's subscriptions ("subscription"). Each view
 * keeps its own paging; counts of -1 mean "not counted yet". The data of a view is read on first
 * use and again by its set...Info method.
 */
public class AlertHomePageModel extends ExcaliburComponentModel
{
	public static final String VIEW_INBOX = "inbox";
	public static final String VIEW_DEFINITION = "definition";
	public static final String VIEW_SUBSCRIPTION = "subscription";

	/** The alert type (classification) filter meaning "all types". */
	public static final String ALL_TYPES = "ALL";

	/** Rows per page when the connection names no batch size. */
	public static final int DEFAULT_BATCH_SIZE = 15;

	public AlertHomePageModel(XDConnection conn, String stateId, String page, boolean showNotificationMsg,
							  boolean showDetailIcon) throws XDException
	{
		super(conn, stateId, page);
		_showNotificationMsg = showNotificationMsg;
		_showDetailIcon = showDetailIcon;
		_batchSize = conn.getDefaultBatchSize();
		if (_batchSize <= 0)
			_batchSize = DEFAULT_BATCH_SIZE;
		resetInboxPaging();
		resetDefinitionPaging();
		resetSubscriptionPaging();
	}

	/* ---------------- view and display ---------------- */

	/**
	 * @return "inbox", "definition" or "subscription"
	 */
	public String getView()
	{
		return _view;
	}

	public void setView(String view)
	{
		if (VIEW_DEFINITION.equals(view) || VIEW_SUBSCRIPTION.equals(view))
			_view = view;
		else
			_view = VIEW_INBOX;
	}

	public boolean isShowNotificationMsg()
	{
		return _showNotificationMsg;
	}

	public boolean isShowDetailIcon()
	{
		return _showDetailIcon;
	}

	/**
	 * @return the rows per page of every view: the connection's batch size
	 */
	public int getBatchSize()
	{
		return _batchSize;
	}

	/**
	 * @return the name of the connected user, or null
	 */
	public String getUserName()
	{
		try
		{
			return getXDConnection().getXDUser().getLabel();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/* ---------------- inbox ---------------- */

	/**
	 * @return the inbox items of the connected user, of the chosen alert type
	 */
	public AXInboxItemSet getAXInboxSet() throws AXException
	{
		if (_inboxSet == null)
			loadInbox();
		return _inboxSet;
	}

	/**
	 * @return all classifications (alert types), for the type filter
	 */
	public AXAlertClassificationItemSet getAXClassificationSet() throws AXException
	{
		if (_classificationSet == null)
			_classificationSet = AXFramework.createAXAlertDefManager(getXDConnection()).getAlertClassifications();
		return _classificationSet;
	}

	/**
	 * Reads the inbox again (after a change), from the first page, keeping the type filter and
	 * the sort.
	 */
	public void setInboxInfo(XDConnection conn) throws AXException
	{
		_xdConnection = conn;
		_classificationSet = null;
		loadInbox();
	}

	private void loadInbox() throws AXException
	{
		AXInboxManager manager = AXFramework.createAXInboxManager(getXDConnection());
		String type = _alertType == null || _alertType.equals(ALL_TYPES) ? null : _alertType;
		_inboxSet = manager.getInboxItemsForAlertType(type);
		resetInboxPaging();
		if (_inboxSet != null && _sortColumn != null && _sortDirection != null && !_sortDirection.equals("nosort"))
		{
			AXSortDirectionENC direction = _sortDirection.equals("dscsort") ? AXSortDirectionENC.DESCENDING
					: AXSortDirectionENC.ASCENDING;
			if (_sortColumn.equals("status"))
				_inboxSet.sortByStatus(direction);
			else if (_sortColumn.equals("priority"))
				_inboxSet.sortByPriority(direction);
			else if (_sortColumn.equals("date"))
				_inboxSet.sortByTimeStamp(direction);
		}
	}

	private void resetInboxPaging()
	{
		_count = -1;
		_pageCount = -1;
		_currentPageNumber = 1;
		_relativeStartingIndex = 0;
	}

	/**
	 * @return the selected inbox items, by log id (AXInboxItem), kept across pages
	 */
	public Hashtable getSelectedObjIdsAndItems()
	{
		return _selectedObjIdsAndItems;
	}

	/**
	 * @return the classification shown, or "ALL"
	 */
	public String getAlertType()
	{
		return _alertType;
	}

	public void setAlertType(String alertType)
	{
		_alertType = alertType == null ? ALL_TYPES : alertType;
	}

	/**
	 * @return the sorted column (status, priority or date), or null
	 */
	public String getSortColumn()
	{
		return _sortColumn;
	}

	public void setSortColumn(String sortColumn)
	{
		_sortColumn = sortColumn;
	}

	/**
	 * @return the sort event last applied (ascsort, dscsort or nosort), or null
	 */
	public String getSortDirection()
	{
		return _sortDirection;
	}

	public void setSortDirection(String sortDirection)
	{
		_sortDirection = sortDirection;
	}

	public int getCount()
	{
		return _count;
	}

	public void setCount(int count)
	{
		_count = count;
	}

	public int getPageCount()
	{
		return _pageCount;
	}

	public void setPageCount(int pageCount)
	{
		_pageCount = pageCount;
	}

	public int getCurrentPageNumber()
	{
		return _currentPageNumber;
	}

	public void setCurrentPageNumber(int currentPageNumber)
	{
		_currentPageNumber = currentPageNumber;
	}

	public int getRelativeStartingIndex()
	{
		return _relativeStartingIndex;
	}

	public void setRelativeStartingIndex(int relativeStartingIndex)
	{
		_relativeStartingIndex = relativeStartingIndex;
	}

	/* ---------------- definitions ---------------- */

	/**
	 * @return all alert definitions
	 */
	public AXAlertDefItemSet getAllAlerts() throws AXException
	{
		if (_allAlerts == null)
			loadDefinitions();
		return _allAlerts;
	}

	/**
	 * Reads the definitions again (after a change), from the first page.
	 */
	public void setDefinitionInfo(XDConnection conn) throws AXException
	{
		_xdConnection = conn;
		loadDefinitions();
	}

	private void loadDefinitions() throws AXException
	{
		_allAlerts = AXFramework.createAXAlertDefManager(getXDConnection()).getAlerts();
		resetDefinitionPaging();
	}

	private void resetDefinitionPaging()
	{
		_defCount = -1;
		_defPageCount = -1;
		_defCurrentPageNumber = 1;
		_defRelativeStartingIndex = 0;
	}

	/**
	 * @return the selected definitions, by name (AXAlertDefItem), kept across pages
	 */
	public Hashtable getSelectedDefs()
	{
		return _selectedDefs;
	}

	public int getDefCount()
	{
		return _defCount;
	}

	public void setDefCount(int count)
	{
		_defCount = count;
	}

	public int getDefPageCount()
	{
		return _defPageCount;
	}

	public void setDefPageCount(int pageCount)
	{
		_defPageCount = pageCount;
	}

	public int getDefCurrentPageNumber()
	{
		return _defCurrentPageNumber;
	}

	public void setDefCurrentPageNumber(int pageNumber)
	{
		_defCurrentPageNumber = pageNumber;
	}

	public int getDefRelativeStartingIndex()
	{
		return _defRelativeStartingIndex;
	}

	public void setDefRelativeStartingIndex(int index)
	{
		_defRelativeStartingIndex = index;
	}

	/* ---------------- subscriptions ---------------- */

	/**
	 * @return the alerts the connected user has subscribed to
	 */
	public AXAlertDefItemSet getSubscribedAlerts() throws AXException
	{
		if (_subscribedAlerts == null)
			loadSubscriptions();
		return _subscribedAlerts;
	}

	/**
	 * @return the alerts subscribed to for a group of the connected user. The alert API tells
	 * only whether the user has a subscription of his own (AXSubscriptionManager.getSubscription),
	 * so this list is empty.
	 */
	public AXAlertDefItemSet getSubscribedAlertsForGroups() throws AXException
	{
		if (_subscribedAlertsForGroups == null)
			loadSubscriptions();
		return _subscribedAlertsForGroups;
	}

	/**
	 * @return the alerts the connected user may see and has not subscribed to
	 */
	public AXAlertDefItemSet getSubscribableAlerts() throws AXException
	{
		if (_subscribableAlerts == null)
			loadSubscriptions();
		return _subscribableAlerts;
	}

	/**
	 * Works out the subscriptions again (after a change), from the first pages.
	 */
	public void setSubscriptionInfo(XDConnection conn) throws AXException
	{
		_xdConnection = conn;
		loadSubscriptions();
	}

	/**
	 * Goes through all definitions: those the user has a subscription to are subscribed, the
	 * others the user may see are subscribable.
	 */
	private void loadSubscriptions() throws AXException
	{
		XDConnection conn = getXDConnection();
		AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(conn);
		AXSubscriptionManager subManager = AXFramework.createAXSubscriptionManager(conn);

		Vector subscribed = new Vector();
		Vector subscribable = new Vector();

		AXAlertDefItemSet all = defManager.getAlerts();
		if (all != null)
		{
			int total = ((AXPageable) all).getTotalItemCount();
			int rows = ((AXPageable) all).getNumberOfRows();
			int seen = 0;
			while (rows > 0)
			{
				for (int i = 0; i < rows; i++)
				{
					AXAlertDefItem def = all.getAlertDefItem(i);
					if (subManager.getSubscription(def) != null)
						subscribed.addElement(def);
					else if (defManager.checkPermission(def.getName()))
						subscribable.addElement(def);
				}
				seen += rows;
				if (seen >= total)
					break;
				rows = ((AXPageable) all).getNextPage();
			}
		}

		_subscribedAlerts = new AlertList(subscribed, _batchSize);
		_subscribedAlertsForGroups = new AlertList(new Vector(), _batchSize);
		_subscribableAlerts = new AlertList(subscribable, _batchSize);
		resetSubscriptionPaging();
	}

	private void resetSubscriptionPaging()
	{
		_availSubCount = -1;
		_availSubRelativeStartingIndex = 0;
		_currSubCount = -1;
		_currSubRelativeStartingIndex = 0;
	}

	public int getAvailSubCount()
	{
		return _availSubCount;
	}

	public void setAvailSubCount(int count)
	{
		_availSubCount = count;
	}

	public int getAvailSubRelativeStartingIndex()
	{
		return _availSubRelativeStartingIndex;
	}

	public void setAvailSubRelativeStartingIndex(int index)
	{
		_availSubRelativeStartingIndex = index;
	}

	public int getCurrSubCount()
	{
		return _currSubCount;
	}

	public void setCurrSubCount(int count)
	{
		_currSubCount = count;
	}

	public int getCurrSubRelativeStartingIndex()
	{
		return _currSubRelativeStartingIndex;
	}

	public void setCurrSubRelativeStartingIndex(int index)
	{
		_currSubRelativeStartingIndex = index;
	}

	/**
	 * A list of alert definitions held in memory, paged like an item set of the alert API.
	 */
	static class AlertList implements AXAlertDefItemSet
	{
		AlertList(Vector items, int batchSize)
		{
			_items = items;
			_batch = batchSize > 0 ? batchSize : DEFAULT_BATCH_SIZE;
		}

		public AXAlertDefItem getAlertDefItem(int row) throws AXException
		{
			int index = _start + row;
			if (row < 0 || row >= getNumberOfRows())
				throw new AXException("No alert at row " + row + ".");
			return (AXAlertDefItem) _items.elementAt(index);
		}

		public AXItem getItem(int row) throws AXException
		{
			return getAlertDefItem(row);
		}

		public void sortByName(final AXSortDirectionENC direction) throws AXException
		{
			sort(direction, true);
		}

		public void sortByDescription(AXSortDirectionENC direction) throws AXException
		{
			sort(direction, false);
		}

		private void sort(final AXSortDirectionENC direction, final boolean byName) throws AXException
		{
			if (direction == null)
				return;
			final Hashtable keys = new Hashtable();
			for (int i = 0; i < _items.size(); i++)
			{
				AXAlertDefItem item = (AXAlertDefItem) _items.elementAt(i);
				String key = byName ? item.getName() : item.getDescription();
				keys.put(item, key == null ? "" : key);
			}
			Collections.sort(_items, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					int result = ((String) keys.get(a)).compareToIgnoreCase((String) keys.get(b));
					return direction == AXSortDirectionENC.DESCENDING ? -result : result;
				}
			});
			_start = 0;
		}

		public int getNumberOfRows()
		{
			return Math.max(0, Math.min(_batch, _items.size() - _start));
		}

		/**
		 * @return the rows of the next page, or 0 (staying on this page) at the end
		 */
		public int getNextPage()
		{
			if (_start + _batch >= _items.size())
				return 0;
			_start += _batch;
			return getNumberOfRows();
		}

		public int getPreviousPage()
		{
			_start = Math.max(0, _start - _batch);
			return getNumberOfRows();
		}

		public int getPageStartingAtItem(int startItem)
		{
			if (startItem >= _items.size())
				startItem = _items.size() - 1;
			_start = Math.max(0, startItem);
			return getNumberOfRows();
		}

		public int getRelativeStartingItemIndex()
		{
			return _start;
		}

		public int getTotalItemCount()
		{
			return _items.size();
		}

		private Vector _items;
		private int _batch;
		private int _start = 0;
	}

	private String _view = VIEW_INBOX;
	private boolean _showNotificationMsg = false;
	private boolean _showDetailIcon = false;
	private int _batchSize = DEFAULT_BATCH_SIZE;

	// inbox
	private AXInboxItemSet _inboxSet = null;
	private AXAlertClassificationItemSet _classificationSet = null;
	private Hashtable _selectedObjIdsAndItems = new Hashtable();
	private String _alertType = ALL_TYPES;
	private String _sortColumn = null;
	private String _sortDirection = null;
	private int _count;
	private int _pageCount;
	private int _currentPageNumber;
	private int _relativeStartingIndex;

	// definitions
	private AXAlertDefItemSet _allAlerts = null;
	private Hashtable _selectedDefs = new Hashtable();
	private int _defCount;
	private int _defPageCount;
	private int _defCurrentPageNumber;
	private int _defRelativeStartingIndex;

	// subscriptions
	private AXAlertDefItemSet _subscribedAlerts = null;
	private AXAlertDefItemSet _subscribedAlertsForGroups = null;
	private AXAlertDefItemSet _subscribableAlerts = null;
	private int _availSubCount;
	private int _availSubRelativeStartingIndex;
	private int _currSubCount;
	private int _currSubRelativeStartingIndex;
}
