/*
 * Serves as the dashboard's data model, keeping an index from object ID to organizer item so that
 * selections stored as ID strings can be resolved back to items. The constructor fills the index
 * from the given items and, recursively, from the children of every folder among them.
 * readSavedQueries adds a saved-query folder found under the connection's root and indexes its
 * contents in the same way. A static DashBoardSource is shared by every instance through setSource
 * and getSource.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDOrganizerItemTypeENC;

import java.util.Hashtable;

public class DashBoardModel extends ExcaliburComponentModel
{
	static public final String OA_SETUP_SEARCH = "OA_SETUP_SEARCH";
	static public final String OA_SR = "OA_SR";
	static public final String OA_SR_EXPORT = "OA_SR_EXPORT";
	static public final String OA_RUN_TOOL = "OA_RUN_TOOL"; 
	static public final String IA_COMPARE = "IA_COMPARE";
	static public final String IA_NOTES = "IA_NOTES";
	static public final String IA_ATTACHMENTS = "IA_ATTACHMENTS";
	static public final String IA_GROUP_EDIT = "IA_GROUP_EDIT";
	static public final String IA_EDIT = "IA_EDIT";
	static public final String IA_EDIT_DUPLICATE = "IA_EDIT_DUPLICATE";
	static public final String IA_VIEWER = "IA_VIEWER";	
	static public final String OA_EDIT = "OA_EDIT";
	static public final String OA_EXPORT = "OA_EXPORT";
	static public final String OA_NS_RESULTS = "OA_NS_RESULTS";
	static public final String OA_SR_GROUPEDIT = "OA_SR_GROUPEDIT";
	static public final String CA_ATTACHMENTS = "CA_ATTACHMENTS";
	static public final String CA_NOTES = "CA_NOTES";
	static public final String CA_GROUT_EDIT = "CA_GROUT_EDIT";
	static public final String CA_EDIT = "CA_EDIT";
	static public final String OA_HTML = "OA_HTML";
			
	/**
	 * Static, so one assignment through setSource is seen by every model instance, and it stays
	 * null until set.
	 */
	private static DashBoardSource m_DashBoardSource = null;
	
	public static void setSource(DashBoardSource newSource)
	{
		m_DashBoardSource = newSource;
	}
	
	public static DashBoardSource getSource()
	{
		return m_DashBoardSource;
	}

	private String selectedOrgItem = null;
	private String selectedFolderOrgItem = null;
	/**
	 * Starts at 1; the setter stores any int without a range check.
	 */
	private int selectedFolderOrgItemLevel = 1;
	private XDOrganizerItem xdOrganizerItem[];
    /**
     * Maps each item's object ID to the item; when two items share an ID, the one put last
     * replaces the earlier one.
     */
    private Hashtable htOrganizerItem = null ;
    public DashBoardConfigData getDashBoardConfigData() {
		return m_configData;
	}
    DashBoardConfigData m_configData;
	private XDOrganizerItem[] _savedQueries;
	private XDOrganizerItem _saveQueryFolder = null;
	private XDOrganizerItem _organizerRootNode = null;
    
    public DashBoardModel(DashBoardConfigData m_configData, XDConnection connection, String UserID, String password, XDOrganizerItem[] organizerItemsToDisplay) throws XDException
	{
    	super(connection, UserID, password);
    	
      	this.xdOrganizerItem = organizerItemsToDisplay;
      	// The table must exist before saveValues runs, because saveValues puts into it directly.
      	htOrganizerItem = new Hashtable();
      	saveValues(organizerItemsToDisplay);
      	this.m_configData = m_configData;
	}
    
    public XDOrganizerItem[] getXDOrganizerItems()
    {
      return xdOrganizerItem;
    }    

    public void setSelectedOrgItem(String id) 
    {
    	selectedOrgItem = id;
    }
    
    /**
     * Gives null both when no ID is selected and when the selected ID is not in the index, for
     * example after removeOrgItem.
     */
    public XDOrganizerItem getSelectedOrgItem() throws XDException
    {
    	if (selectedOrgItem != null) 
    	{
    	  return (XDOrganizerItem)htOrganizerItem.get(selectedOrgItem);
   	}
    	else return null ;
    	
    }
    public XDOrganizerItem getOrgItem(String id) 
    {
    	
    	XDOrganizerItem orgItem = null;
    	if(id == null)
    		return null;
    	
    	orgItem = (XDOrganizerItem)htOrganizerItem.get(id);
    	return orgItem;
    	
    	
    }

   
    /**
     * Only drops the index entry; the arrays returned by getXDOrganizerItems and getSavedQueries
     * are left unchanged.
     */
    public void removeOrgItem(String id) 
    {
    	
    	if(id != null)
    		htOrganizerItem.remove(id);
   	
    }
    /**
     * Indexes every item at this level first and then descends into each folder's XNET children,
     * so all items at any folder depth become reachable by ID. An empty array adds nothing; a null
     * array fails on length.
     */
    private void saveValues(XDOrganizerItem[] orgItems) throws XDException
    {
    	int numOrgItems = orgItems.length;    	
    	for (int i=0;i<numOrgItems;i++)
    	{
    		htOrganizerItem.put(orgItems[i].getObjectID(), orgItems[i]);
    	}
    	
    	for (int i=0;i<numOrgItems;i++)
    	{
    		if (orgItems[i].getType()==XDOrganizerItemTypeENC.FOLDER)
    		{
    	    	saveValues(orgItems[i].getChildren(XDClientTypeENC.XNET));

    		}
    	}        
    }
	public void readSavedQueries() throws XDException 
	{
		// The root is taken from the connection here, and the _organizerRootNode field is neither
		// read nor set.
		XDOrganizerItem rootXDOrganizer = ((XDBaseConnection)getXDConnection()).getOrganizerRootNode();
		/** Getting saved queries from root folder */
		XDOrganizerItem[] children = rootXDOrganizer.getChildren(XDClientTypeENC.XNET);
		int numChildern = children.length;
		for(int i=0; i<numChildern; i++){
			if(children[i].getType() == XDOrganizerItemTypeENC.FOLDER) {
				// Names must match exactly and only this folder is searched; other root folders
				// are skipped.
				if(children[i].getName().equals("Systems Folder")){
					XDOrganizerItem[] systemsFolderItems = children[i].getChildren(XDClientTypeENC.XNET);
					int numSystemsFolderItems = systemsFolderItems.length;
					for(int j=0; j <numSystemsFolderItems; j++){
						if(systemsFolderItems[j].getType() == XDOrganizerItemTypeENC.FOLDER) {
							if(systemsFolderItems[j].getName().equals("Save Query Folder")){
								// If several folders match, the last one found overwrites these
								// fields; if none match, the previous values remain, which are
								// null before the first match.
								_saveQueryFolder = systemsFolderItems[j];
								XDOrganizerItem[] savedQueries = systemsFolderItems[j].getChildren(XDClientTypeENC.XNET);
								_savedQueries = savedQueries;
								// The folder itself is indexed here because saveValues only
								// indexes its children, so a selection by the folder's ID can
								// still be resolved.
								htOrganizerItem.put(systemsFolderItems[j].getObjectID(), systemsFolderItems[j]);
								saveValues(savedQueries);
							}
						}
					}
				}
			}
		}
	}

	public XDOrganizerItem getSaveQueryFolder() {
		return _saveQueryFolder;
	}
	public XDOrganizerItem[] getSavedQueries() {
		return _savedQueries;
	}
	public void setSelectedFolderOrgItem(String id) {
		selectedFolderOrgItem = id;
	}
	
	public XDOrganizerItem getSelectedFolderOrgItem() throws XDException {
		if (selectedFolderOrgItem != null) {			
			return (XDOrganizerItem) htOrganizerItem.get(selectedFolderOrgItem);			
		}else return null;
	}
	public void setSelectedFolderOrgItemLevel(int level) {
		selectedFolderOrgItemLevel = level;		
	}
	
	public int getSelectedFolderOrgItemLevel() {
		return selectedFolderOrgItemLevel;		
	}	
	public XDOrganizerItem getOrganizerRootNode() {
		return _organizerRootNode;
	}	
	public void setOrganizerRootNode(XDOrganizerItem organizerRootNode) {
		this._organizerRootNode = organizerRootNode;
	}
}
