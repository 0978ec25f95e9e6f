package com.i2.ui.excalibur;

import com.i2.explore.pyexecapi.PyExecEngineConnection;
import com.i2.explore.pyexecapi.PyExecEngineException;
import com.i2.explore.pyexecapi.PyExecManager;
import com.i2.explore.pyexecapi.VariableValue;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDCommandInfo;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDPatternTypeENC;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UtilityException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the actions of organizer items (dashboard entries, shortcuts and the tool items of the
 * results page) by sending the user to the page that does the work:
 * <ul>
 * <li>organizer actions on a saved search (the item's class, form and pattern): power search,
 * results, export;</li>
 * <li>item actions (IA_*) on the items selected on the latest results page (DashBoardModel's
 * source): edit, group edit, compare, notes, attachments, viewer;</li>
 * <li>class actions (CA_*) on the item's class; tools of the results page: results related to the
 * selection, export, custom extension scripts.</li>
 * </ul>
 */
public class OrganizerItemHelper
{
	public OrganizerItemHelper()
	{
	}

	// ---------------------------------------------------------------- static helpers

	/**
	 * @return the form named by the item's operation info, or null
	 */
	public static String getEditFormName(XDOrganizerItem item) throws XDException
	{
		if (item == null)
			return null;
		XDOperationInfo info = item.getXDOperationInfo();
		if (info == null)
			return null;
		String name = info.getEditFormName();
		return (name == null || name.length() == 0) ? null : name;
	}

	/**
	 * @return the page the user came from: the latest history entry of the state, else of the
	 * session, else the page being shown
	 */
	public static String getCurrentHistory(PageRequest request, String stateId)
	{
		HttpHistory history = null;
		if (stateId != null)
			history = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession(), stateId).getMostRecent();
		if (history == null)
			history = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession()).getMostRecent();
		if (history != null && history.getPageId() != null)
			return history.getPageId();
		return UIHelper.getInvokedPage(request);
	}

	// ---------------------------------------------------------------- saved searches

	/**
	 * Opens the power search page on the item's class, form and pattern.
	 */
	public void launchPowerSearch(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", getSearchQuery(item, request, stateId)));
	}

	/**
	 * Opens the results page on the item's class, form and pattern.
	 */
	public void launchVisualSearch(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", getSearchQuery(item, request, stateId)));
	}

	/**
	 * Runs the item's search and opens the export page on all its results.
	 */
	public void launchExport(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		XDClass xdClass = getReferencedClass(item);
		XDForm xdForm = getSearchForm(xdClass, getEditFormName(item), request);
		String pattern = getSavedPatternName(item, xdForm);
		if (pattern != null)
			(xdForm.getHelperXDForm() != null ? xdForm.getHelperXDForm() : xdForm).applyPattern(pattern);
		XDItemSet itemSet = xdForm.getXDItemSet();
		itemSet.executeQuery();
		launchExport(page, item, itemSet, new Vector(), stateId, request, true);
	}

	/**
	 * Hands the item set and the selected items (XDItem) to the export page through the state
	 * (EXPORT_XDITEMSET and EXPORT_SELECTEDITEM) and, when redirect is set, opens it.
	 * @param selectedItems the selected items; null or empty exports all items
	 */
	public void launchExport(String page, XDOrganizerItem item, XDItemSet itemSet, Vector selectedItems, String stateId,
		PageRequest request, boolean redirect) throws XDException, UtilityException
	{
		if (itemSet == null)
			throw new UtilityException("There are no items to export");
		ExcaliburUtil.setStateAttribute(stateId, request, "EXPORT_XDITEMSET", itemSet);
		ExcaliburUtil.setStateAttribute(stateId, request, "EXPORT_SELECTEDITEM",
				selectedItems == null ? new Vector() : selectedItems);
		if (redirect)
		{
			String query = "STATE=" + stateId + "&invokerPage=" + getCurrentHistory(request, stateId);
			UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", query));
		}
	}

	// ---------------------------------------------------------------- results of the selection

	/**
	 * Shows the items of the tool's class that are related to the selected object of the source:
	 * a related tab of the source's results when a relation leads from the source's class to the
	 * tool's class, else a new results page of the tool's class.
	 * @return the results model to show (its state is the page's state)
	 */
	public DashBoardSource launchOANSResults(PageRequest request, DashBoardSource source, XDOrganizerItem item,
		XDObject selectedObject) throws Exception
	{
		XDClass target = getReferencedClass(item);
		if (source instanceof ResultsModel)
		{
			ResultsModel related = openRelatedResults(request, (ResultsModel) source, target, selectedObject);
			if (related != null)
				return related;
		}
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		ResultsComponent component = new ResultsComponent();
		ResultsConfigData configData = (ResultsConfigData) component.getConfigDataSource();
		XDForm xdForm = getSearchForm(target, getEditFormName(item), request);
		HttpState state = ExcaliburUtil.newState(request);
		ResultsModel model = new ResultsModel(conn, xdForm.getXDItemSet(), state.getId(), UIHelper.getInvokedPage(request),
				null, configData, false);
		model.setBatchSize(configData.batchSize());
		model.setStartingXDClass(xdForm.getQueryXDClass());
		model.setStartingXDForm(xdForm);
		model.executeQuery();
		ExcaliburUtil.setModel(state.getId(), component.getComponentName(), request, model);
		return model;
	}

	/**
	 * @return the related tab of the source for the target class, restricted to the selected
	 * object and queried; null when no relation leads from the source's class to the target
	 */
	protected ResultsModel openRelatedResults(PageRequest request, ResultsModel source, XDClass target,
		XDObject selectedObject) throws Exception
	{
		XDForm sourceForm = source.getXDItemSet().getXDForm();
		XDRelationPath pathToSource = sourceForm.getXDRelationPath();
		if (pathToSource == null)
			pathToSource = sourceForm.getBaseXDClass().getInitialXDRelationPath();
		XDRelationPath pathToTarget = null;
		XDRelationPath[] paths = pathToSource.getXDRelationPaths();
		for (int i = 0; paths != null && i < paths.length && pathToTarget == null; i++)
		{
			XDRelationNode node = paths[i].getTerminalXDRelationNode();
			if (node != null && node.getXDClass() != null && node.getXDClass().getDBName().equals(target.getDBName()))
				pathToTarget = paths[i];
		}
		if (pathToTarget == null)
			return null;

		ResultsModel root = source.getRootResultsModel();
		ResultsModel related = root.getResultsModelGivenRelationPath(pathToTarget.toString());
		if (related == null)
		{
			ResultsConfigData configData = (ResultsConfigData) new ResultsComponent().getConfigDataSource();
			XDConnection conn = source.getXDConnection();
			XDFormOptions formOptions = ((XDBaseConnection) conn).getXDFormOptions();
			formOptions.setAutoGenerateRelatedPointer(configData.autoGenerateRelatedPointer());
			XDForm targetForm = target.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT,
					root.isIncludeSubclassDEFAULTProperties(), formOptions);
			if (targetForm.isCompound())
				targetForm = target.getDefaultXDForm(formOptions);
			XDForm rootForm = root.getXDItemSet().getXDForm();
			if (rootForm.getHelperXDForm() != null
					&& rootForm.getHelperXDForm().getRelatedXDForm(targetForm.getLabel(), pathToTarget) == null)
				rootForm.getHelperXDForm().insertRelatedXDFormAt(0, targetForm, pathToTarget);
			XDForm relatedForm = rootForm.getRelatedXDForm(targetForm.getLabel(), pathToTarget);
			if (relatedForm == null)
				relatedForm = rootForm.insertRelatedXDFormAt(0, targetForm, pathToTarget);
			HttpState state = ExcaliburUtil.newSiblingState(root.getState(), request);
			related = new ResultsModel(root, source, relatedForm.getXDItemSet(), state.getId());
			related.setBatchSize(root.getBatchSize());
		}
		XDObject[] parents = selectedObject == null ? null : new XDObject[] { selectedObject };
		related.getXDItemSet().getXDForm().setCascadeResultMode(parents, sourceForm);
		related.executeQuery();
		root.setCurrentTabStateId(related.getState());
		return related;
	}

	// ---------------------------------------------------------------- item actions

	/**
	 * Opens the group edit page on the items selected in the source.
	 */
	public void launch_OA_SR_GroupEdit(DashBoardSource source, String page, XDOrganizerItem item, String stateId,
		PageRequest request) throws XDException, UtilityException
	{
		Vector items = getSelectedItems(source, request);
		XDClass xdClass = getCommonClass(items, source);
		StringBuffer query = new StringBuffer("CLS_DBNAME=").append(xdClass.getDBName());
		query.append("&STATE=").append(stateId);
		String formName = getEditFormName(item);
		if (formName != null)
			query.append("&FORM_NAME=").append(UIHelper.encodeURL(formName));
		query.append("&invokerPage=").append(getCurrentHistory(request, stateId));
		query.append("&OBJ_IDS=").append(joinObjectIds(items));
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", query.toString()));
	}

	/**
	 * Opens the group edit page on the items selected on the latest results page.
	 */
	public void launchGroupEdit(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		launch_OA_SR_GroupEdit(DashBoardModel.getSource(), page, item, stateId, request);
	}

	/**
	 * Opens the edit page on the first item selected on the latest results page.
	 */
	public void launchIaEdit(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		XDObject object = (XDObject) getSelectedItems(DashBoardModel.getSource(), request).elementAt(0);
		StringBuffer query = new StringBuffer("CLS_NAME=").append(object.getBottomXDClass().getDBName());
		query.append("&OBJ_ID=").append(object.getObjectID());
		query.append("&STATE=").append(stateId);
		String formName = getEditFormName(item);
		if (formName != null)
			query.append("&FORM_NAME=").append(UIHelper.encodeURL(formName));
		query.append("&invokerPage=").append(getCurrentHistory(request, stateId));
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", query.toString()));
	}

	/**
	 * Opens the compare page on the items selected on the latest results page (state attribute
	 * compare_itemdetails).
	 */
	public void launchCompare(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException, ExcaliburException
	{
		Vector items = getSelectedItems(DashBoardModel.getSource(), request);
		ExcaliburUtil.setStateAttribute(stateId, request, "compare_itemdetails", items);
		String query = "STATE=" + stateId + "&invokerPage=" + getCurrentHistory(request, stateId);
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", query));
	}

	/**
	 * Opens the notes page on the first item selected on the latest results page (state attribute
	 * NotesItem).
	 */
	public void launchNotes(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		XDItem selected = (XDItem) getSelectedItems(DashBoardModel.getSource(), request).elementAt(0);
		ExcaliburUtil.setStateAttribute(stateId, request, "NotesItem", selected);
		String query = "STATE=" + stateId + "&invokerPage=" + getCurrentHistory(request, stateId);
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, "load", query));
	}

	/**
	 * Opens the attachments page on the first item selected on the latest results page (state
	 * attribute attachment_item).
	 */
	public void launchAttachments(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		openAttachments(page, "load", (XDItem) getSelectedItems(DashBoardModel.getSource(), request).elementAt(0),
				stateId, request);
	}

	/**
	 * Opens the attachment viewer on the first item selected on the latest results page.
	 */
	public void launchViewer(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		openAttachments(page, "viewAttachment", (XDItem) getSelectedItems(DashBoardModel.getSource(), request)
				.elementAt(0), stateId, request);
	}

	/**
	 * Opens the attachments page on the item's class (its row of the class table S_CLS_TABLE).
	 */
	public void launchCaAttachments(String page, XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		XDClass xdClass = getReferencedClass(item);
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		XDForm classForm = conn.getXDClassByDBName("S_CLS_TABLE").getDetailXDForm();
		classForm.getXDFormPropertyByDBName("S_CLS_NAME").setStringValue(xdClass.getDBName());
		XDItemSet itemSet = classForm.getXDItemSet();
		if (itemSet.executeQuery() < 1)
			throw new UtilityException("No class row for " + xdClass.getLabel());
		openAttachments(page, "load", itemSet.getXDItem(0), stateId, request);
	}

	protected void openAttachments(String page, String event, XDItem xdItem, String stateId, PageRequest request)
	{
		ExcaliburUtil.setStateAttribute(stateId, request, "attachment_item", xdItem);
		String query = "STATE=" + stateId + "&invokerPage=" + getCurrentHistory(request, stateId);
		UIHelper.redirect(request, UIHelper.createPageURL(request, page, event, query));
	}

	// ---------------------------------------------------------------- custom extensions

	/**
	 * Runs the tool's script (its command line) in the script engine and opens the URL it leaves
	 * in retValue. The script sees STATE, BASEURL, the invoking page (invokerPage) and the object
	 * IDs selected on the results page of the state (OBJ_IDS, joined by |).
	 */
	public void launchCustomExtension(XDOrganizerItem item, String stateId, PageRequest request)
		throws XDException, UtilityException
	{
		String script = getCommandLine(item);
		if (script == null)
			throw new UtilityException("The tool " + item.getLabel() + " has no script");
		Hashtable variables = new Hashtable();
		variables.put("STATE", new VariableValue(stateId, 'c'));
		variables.put("BASEURL", new VariableValue(UIHelper.getBaseURL(request), 'c'));
		variables.put("invokerPage", new VariableValue(String.valueOf(UIHelper.getInvokedPage(request)), 'c'));
		String objIds = "";
		ExcaliburComponentModel model = ExcaliburUtil.getModel(stateId, new ResultsComponent().getComponentName(), request);
		if (model instanceof ResultsModel)
		{
			StringBuffer ids = new StringBuffer();
			for (Enumeration e = ((ResultsModel) model).getSelectedObjIdsAndItems().keys(); e.hasMoreElements();)
			{
				if (ids.length() > 0)
					ids.append('|');
				ids.append(e.nextElement());
			}
			objIds = ids.toString();
		}
		variables.put("OBJ_IDS", new VariableValue(objIds, 'c'));
		String url;
		try
		{
			PyExecEngineConnection engine = PyExecManager.createPyExecEngineConnection(UIHelper.getBaseURL(request),
					UIHelper.getJ2EEServer());
			url = engine.evaluate(variables, script).getValue();
		}
		catch (PyExecEngineException e)
		{
			throw new UtilityException(e);
		}
		if (url == null || url.trim().length() == 0)
			throw new UtilityException("The tool " + item.getLabel() + " gave no page to open");
		UIHelper.redirect(request, url.trim());
	}

	/**
	 * @return the item's Windows command line, else its Unix one, else null
	 */
	protected static String getCommandLine(XDOrganizerItem item) throws XDException
	{
		XDOperationInfo info = item.getXDOperationInfo();
		if (info == null)
			return null;
		String line = null;
		XDCommandInfo command = info.getWindowsXDCommandInfo();
		if (command != null)
			line = command.getCommandLine();
		if (line == null && (command = info.getUnixXDCommandInfo()) != null)
			line = command.getCommandLine();
		return line;
	}

	// ---------------------------------------------------------------- helpers

	protected static XDClass getReferencedClass(XDOrganizerItem item) throws XDException, UtilityException
	{
		XDClass xdClass = item == null ? null : item.getReferencedXDClass();
		if (xdClass == null)
			throw new UtilityException("The organizer item names no class");
		return xdClass;
	}

	/**
	 * @return CLS_NAME, FORM_NAME and PATTERN_NAME of the item's saved search, STATE and
	 * invokerPage
	 */
	protected String getSearchQuery(XDOrganizerItem item, PageRequest request, String stateId)
		throws XDException, UtilityException
	{
		XDClass xdClass = getReferencedClass(item);
		String formName = getEditFormName(item);
		StringBuffer query = new StringBuffer("CLS_NAME=").append(xdClass.getDBName());
		if (formName != null)
			query.append("&FORM_NAME=").append(UIHelper.encodeURL(formName));
		String pattern = getSavedPatternName(item, getSearchForm(xdClass, formName, request));
		if (pattern != null)
			query.append("&PATTERN_NAME=").append(UIHelper.encodeURL(pattern));
		query.append("&STATE=").append(stateId);
		query.append("&invokerPage=").append(getCurrentHistory(request, stateId));
		return query.toString();
	}

	/**
	 * @return the named form of the class, else its preferred search-result form
	 */
	protected static XDForm getSearchForm(XDClass xdClass, String formName, PageRequest request)
		throws XDException, UtilityException
	{
		XDForm xdForm = null;
		if (formName != null)
			xdForm = xdClass.getXDFormByName(formName);
		if (xdForm == null)
			xdForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.SEARCHRESULT);
		if (xdForm == null)
			throw new UtilityException("No search form for class " + xdClass.getLabel());
		return xdForm;
	}

	/**
	 * @return the search pattern of the form saved under the item's name or label, or null
	 */
	protected static String getSavedPatternName(XDOrganizerItem item, XDForm xdForm) throws XDException
	{
		XDForm patternForm = xdForm.getHelperXDForm() != null ? xdForm.getHelperXDForm() : xdForm;
		String[] labels = patternForm.getPatternLabels(XDPatternTypeENC.SEARCHRESULT);
		for (int i = 0; labels != null && i < labels.length; i++)
		{
			if (labels[i].equals(item.getName()) || labels[i].equals(item.getLabel()))
				return labels[i];
		}
		return null;
	}

	/**
	 * @return the selected items (XDItem) of the source; at least one
	 */
	protected static Vector getSelectedItems(DashBoardSource source, PageRequest request)
		throws XDException, UtilityException
	{
		if (source == null)
			throw new UtilityException("There is no result list to take the items from");
		Vector items;
		try
		{
			items = source.getAllSelectedXDItems(request);
		}
		catch (XDException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UtilityException(e);
		}
		if (items == null || items.isEmpty())
			throw new UtilityException("Please select at least one item");
		return items;
	}

	/**
	 * @return the bottom class shared by all items, else the query class of the source's form
	 */
	protected static XDClass getCommonClass(Vector items, DashBoardSource source) throws XDException
	{
		XDClass common = null;
		for (int i = 0; i < items.size(); i++)
		{
			XDClass cls = ((XDObject) items.elementAt(i)).getBottomXDClass();
			if (common == null)
				common = cls;
			else if (!common.getDBName().equals(cls.getDBName()))
				return source.getXDItemSet().getXDForm().getQueryXDClass();
		}
		return common;
	}

	protected static String joinObjectIds(Vector items) throws XDException
	{
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < items.size(); i++)
		{
			if (i > 0)
				ids.append('|');
			ids.append(((XDObject) items.elementAt(i)).getObjectID());
		}
		return ids.toString();
	}
}
