/*
 * Writes the dashboard shortcuts menu as XML. toXML emits a top "Folder" of Subfolder entries and
 * pushes each folder onto the inherited _folders stack. It then drains that stack through
 * recurseFolder, which writes one flat "Folder" element per folder and pushes that folder's own
 * subfolders. Leaf items of the selected folder, the selected item and its menu level, session
 * info and any pending alert follow. Level strings encode the path; for example, the second
 * subfolder of "menu1_1_3" is "menu1_1_3_2".
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDOrganizerItemTypeENC;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

public class ShortcutsXMLData
    extends DashBoardXMLData
{
    /** Creates a new instance of ShortcutsXMLData.
     *  @param data       XMLData instance for writing out the data
     *  @param configData ConfigData instance
     *  @param model      DashBoardModel instance containing all the required data
     *  @param stateId    Current HttpState instance Id
     *  @param handler    DashBoardComponent that handled the request
     *  @param request    Incoming PageRequest<br>
     */
    public ShortcutsXMLData(XMLData data, DashBoardConfigData configData, DashBoardModel model, String stateId, DashBoardComponent handler, PageRequest request)
		throws XDException
	{
		super(data, configData, model, stateId, handler, request);
	}

	public ShortcutsXMLData(DashBoardComponent handler, PageRequest request) {
		super(handler, request);
	}

    public XMLData toXML(XMLData data, String curStateId, DashBoardModel model, PageRequest request)
        throws XDException, Exception
   	{
		// BASEURL is stored in the inherited field before any element is written.
		BASEURL = UIHelper.getBaseURL(request);

		Hashtable attr = new Hashtable();
        attr.put("Label", "shortcuts");
        attr.put("Level", "menu1_1");
        data.addStartTag("Folder", attr);
        
        XDOrganizerItem[] xdOrganizerItem = model.getXDOrganizerItems();
        String lev;
        // j counts only folders, so skipped non-folder items leave no gaps in the level numbers.
        int j = 1;
        if (xdOrganizerItem != null) {
			for (int i = 0; i < xdOrganizerItem.length; i++) {
				if (xdOrganizerItem[i].getType() == XDOrganizerItemTypeENC.FOLDER) {
					lev = "menu1_1" + "_" + j;
					addFolder (model, data, xdOrganizerItem[i], lev);
					_folders.push(new Folder(xdOrganizerItem[i], lev));
					j++;
				}
			}
		}
		// Save Queries Folder is not a child of the <FolderObject>, so we add it separately now.
		XDOrganizerItem saveQueryFolder = model.getSaveQueryFolder();
		// The saved-query folder is shown only when it holds at least one saved query, and it
		// takes the next number after the ordinary folders.
		if (saveQueryFolder != null) {
		    XDOrganizerItem[] savedQueries = model.getSavedQueries();
			if (savedQueries != null && savedQueries.length > 0) {
			    lev = "menu1_1" + "_" + j;
 		        addFolder (model, data, saveQueryFolder, lev);
 		        _folders.push(new Folder(saveQueryFolder, lev));
 		        j++;       
		    }
		}

        data.addEndTag("Folder");

		// Because the stack is last-in first-out, the most recently pushed folder is written
		// first. With top folders A then B, B and all of its descendants come out before A.
		while (!_folders.isEmpty()) {
			Folder folder = (Folder)_folders.pop();
			recurseFolder(model, data, folder._xdOrganizerItem, folder._level);
		}

        addLeafItems(model, data);

        // A level above 1 is lowered by one, so 3 becomes 2, while 0 and 1 stay as they are.
        int menuLevel = model.getSelectedFolderOrgItemLevel();
		if (menuLevel > 1) {
			menuLevel--;
		}
        attr.clear();
        attr.put("menuLevel", menuLevel + "");
        if (model.getSelectedFolderOrgItem() != null){
			attr.put("name", model.getSelectedFolderOrgItem().getName());
		}
        data.addStartTag("SelectedOrganizerItem", attr);
        data.addEndTag("SelectedOrganizerItem");
        
        SessionInfo sessionInfo = new SessionInfo (_stateId, _model.getCancelURL());
        addSessionInfo (_data, sessionInfo);

        // Write out the remaining alerts.
        String alert = _model.getAlert();
		boolean isError = _model.getHasError();
		_model.resetAlert();
		if (alert != null) {
		    UIHelper.addAlert(_request, alert, isError);
		}

        return data;    
    } // end toXML()

    /**
     * Writes one folder's Subfolder entries and pushes its child folders. Numbering restarts at 1
     * under each parent, so the caller's loop keeps going until every descendant has been written.
     */
    protected void recurseFolder(DashBoardModel model, XMLData data, XDOrganizerItem xdOrganizerItem, String level)
		throws XDException
	{
		Hashtable attr = new Hashtable();
		attr.put("Label", xdOrganizerItem.getLabel());
		attr.put("Level", level);
		String sublevel;
		data.addStartTag("Folder", attr);
        XDOrganizerItem[] xdOrganizerItems = xdOrganizerItem.getChildren(XDClientTypeENC.XNET);
		int j = 1;
		for (int i = 0; i < xdOrganizerItems.length; i++) {
			if (xdOrganizerItems[i].getType() == XDOrganizerItemTypeENC.FOLDER) {
				sublevel = level + "_" + j;
				addFolder (model, data, xdOrganizerItems[i], sublevel);
				_folders.push(new Folder(xdOrganizerItems[i], sublevel));
				j++;
			}
		}
		data.addEndTag("Folder");
	}

    /**
     * Writes an empty Subfolder element. It is marked selected="yes" only when its object id
     * equals that of the model's selected folder.
     */
    protected void addFolder(DashBoardModel model, XMLData data, XDOrganizerItem xdOrganizerItem, String level)
    throws XDException
    {
   	
    Hashtable attr = new Hashtable();
    attr.put("Label", xdOrganizerItem.getLabel());
    attr.put("Level", level);
    String objId = ((XDObject)xdOrganizerItem).getObjectID();
    attr.put("Objectid", objId);
    XDOrganizerItem selectedItem = model.getSelectedFolderOrgItem();
    if (selectedItem != null) {
	   
	    if ( ((XDObject)selectedItem).getObjectID().equals(objId)) {
		    attr.put("selected", "yes");
	}
    }
    data.addStartTag("Subfolder", attr);
    data.addEndTag("Subfolder");
    }

	/**
	 * Nothing is written when no folder is selected. Otherwise the LeafItems element is always
	 * present and holds only the non-folder children, so it is empty for a folder that contains
	 * only folders.
	 */
	protected void addLeafItems (DashBoardModel model, XMLData data) throws XDException {
		XDOrganizerItem selectedItem = model.getSelectedFolderOrgItem();
		if (selectedItem != null) {
			data.addStartTag("LeafItems");
			XDOrganizerItem[] xdOrganizerItems = selectedItem.getChildren(XDClientTypeENC.XNET);
					
			int numChildren = xdOrganizerItems.length;
			if (numChildren > 0) {
				for (int i = 0; i < numChildren; i++) {
					if (xdOrganizerItems[i].getType() != XDOrganizerItemTypeENC.FOLDER) {
						addLeaf(model, data, xdOrganizerItems[i]);
					}
				}
			}
			data.addEndTag("LeafItems");
		}
    }
}
