package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDOrganizerActionTypeENC;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDOrganizerItemTypeENC;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Stack;

/**
 * Writes the dashboard: &lt;DashBoard&gt; with the organizer folders as nested &lt;Folder&gt;
 * elements, their items as &lt;Item&gt; (with the launch event in Event), the latest results of
 * the session in &lt;Source&gt; and the saved queries in &lt;SavedQueries&gt;; then the session
 * info and the model's alerts.
 */
public class DashBoardXMLData extends ExcaliburXMLData
{
	public static final String T_DashBoard = "DashBoard";
	public static final String T_Folder = "Folder";
	public static final String T_Item = "Item";
	public static final String T_SavedQueries = "SavedQueries";
	public static final String T_Source = "Source";

	/** Base URL of the page servlet, set when the XML is written. */
	protected String BASEURL = null;

	/** Folders still to be written, used by subclasses that write the tree level by level. */
	protected Stack _folders = new Stack();

	protected XMLData _data = null;
	protected DashBoardConfigData _configData = null;
	protected DashBoardModel _model = null;
	protected String _stateId = null;

	public DashBoardXMLData(XMLData data, DashBoardConfigData configData, DashBoardModel model, String stateId,
			DashBoardComponent handler, PageRequest request) throws XDException
	{
		super(handler, request);
		_data = data;
		_configData = configData;
		_model = model;
		_stateId = stateId;
	}

	public DashBoardXMLData(DashBoardComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = request.getXMLData();
	}

	public void toXML(XMLData data) throws Exception
	{
		if (_model == null)
		{
			addSessionInfo(data, new SessionInfo(_stateId, null));
			return;
		}
		toXML(data, _stateId, _model, _request);
		// here, so that the shortcuts page (ShortcutsXMLData writes its own toXML) has it as well
		addSource(data, _request);
	}

	public XMLData toXML(XMLData data, String curStateId, DashBoardModel model, PageRequest request)
		throws XDException, Exception
	{
		BASEURL = UIHelper.getBaseURL(request);

		Hashtable attr = new Hashtable();
		attr.put("baseURL", BASEURL);
		attr.put("organizer", String.valueOf(model.getOrganizerRootNode() != null));
		data.addStartTag(T_DashBoard, attr);

		XDOrganizerItem[] items = model.getXDOrganizerItems();
		for (int i = 0; items != null && i < items.length; i++)
		{
			addItem(model, data, items[i]);
		}

		XDOrganizerItem saveQueryFolder = model.getSaveQueryFolder();
		XDOrganizerItem[] savedQueries = model.getSavedQueries();
		if (saveQueryFolder != null)
		{
			attr = new Hashtable();
			put(attr, "Label", saveQueryFolder.getLabel());
			put(attr, "Name", saveQueryFolder.getName());
			put(attr, "Objectid", saveQueryFolder.getObjectID());
			data.addStartTag(T_SavedQueries, attr);
			for (int i = 0; savedQueries != null && i < savedQueries.length; i++)
			{
				if (savedQueries[i].getType() != XDOrganizerItemTypeENC.FOLDER)
					addLeaf(model, data, savedQueries[i]);
			}
			data.addEndTag(T_SavedQueries);
		}

		data.addEndTag(T_DashBoard);

		addSessionInfo(data, new SessionInfo(curStateId, model.getCancelURL()));

		String alert = model.getAlert();
		boolean isError = model.getHasError();
		model.resetAlert();
		if (alert != null)
			UIHelper.addAlert(request, alert, isError);

		return data;
	}

	/**
	 * Writes &lt;Source STATE rows/&gt; when the latest results, whose selected rows the launches
	 * work on (SELECTED_ROWS), belong to this session: such launches are sent with that STATE.
	 */
	protected void addSource(XMLData data, PageRequest request) throws Exception
	{
		DashBoardSource source = DashBoardModel.getSource();
		if (!(source instanceof ResultsModel))
			return;
		ResultsModel results = (ResultsModel) source;
		String state = results.getState();
		if (state == null || ExcaliburUtil.getModel(state, new ResultsComponent().getComponentName(), request) != results)
			return;
		Hashtable attr = new Hashtable();
		attr.put("STATE", state);
		attr.put("rows", String.valueOf(results.getXDItemSet().getNumberOfRows()));
		data.addStartTag(T_Source, attr);
		data.addEndTag(T_Source);
	}

	/**
	 * Writes a folder with everything below it, or a leaf item.
	 */
	protected void addItem(DashBoardModel model, XMLData data, XDOrganizerItem item) throws XDException
	{
		if (item.getType() != XDOrganizerItemTypeENC.FOLDER)
		{
			addLeaf(model, data, item);
			return;
		}
		Hashtable attr = new Hashtable();
		put(attr, "Label", item.getLabel());
		put(attr, "Name", item.getName());
		put(attr, "Objectid", item.getObjectID());
		data.addStartTag(T_Folder, attr);
		XDOrganizerItem[] children = item.getChildren(XDClientTypeENC.XNET);
		for (int i = 0; children != null && i < children.length; i++)
		{
			addItem(model, data, children[i]);
		}
		data.addEndTag(T_Folder);
	}

	/**
	 * Writes &lt;Item Label Name Objectid Action Event [URL] [SavedQuery="yes"]/&gt;. Event is
	 * the dashboard event that launches the item with OBJ_ID=Objectid; it is left out when the
	 * dashboard cannot launch the item.
	 */
	protected void addLeaf(DashBoardModel model, XMLData data, XDOrganizerItem item) throws XDException
	{
		Hashtable attr = new Hashtable();
		put(attr, "Label", item.getLabel());
		put(attr, "Name", item.getName());
		put(attr, "Objectid", item.getObjectID());
		XDOrganizerActionTypeENC action = item.getAction();
		if (action != null)
			attr.put("Action", action.toString());
		String url = item.getURL();
		if (url != null && url.trim().length() > 0)
			attr.put("URL", url);
		boolean savedQuery = isSavedQuery(model, item);
		if (savedQuery)
			attr.put("SavedQuery", "yes");
		put(attr, "Event", getLaunchEvent(item, url, savedQuery));
		data.addStartTag(T_Item, attr);
		data.addEndTag(T_Item);
	}

	/**
	 * The event that launches the item: OA_SR (run, showing the results) for a saved query, else
	 * its own action when the dashboard handles it, else OA_HTML for an item with a URL and
	 * OA_SETUP_SEARCH for an item that refers to a class; null otherwise.
	 */
	protected String getLaunchEvent(XDOrganizerItem item, String url, boolean savedQuery) throws XDException
	{
		if (savedQuery)
			return DashBoardModel.OA_SR;
		XDOrganizerActionTypeENC action = item.getAction();
		if (action == XDOrganizerActionTypeENC.OA_EDIT)
			return DashBoardModel.OA_EDIT;
		if (action == XDOrganizerActionTypeENC.OA_EXPORT)
			return DashBoardModel.OA_EXPORT;
		if (action == XDOrganizerActionTypeENC.OA_NS_RESULTS)
			return DashBoardModel.OA_NS_RESULTS;
		if (action == XDOrganizerActionTypeENC.OA_RUN_TOOL)
			return DashBoardModel.OA_RUN_TOOL;
		if (url != null && url.trim().length() > 0)
			return DashBoardModel.OA_HTML;
		XDClass cls = null;
		try
		{
			cls = item.getReferencedXDClass();
		}
		catch (XDException e)
		{
			cls = null;
		}
		if (cls != null)
			return DashBoardModel.OA_SETUP_SEARCH;
		return null;
	}

	private boolean isSavedQuery(DashBoardModel model, XDOrganizerItem item) throws XDException
	{
		XDOrganizerItem[] savedQueries = model.getSavedQueries();
		String id = item.getObjectID();
		for (int i = 0; savedQueries != null && id != null && i < savedQueries.length; i++)
		{
			if (id.equals(savedQueries[i].getObjectID()))
				return true;
		}
		return false;
	}

	private static void put(Hashtable attr, String name, String value)
	{
		if (value != null)
			attr.put(name, value);
	}
}
