package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClientTypeENC;
import com.i2.explore.xdapi.XDCommandInfo;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDFormTypeENC;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDOperationInfo;
import com.i2.explore.xdapi.XDOrganizerItem;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.ui.utils.UtilityException;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

import javax.servlet.ServletRequest;

/**
 * Handles dashboard events: it builds or restores the DashBoardModel and turns organizer-item
 * events into page redirects.
 */
public class DashBoardEventHandler extends ExcaliburEventHandler {
	public DashBoardEventHandler(DashBoardComponent handler) {
		super(handler);
	}

	/**
	 * Reuses the saved model or builds one, rebuilding on "refresh". Any failure is printed and
	 * rethrown as ExcaliburException.
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException {
		try {
			DashBoardModel model = getSavedModel(request);
			if (model == null) {
				model = (DashBoardModel) doInitModel(curStateId, request);
			}
			
			if(event.equals("refresh")) {
				// The server cache is invalidated before the model is rebuilt, so the rebuild
				// reads folders fresh from the server. With no saved model, a refresh builds the
				// model twice.
				XDConnection conn = UIHelper.getSavedXDConnection(request);
				((XDBaseConnection)conn).invalidateServerCache();
				model = (DashBoardModel) doInitModel(curStateId, request);
			}

			return model;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e, e.getMessage());
		}
	}

	/**
	 * SHOW_ORGANIZER is resolved in order: component parameter, then servlet request attribute,
	 * then config data. A supplied value turns the organizer on only if it equals "true" ignoring
	 * case, e.g. "TRUE" gives true and "yes" gives false.
	 */
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception {

		XDOrganizerItem[] xdOrganizerItem = null;
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		DashBoardConfigData configData = (DashBoardConfigData) ((DashBoardComponent) _handler).getConfigDataSource();
		boolean showOrganizer = false; // default is false
		String showOrganizerStr = ExcaliburUtil.getParameter(request, _handler, "SHOW_ORGANIZER");
		if(showOrganizerStr == null) {
			// The attribute is cast to String, so it must be stored as a String.
			Object obj = ((ServletRequest)request.getServletRequest()).getAttribute("SHOW_ORGANIZER");
			showOrganizerStr = (String)obj;
			if(showOrganizerStr != null) {
				showOrganizer = TRUE.equalsIgnoreCase(showOrganizerStr);
			}
			else {
				showOrganizer = configData.showOrganizer();
			}
		}
		else {
			showOrganizer = TRUE.equalsIgnoreCase(showOrganizerStr);
		}
		
		DashBoardModel model = null;
		// Organizer mode lists the children of the organizer root; otherwise the dashboard folders
		// are listed. Both use the XNET client type.
		if(showOrganizer) {
			XDOrganizerItem rootXDOrganizer = ((XDBaseConnection)conn).getOrganizerRootNode();
			xdOrganizerItem = rootXDOrganizer.getChildren(XDClientTypeENC.XNET);
		}
		else {
			xdOrganizerItem = ((XDBaseConnection)conn).getDashboardFolders(XDClientTypeENC.XNET);
		}
		String page = request.getParameter("page");
		model = new DashBoardModel(configData, conn, curStateId, page,  xdOrganizerItem);
		// Organizer mode keeps the root node on the model; the other mode reads saved queries
		// instead.
		if(showOrganizer) {
			model.setOrganizerRootNode(((XDBaseConnection)conn).getOrganizerRootNode());
		}
		else {
			model.readSavedQueries();
		}
		//
		// Look at the http history manager and get the most recent saved
		// history record. This is going to be the last page where the user
		// came from.
		//
		HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession(), curStateId);
		// The cancel URL is the most recent history entry for this state, or the HomePage URL when
		// there is none.
		HttpHistory history = manager.getMostRecent();
		if (history != null) {
			model.setCancelURL(history.getURL());
		} else {
			String url = UIHelper.createPageURL(request, "HomePage", null, null);
			model.setCancelURL(url);
		}
		// Storing the model under the component name is what lets getSavedModel return it on later
		// requests.
		ExcaliburUtil.setModel(_handler.getComponentName(), request, model);
		return model;
	}

	/**
	 * Returns null when no model has been stored yet for this component name.
	 */
	public DashBoardModel getSavedModel(PageRequest request) throws Exception {
		DashBoardModel model = (DashBoardModel) ExcaliburUtil.getModel(_handler.getComponentName(), request);
		return model;
	}
	
	/**
	 * Dispatches redirect events by exact, case-sensitive name. It returns false when the event is
	 * not for this component or the name is unknown; every launch method returns true. Event names
	 * are used as they stand.
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception {
		boolean retVal = false;
		if (!eventTargetedForThisComponent(request)) {
			return false;
		}
		DashBoardModel model = getSavedModel(request);
		if (model == null) {
			model = (DashBoardModel) doInitModel(curStateId, request);
		}
		if (event.equals("OA_SETUP_SEARCH")) {
			retVal = launchPowerSearch(model, curStateId, request);
		} else if (event.equals("OA_SR")) {
			retVal = launchVisualSearch(model, curStateId, request);
		} else if (event.equals("OA_SR_EXPORT")) {
			retVal = launchExport(model, curStateId, request);
		} else if (event.equals("OA_RUN_TOOL")) {
			retVal = launchRunTool(model, curStateId, request);
		} else if (event.equals("OA_HTML")) {
			retVal = launchHTML(model, curStateId, request);
		} else if (event.equals("OA_EDIT")) {
			retVal = launchOAEdit(model, curStateId, request);
		} else if (event.equals("OA_EXPORT") ) {
			retVal = launchOAExport(model, curStateId, request);
		} else if (event.equals("OA_NS_RESULTS")) {
			retVal = launchOANSResults(model, curStateId, request);
		} else if (event.equals("OA_SR_GROUPEDIT")) {
			retVal = launch_OA_SR_GroupEdit(model, curStateId, request);
		} else if (event.equals("IA_COMPARE")) {
			retVal = launchCompare(model, curStateId, request);
		} else if (event.equals("IA_NOTES")) {
			retVal = launchNotes(model, curStateId, request);
		} else if (event.equals("IA_EDIT")) {
			retVal = launchIaEdit(model, curStateId, request);
		} else if (event.equals("CA_NOTES")) {
			retVal = launchCaNotes(model, curStateId, request);
		} else if (event.equals("CA_EDIT")) {
			retVal = launchCaEdit(model, curStateId, request);
		} else if (event.equals("CA_GROUT_EDIT")) {
			retVal = launchCaGroupEdit(model, curStateId, request);
		} else if (event.equals("IA_ATTACHMENTS")) {
			retVal = launchAttachments(model, curStateId, request);
		} else if (event.equals("CA_ATTACHMENTS")) {
			retVal = launchCaAttachments(model, curStateId, request);
		} else if (event.equals("IA_GROUP_EDIT")) {
			retVal = launchGroupEdit(model, curStateId, request);
		} else if (event.equals("IA_VIEWER")) {
			retVal = launchViewer(model, curStateId, request);
		} 
		return retVal;
	}
	protected boolean launchOANSResults(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException, Exception {
		String objectId = request.getParameter("OBJ_ID");

		// Each launch selects the organizer item by OBJ_ID first; getSelectedOrgItem returns what
		// this call set.
		model.setSelectedOrgItem(objectId);
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		// Get the source component from which Results is Launched
		//
		String targetSourceComponent = request.getParameter("targetSourceComponent");
		// The results model is looked up under the component name given by targetSourceComponent,
		// so that parameter must name a component whose saved model is a ResultsModel.
		ResultsModel latestResultsModel = (ResultsModel)ExcaliburUtil.getModel(targetSourceComponent, request);

		//
		// Do not save this model as a source model if Results Model is a root source model,
		//
		if(!latestResultsModel.isRootResultsModel())
			DashBoardModel.setSource(latestResultsModel);

		DashBoardSource source = DashBoardModel.getSource();
		source.getXDItemSet();
		Vector selectedItems = source.getAllSelectedXDItems(request);

		// Only the first selected item is used, and it is re-read from the connection by its
		// object ID.
		XDObject selectedObject = null;
		if ((selectedItems != null) && (selectedItems.size() > 0)) {
			XDItem item= (XDItem)selectedItems.elementAt(0);
			selectedObject = ((XDBaseConnection)model.getXDConnection()).getXDObject(((XDObject)item).getObjectID());
		}

		//
		// Check if item has been selected
		//
		if ((selectedItems == null) || (selectedItems.size() == 0)) {
			selectedItems = null;
		}
		//
		// Get the Results Page that the user wants us to launch
		//
		OrganizerItemHelper helper = new OrganizerItemHelper();
		// The helper's returned source replaces the shared source and must be a ResultsModel,
		// because its state becomes the STATE parameter of the results page URL.
		source = helper.launchOANSResults(request, source, xdOrganizerItem, selectedObject);
		String resultPage = model.getDashBoardConfigData().getResultsPage();
		String state = ((ResultsModel)source).getState();

		//
		// Save the source component in DashBoard
		//
		DashBoardModel.setSource(source);

		//
		// create the URL
		//
		String url = UIHelper.createPageURL(request, resultPage, "noop", "STATE="+state);

		//
		// redirect to the specific results page
		//
		UIHelper.redirect(request, url);
		return true;
	}
	protected boolean launchOAExport(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException, Exception {
		String objectId = request.getParameter("OBJ_ID");
		model.setSelectedOrgItem(objectId);
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		DashBoardSource source = DashBoardModel.getSource();
		XDItemSet xdItemSet = source.getXDItemSet();
		Vector selectedItems = source.getAllSelectedXDItems(request);

		//
		// Check if item has been selected
		//
		if ((selectedItems == null) || (selectedItems.size() == 0)) {
			selectedItems = null;
		}
		String exportPage = model.getDashBoardConfigData().getExportPage();
		OrganizerItemHelper helper = new OrganizerItemHelper();
		// This export takes the shared source's item set, unlike launchExport, which passes only
		// the organizer item.
		helper.launchExport(exportPage, xdOrganizerItem, xdItemSet, selectedItems, curStateId, request, true);
		return true;
	}

	protected boolean launchOAEdit(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException, Exception {

		String objectId = request.getParameter("OBJ_ID");
		model.setSelectedOrgItem(objectId);
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		String groupEditPage = model.getDashBoardConfigData().getGroupEditPage();

		//
		// Get the selected Items
		//
		Vector xdItems = OrganizerItemHelper.getSelectedItems(DashBoardModel.getSource(), request);
		StringBuffer objIds = new StringBuffer();
		XDItem xdItem = null;
		//
		// Create OBJ_IDs(GUIDs) of the selected objects.
		//
		for (int i = 0; i < xdItems.size(); i++) {
			if (i > 0) {
				objIds.append("|");
			}
			xdItem = (XDItem) xdItems.elementAt(i);
			objIds.append(((XDObject)xdItem).getObjectID());
		}

		//
		// Check if the form name is defined for the oa
		//
		String editFormName = OrganizerItemHelper.getEditFormName(xdOrganizerItem);
		String alert = null;

		//
		// Get the class of the last selected item
		//
		XDClass xdClass = ((XDObject) xdItem).getBottomXDClass();

		//
		// Validate whether the editFormName is valid form to launch,
		// if not valid use the default detail form.
		//
		boolean matched= false;
		// The organizer's form name must match the label of one of the class's EDIT form
		// descriptors exactly. Otherwise "DETAIL" is used and a localized alert is added to the
		// query string.
		if (editFormName != null) {
			XDFormDescriptor[] forms = xdClass.getXDFormDescriptors(XDFormTypeENC.EDIT);
			for (int i = 0; i < forms.length; i++) {
				XDFormDescriptor desc = forms[i];
				//
				// If we found the specific form name from the organizer, break out of this
				// loop.
				//
				if (desc.getLabel().equals(editFormName)) {
					matched = true;
					break;
				}
			}
			if (!matched) {
				editFormName = "DETAIL";
				alert = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.DashBoardComponent.EDIT_FORM_NOT_AVAILABLE");
			}
		} else {
			// With no form name on the organizer item, the class's preferred EDIT form is used.
			XDForm toolForm = xdClass.getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
			editFormName = toolForm.getLabel();
		}
		XDClass cls = ((XDObject)xdItem).getBottomXDClass();
		String dbClassName = cls.getDBName();

		//
		// Create the query string
		//
		String page =OrganizerItemHelper.getCurrentHistory(request, curStateId) ;
		// For example, this gives "CLS_DBNAME=<db
		// name>&STATE=<state>&FORM_NAME=<form>&invokerPage=<page>&OBJ_IDS=A|B".
		String queryString = "CLS_DBNAME="+dbClassName + "&STATE="+curStateId + "&FORM_NAME="+UIHelper.encodeURL(editFormName) + "&invokerPage="+page + "&OBJ_IDS="+ objIds;
		if (alert != null) {
			queryString += "&alert=" + UIHelper.encodeURL(alert);
		}

		//
		// redirect the page
		//
		String url = UIHelper.createPageURL(request, groupEditPage, "load", queryString);
		UIHelper.redirect(request, url);
		return true;
	}
	/**
	 * Unlike launchGroupEdit, this passes the shared source to the helper.
	 */
	protected boolean launch_OA_SR_GroupEdit(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the GroupEdit Item
		//

		String groupEditPage = model.getDashBoardConfigData().getGroupEditPage();

		_organizerItemHelper.launch_OA_SR_GroupEdit(DashBoardModel.getSource(), groupEditPage, xdOrganizerItem, curStateId, request);
		return true;
	}
	protected boolean launchGroupEdit(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the GroupEdit Item
		//

		String groupEditPage = model.getDashBoardConfigData().getGroupEditPage();

		_organizerItemHelper.launchGroupEdit(groupEditPage, xdOrganizerItem, curStateId, request);
		return true;
	}

	/**
	 * The viewer is opened on the attachments page from the config.
	 */
	protected boolean launchViewer(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException, Exception {

		String objectId = request.getParameter("OBJ_ID");
		model.setSelectedOrgItem(objectId);
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		String attachmentsPage = model.getDashBoardConfigData().getAttachmentsPage();
		_organizerItemHelper.launchViewer(attachmentsPage, xdOrganizerItem, curStateId, request);
		return true;
	}
	protected boolean launchCaAttachments(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the Attachments Item
		//

		String attachmentsPage = model.getDashBoardConfigData().getAttachmentsPage();

		_organizerItemHelper.launchCaAttachments(attachmentsPage, xdOrganizerItem, curStateId, request);
		return true;
	}

	protected boolean launchAttachments(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the Attachments Item
		//

		String attachmentsPage = model.getDashBoardConfigData().getAttachmentsPage();

		_organizerItemHelper.launchAttachments(attachmentsPage, xdOrganizerItem, curStateId, request);
		return true;
	}

	
	protected boolean launchNotes(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the Notes Item
		//

		String notesPage = model.getDashBoardConfigData().getNotesPage();

		_organizerItemHelper.launchNotes(notesPage, xdOrganizerItem, curStateId, request);
		return true;
	}
		
	/**
	 * Launch notes for class item, i.e, call notespage with notes item
	 */
	protected boolean launchCaNotes(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException {

		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the Notes Item
		//

		String notesPage = model.getDashBoardConfigData().getNotesPage();

		// Finds the S_CLS_TABLE row whose S_CLS_NAME equals the DB name of the class the organizer
		// item references.
		XDClass xdClass = xdOrganizerItem.getReferencedXDClass();
		//
		// get the table S_CLS_TABLE for which the detail xdForm has to be edited
		//
		XDClass xdClasses = ((XDBaseConnection) model.getXDConnection()).getXDClassByDBName("S_CLS_TABLE");

		//
		// get the detail Form
		//
		XDForm xdFormMain = xdClasses.getDetailXDForm();

		//
		// Get the field name of Class table for which the current notes is attached.
		//
		XDFormProperty property = xdFormMain.getXDFormPropertyByDBName("S_CLS_NAME");
		//
		// Set the value of the ID to the corresponding XDFormproperty of S_CLS_TABLE
		//
		property.setStringValue(xdClass.getDBName());

		//
		// Get the xditemset for this xdform
		//
		XDItemSet xdItemSet = xdFormMain.getXDItemSet();

		// The query runs only after the property value is set, so that value filters the result.
		xdItemSet.executeQuery();
		// Only the first matching row is used, and it is handed to the notes page as the
		// "NotesItem" state attribute.
		XDItem xdItem = xdItemSet.getXDItem(0);
		ExcaliburUtil.setStateAttribute(curStateId, request, "NotesItem", xdItem);

		// The history manager is taken from the session without a state ID, unlike doInitModel.
		// The last page ID becomes invokerPage.
		HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
		HttpHistory history = manager.getMostRecent();

		String page = history.getPageId();

		//
		// redirect the page
		//
		String url = UIHelper.createPageURL(request, notesPage, "load", "STATE="+curStateId + "&invokerPage="+page);
		UIHelper.redirect(request, url);
		return true;
	}

	protected boolean launchCaEdit(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException, Exception {
		String objectId = request.getParameter("OBJ_ID");
		model.setSelectedOrgItem(objectId);
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		String editPage = model.getDashBoardConfigData().getEditPage();
		XDClass xdClass = xdOrganizerItem.getReferencedXDClass();
		HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
		HttpHistory history = manager.getMostRecent();

		String page = history.getPageId();
		String formName = null;
		String queryString = null;
		XDOrganizerItem organizerItem = model.getSelectedOrgItem();
		formName = OrganizerItemHelper.getEditFormName(organizerItem);
		
		// FORM_NAME is sent only when the organizer item names a non-empty form.
		if(formName != null && !formName.equals("")) {
			queryString= "invokerPage="+page + "&FORM_NAME="+UIHelper.encodeURL(formName) + "&CLS_NAME="+xdClass.getDBName();
		}
		else {
			queryString= "invokerPage="+page + "&CLS_NAME="+xdClass.getDBName();
		}
		String url = UIHelper.createPageURL(request, editPage, "load", queryString);
		UIHelper.redirect(request, url);
		return true;
	}
	/**
	 * Same as launchCaEdit, but it targets the group edit page and forwards addItems.
	 */
	protected boolean launchCaGroupEdit(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException {
		String objectId = request.getParameter("OBJ_ID");
		model.setSelectedOrgItem(objectId);
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		String editPage = model.getDashBoardConfigData().getGroupEditPage();
		XDClass xdClass = xdOrganizerItem.getReferencedXDClass();
		HttpHistoryManager manager = HttpHistoryManager.getHttpHistoryManager(request.getServletRequest().getSession());
		HttpHistory history = manager.getMostRecent();

		String page = history.getPageId();
		String formName = null;
		String queryString = null;
		XDOrganizerItem organizerItem = model.getSelectedOrgItem();
		formName = OrganizerItemHelper.getEditFormName(organizerItem);
		
		if(formName != null && !formName.equals("")) {
			queryString= "invokerPage="+page + "&FORM_NAME="+UIHelper.encodeURL(formName) + "&CLS_NAME="+xdClass.getDBName();
		}
		else {
			queryString= "invokerPage="+page + "&CLS_NAME="+xdClass.getDBName();
		}
		// When addItems is absent, string concatenation appends "addItems=null".
		String numberOfItems= request.getParameter("addItems");
		queryString += "&addItems="+numberOfItems;

		String url = UIHelper.createPageURL(request, editPage, "load", queryString);
		UIHelper.redirect(request, url);
		return true;
	}

	protected boolean launchIaEdit(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the item
		//

		String editPage = model.getDashBoardConfigData().getEditPage();
		_organizerItemHelper.launchIaEdit(editPage, xdOrganizerItem, curStateId, request);
		return true;
	}	
	
	protected boolean launchCompare(DashBoardModel model, String curStateId, PageRequest request) throws UtilityException, XDException, ExcaliburException {

		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so launch compare
		//

		String comparePage = model.getDashBoardConfigData().getComparePage();

		_organizerItemHelper.launchCompare(comparePage, xdOrganizerItem, curStateId, request);
		return true;
	}

	/**
	 * Redirects straight to the URL stored on the organizer item.
	 */
	protected boolean launchHTML(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException {

		String urlAddress = null;
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		String url = xdOrganizerItem.getURL();
		UIHelper.redirect(request, url);
		return true;
	}

	/**
	 * The Windows command line is preferred, and the Unix one is read only when the Windows one is
	 * null; with no operation info, urlAddress stays null.
	 */
	protected boolean launchRunTool(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException, Exception {

		String urlAddress = null;
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		model.getDashBoardConfigData().getExportPage();
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		XDOperationInfo xdOperationInfo = xdOrganizerItem.getXDOperationInfo();

		//
		// First check if there is any command line existing for this tool
		//
		if (xdOperationInfo != null) {
			XDCommandInfo xdCommandInfo = xdOperationInfo.getWindowsXDCommandInfo();
			urlAddress = xdCommandInfo.getCommandLine();
			if (urlAddress == null) {
				xdCommandInfo = xdOperationInfo.getUnixXDCommandInfo();
				urlAddress = xdCommandInfo.getCommandLine();
			}
		}
		if ((urlAddress != null) && urlAddress.toLowerCase().startsWith("http")) {
			UIHelper.redirect(request, urlAddress);
		} else {

			//
			// For Export and launch tool, we need to display the Export dialog
			//
			launchOAExport(model, curStateId, request);
		}
		return true;
	}
	

	
	protected boolean launchPowerSearch(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();

		//
		// Organizer Item and XDObject for this xdOrganizerItem are set, so next step is to launch the Powersearch page.
		//
		String powerSearchPage = model.getDashBoardConfigData().getPowerSearchPage();

		_organizerItemHelper.launchPowerSearch(powerSearchPage, xdOrganizerItem, curStateId, request);
		return true;
	}

	/**
	 * Visual search opens the configured results page.
	 */
	protected boolean launchVisualSearch(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		String resutlsPage = model.getDashBoardConfigData().getResultsPage();
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		_organizerItemHelper.launchVisualSearch(resutlsPage, xdOrganizerItem, curStateId, request);
		return true;
	}

	protected boolean launchExport(DashBoardModel model, String curStateId, PageRequest request) throws XDException, UtilityException {
		String objectId = request.getParameter("OBJ_ID");

		//
		// DashBoardModel keeps an array of the Organizer Item Objects by ID's,
		// so selected organizer item's id is retrieved first
		//
		model.setSelectedOrgItem(objectId);

		//
		// Get the XDObject's id from the list of organizer object ids.
		//
		String exportPage = model.getDashBoardConfigData().getExportPage();
		XDOrganizerItem xdOrganizerItem = model.getSelectedOrgItem();
		_organizerItemHelper.launchExport(exportPage, xdOrganizerItem, curStateId, request);
		return true;
	}

	/**
	 * One helper is shared by the delegating launch methods; launchOANSResults and launchOAExport
	 * create their own.
	 */
	OrganizerItemHelper _organizerItemHelper = new OrganizerItemHelper();
	/**
	 * Compared ignoring case with SHOW_ORGANIZER values.
	 */
	public static String TRUE = "true";
}
