package com.i2.explore.axapi;

/**
 * A paged set of inbox items, or of archived items when it is marked as an archive.
 */
public interface AXInboxItemSet extends AXItemSet
{
	public AXInboxItem getInboxItem(int row) throws AXException;

	/**
	 * Returns the archived item at the given row.
	 * @exception AXException.NotArchivedItemSetException If the set is not marked as an archive.
	 */
	public AXArchivedItem getArchiveItem(int row) throws AXException;

	public void setArchive(boolean isArchive);

	public boolean isArchive();

	/**
	 * Sorts by priority; a null direction leaves the items unsorted.
	 */
	public void sortByPriority(AXSortDirectionENC direction) throws AXException;

	/**
	 * Sorts by status; a null direction leaves the items unsorted.
	 */
	public void sortByStatus(AXSortDirectionENC direction) throws AXException;

	/**
	 * Sorts by the time of the log entry; a null direction leaves the items unsorted.
	 */
	public void sortByTimeStamp(AXSortDirectionENC direction) throws AXException;
}
