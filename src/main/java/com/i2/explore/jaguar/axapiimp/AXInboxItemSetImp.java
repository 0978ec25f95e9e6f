/*
 * Presents a page of inbox alert rows and, alongside it, one query of the log description rows
 * that belong to those alerts. Whenever the rows change, through construction, a sort or a page
 * move, setDescItemSet rebuilds that description query from the log-entry pointers on the current
 * rows. getInboxItem hands the shared description set to each inbox item it creates.
 * getArchiveItem wraps a row as an archived item, but only after setArchive(true) has been called.
 */
package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXArchivedItem;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXSortDirectionENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;

import java.util.Locale;

/**
 * This class provides an item set of inbox alerts, 
 * with access to the inbox items, the archive items and their detail descriptions. 
 * @see com.i2.explore.axapi.AXInboxItem
 * @see com.i2.explore.axapi.AXInboxItemSet
 */
public class AXInboxItemSetImp extends AXItemSetImp implements
		AXInboxItemSet{

	/**
	* Constructor
	* @param itemSet The XD items of the alerts
	* @throws AXException 
	*/
	public AXInboxItemSetImp(XDItemSet itemSet)  throws AXException {
		// The superclass must hold the item set before the descriptions are loaded, since later
		// paging and sorting work on the same set.
		super(itemSet);
		setDescItemSet(itemSet);
		try {
			_locale = itemSet.getConnection().getXDLocaleInfo().getLocale();
		} catch (XDException xd) {
			throw new AXException(xd);
		}
	}
	
	/**
	* Returns the inbox item at the given row, together with
	* the detail descriptions of the current page
	* @throws AXException
	*/
	public AXInboxItem getInboxItem(int row) throws AXException  {
		AXInboxItemImp inboxItemImp = null;
		try {
			// A new wrapper is built on every call, and all of them share the current _descSet
			// rather than copies of it.
			inboxItemImp = new AXInboxItemImp(_itemset.getXDItem(row));
			inboxItemImp.setDetailDescription(_descSet);
		} catch (XDException xd) {			
			throw new AXException(xd);
		}			
		return inboxItemImp;	
	}
	
	/**
	 * Get the Archive item 
	 * @see com.i2.explore.axapi.AXArchivedItem
	 * @throws AXException
	 */
	public AXArchivedItem getArchiveItem(int row) throws AXException {
		try {
			// Guards the archive view; the archive flag is only changed by setArchive, never by
			// the item set's contents.
			if(isArchive() == false){
				throw new AXException.NotArchivedItemSetException();
			}
			AXArchivedItem archiveItem = new AXArchivedItemImp(_itemset.getXDItem(row));
			return archiveItem;
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}

	/**
	 * Set whether an ArchiveItemSet 
	 * @see com.i2.explore.axapi.AXArchivedItem
	 */
	public void setArchive(boolean isArchive) {
		_isArchive = isArchive;
	}
	
	/**
	 * Whether an ArchiveItemSet 
	 * @see com.i2.explore.axapi.AXArchivedItem
	 */
	public boolean isArchive() {
		return _isArchive;
	}	
	
	/**
	 * Sort the inbox items by the priority.
	 * @param direction The sort direction
	 */
	public void sortByPriority(AXSortDirectionENC direction) throws AXException {
		try {
			XDForm form = _itemset.getXDForm();
			// The previous sort is cleared first, so a null direction leaves the rows unsorted
			// after the re-query.
			form.clearSort();
			if(direction != null){
				XDFormProperty priorityProp = form.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PROP_PRIORITY);
				// Directions are matched by their string forms, case-insensitively; a direction
				// that matches neither ascending nor descending also ends up unsorted.
				if(XDSortDirectionENC.ASCENDING.toString().equalsIgnoreCase(direction.toString())){
					priorityProp.setSort(1, XDSortDirectionENC.ASCENDING);				
				} else if(XDSortDirectionENC.DESCENDING.toString().equalsIgnoreCase(direction.toString())){
					priorityProp.setSort(1, XDSortDirectionENC.DESCENDING);				
				}
			} 
			// Re-running the query changes the rows, so the descriptions are reloaded to match
			// them.
			_itemset.executeQuery();
			setDescItemSet(_itemset);
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}
	
	/**
	 * Sort the inbox items by the status.
	 * @param direction The sort direction
	 */
	public void sortByStatus(AXSortDirectionENC direction) throws AXException {
		try {
			XDForm form = _itemset.getXDForm();
			form.clearSort();
			if(direction != null){
				XDFormProperty statusProp = form.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PROP_STATUS);
				if(XDSortDirectionENC.ASCENDING.toString().equalsIgnoreCase(direction.toString())){
					statusProp.setSort(1, XDSortDirectionENC.ASCENDING);				
				} else if(XDSortDirectionENC.DESCENDING.toString().equalsIgnoreCase(direction.toString())){
					statusProp.setSort(1, XDSortDirectionENC.DESCENDING);				
				}
			} 
			_itemset.executeQuery();
			setDescItemSet(_itemset);
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}	

	/**
	 * Sort the inbox items by the timestamp.
	 * @param direction The sort direction
	 */
	public void sortByTimeStamp(AXSortDirectionENC direction) throws AXException {
		try {
			XDForm form = _itemset.getXDForm();
			form.clearSort();
			if(direction != null){
				XDFormProperty timeStampProp = form.getXDFormPropertyByDBName("S_ALE_TIME_STAMP");
				if(XDSortDirectionENC.ASCENDING.toString().equalsIgnoreCase(direction.toString())){
					timeStampProp.setSort(1, XDSortDirectionENC.ASCENDING);				
				} else if(XDSortDirectionENC.DESCENDING.toString().equalsIgnoreCase(direction.toString())){
					timeStampProp.setSort(1, XDSortDirectionENC.DESCENDING);				
				}
			} 
			_itemset.executeQuery();
			setDescItemSet(_itemset);
		} catch (XDException xd) {			
			throw new AXException(xd);
		}
	}	

	public int getNextPage() throws AXException {
		checkForNull();
		int rows;
		try {
			rows = _itemset.getNextPage();
			// When the move returns no rows, _descSet keeps the descriptions of the previous page.
			if(rows > 0){
				setDescItemSet(_itemset);
			}
		} catch (XDException xd) {			
			throw new AXException(xd);
		}				
		return rows;
	}
	
	public int getPreviousPage() throws AXException {
		checkForNull();
		int rows;
		try {
			rows = _itemset.getPreviousPage();
			if(rows > 0){
				setDescItemSet(_itemset);
			}
		} catch (XDException xd) {			
			throw new AXException(xd);
		}			
		return rows;
	}
	
	public int getPageStartingAtItem(int startItem) throws AXException {
		checkForNull();
		int rows;
		try {
			rows = _itemset.getPageStartingAtItem(startItem);
			if(rows > 0){
				setDescItemSet(_itemset);
			}
		} catch (XDException xd) {			
			throw new AXException(xd);
		}			
		return rows;
	}
	
	/**
	 * With no rows the method does nothing, so _descSet stays null if the set was empty when
	 * constructed.
	 */
	private void setDescItemSet(XDItemSet iSet) throws AXException {
		 try {
			int rows = iSet.getNumberOfRows();
			XDBaseConnection conn = iSet.getConnection();
			String objIds = null;

			if(rows > 0){
				XDForm inboxForm = iSet.getXDForm();
				XDFormProperty logEntryPtr = inboxForm.getXDFormPropertyByDBName(AXConstants.ALERT_INBOX_PTR_LOG_ENTRY);
				objIds = "";
				for(int i=0;i<rows;i++){
					XDItem item = iSet.getXDItem(i);				
					// Alerts whose log-entry pointer has no object ID are skipped, so they add
					// nothing to the filter.
					if(item.getPointerValue(logEntryPtr).getObjectID() != null){				
						objIds = objIds + item.getPointerValue(logEntryPtr).getObjectID() + "|";
					}
				}

				XDClass cls = conn.getXDClassByDBName(AXConstants.CLASS_ALERT_LOG_DESCRIPTION);
				XDForm descForm = cls.getDefaultXDForm();
				XDFormProperty logID = descForm.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PROP_ID);
				logID.setSort(1, XDSortDirectionENC.ASCENDING);
				// Removes the trailing separator, e.g. IDs 11 and 12 give "11|12|" and then
				// "11|12"; if every ID was null the string stays empty because no separator is
				// found.
				int index = objIds.lastIndexOf("|");
				if(index != -1){
					objIds = objIds.substring(0, index);
				}
				XDFormProperty entryPtr = descForm.getXDFormPropertyByDBName(AXConstants.ALERT_LOG_DESC_PTR_LOG_ENTRY);	  
				// The joined IDs are written as the value of the log-entry pointer property before
				// the description query runs, so one query serves all rows on the page.
				entryPtr.setStringValue(objIds);
				_descSet = descForm.getXDItemSet();
				// The batch size is set to -1 before the query, as in the archived item's own
				// description query.
				_descSet.setBatchSize(-1);
				_descSet.executeQuery();
			}
	    } catch (XDException xd) {
	      throw new AXException(xd);
	    }
	}
	
	/**
	 * Public and only written by setArchive; getArchiveItem depends on it.
	 */
	public boolean _isArchive = false;
	private Locale _locale = null;
	/**
	 * Replaced by each setDescItemSet call that sees rows; wrappers created earlier keep the set
	 * they were given.
	 */
	public XDItemSet _descSet = null;
}
