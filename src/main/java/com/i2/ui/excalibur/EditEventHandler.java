/*
 * Routes the events of one edit component on a web page to handlers that load, change and save an
 * EditModel kept for each HTTP state. handleEvent returns an updated model for events handled in
 * place, while handlRedirectEvents builds the URL of a helper page (config, valid values, item
 * selector, notes, navigator and others) and redirects to it. Most handlers first fetch the model
 * saved for the state, merge the posted "e_"/"u_" form fields into row 0 of its XDItemSet through
 * mergeFormInputIntoItemSet, and then act on row 0. Related forms make a tree of EditModels under
 * one root, each child bound to its own sibling state. addRelatedForms, doLoadRelated and similar
 * methods build that tree, markEditedPointer and syncRelatedItems copy pointer key values along
 * it, and doCommit links the rows with virtual pointers and runs a single edit from the root item
 * set.
 */
package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDClassTypeENC;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditException;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDName;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDPreferredFormTypeENC;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.explore.xdapi.XDValue;
import com.i2.explore.xdapi.XDVirtualPointer;
import com.i2.ui.utils.HttpHistory;
import com.i2.ui.utils.HttpHistoryManager;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.swing.tree.TreeNode;

/**
 * Keeps no request data in fields of its own. Every model is read and stored against a state id
 * through _handler and ExcaliburUtil, and _handler is cast to EditComponent in many methods, so
 * the component given here must be one.
 */
public class EditEventHandler extends BaseEditEventHandler
{

    /**
     * The component passed in becomes the _handler that every method here uses to read parameters,
     * reach config data and store models.
     */
    public EditEventHandler(ExcaliburComponent handler)
    {
        super(handler);
    }

    /**
     * Matches the event name exactly and with case, and runs the first branch that matches. Each
     * handler returns the model the page should render. Exceptions are never rethrown. An
     * XDException becomes an alert on the model, or on the request when there is no model. Any
     * other exception becomes a request alert unless the model already reports an error. The
     * result can be null when the model itself cannot be loaded.
     */
    public ExcaliburComponentModel handleEvent(String event, String curStateId,
	    PageRequest request) throws ExcaliburException
    {
	ExcaliburComponentModel model = null;
	request.getXMLData();
	try
	{
	    // When another component on the same page is the target, this component's saved model is
	    // returned unchanged so it still renders as before.
	    if (!eventTargetedForThisComponent(request))
	    {
		return getSavedModel(curStateId, request);
	    }
	    // A missing event becomes "noop" so the equals calls below cannot fail on null. "noop"
	    // matches no branch and so reaches doDefault.
	    if (event == null)
		event = "noop";
	    if (event.equals("load"))
	    {
		// "load" builds a fresh model from the request or config defaults, and
		// "initializeforformspreview" builds one from the form in the session.
		model = (EditModel) doInitModel(curStateId, request);
	    }
	    else if (event.equals("initializeforformspreview"))
	    {
		model = (EditModel) doInitModelForFormsPreview(curStateId,
			request);
	    }

	    else if (event.equals("clearPointer"))
	    {
		model = doClearPointer(curStateId, request);
	    }
	    else if (event.equals("togglesystemfields"))
	    {
		model = doToggleSystemFields(curStateId, request);
	    }
	    else if (event.equals("modify"))
	    {
		model = doModify(curStateId, request);
	    }
	    else if (event.equals("insert"))
	    {
		model = doInsert(curStateId, request);
	    }
	    else if (event.equals("delete"))
	    {
		model = doDelete(curStateId, request);
	    }
	    else if (event.equals("changePattern"))
	    {
		model = doPatternChange(curStateId, request);
	    }

	    else if (event.equals("clear"))
	    {
		model = doClearValues(curStateId, request);
	    }
	    else if (event.equals("applyitemselector"))
	    {
		// Apply and cancel come back from the item selector page carrying that page's state id.
		// Switching to the parent state makes the selection land in the edit model that opened the
		// selector.
		curStateId = ExcaliburUtil.getParentStateId(curStateId, request);
		model = doApplyItemSelection(curStateId, request);
	    }
	    else if (event.equals("cancelitemselection"))
	    {
		curStateId = ExcaliburUtil.getParentStateId(curStateId, request);
		model = doCancelItemSelection(curStateId, request);
	    }
	    else if (event.equals("applyconfig"))
	    {
		// "applyconfig" and "changeForm" both swap the form shown, and with it the item set, and
		// drop every related child model first.
		model = doApplyConfig(curStateId, request);
	    }
	    else if (event.equals("applyvalidvalues"))
	    {
		model = doApplyValidValues(curStateId, request);
	    }
	    else if (event.equals("changeForm"))
	    {
		model = doChangeForm(curStateId, request);
	    }
	    else if (event.equals("applyMove"))
	    {
		model = doApplyMove(curStateId, request);
	    }
	    else if (event.equals("applyCopy"))
	    {
		model = doApplyCopy(curStateId, request);
	    }
	    else if (event.equals("duplicateItem"))
	    {
		model = doDuplicateItem(curStateId, request);
	    }
	    // Removes the Selected Related Class
	    else if (event.equals("removerelated"))
	    {
		model = doRemoveRelated(curStateId, request);
	    }
	    // Removes all related classes
	    else if (event.equals("removeallrelated"))
	    {
		model = doRemoveAllRelated(curStateId, request);
	    }
	    else if (event.equals("applyloadrelated"))
	    {
		model = doLoadRelated(curStateId, request);
	    }
	    else if (event.equals("applynavigator"))
	    {
		model = doApplyNavigator(curStateId, request);
	    }
	    else if (event.equals("loadeditrelated"))
	    {
		model = doLoadEditRelated(curStateId, request);
	    }
	    else if (event.equals("loadpointerclass"))
	    {
		model = doLoadPointerClass(curStateId, request);
	    }
	    else if (event.equals("commit"))
	    {
		// "commit" saves the whole tree of related models in one edit, while "insert", "modify"
		// and "delete" act only on the model of the current state.
		model = doCommit(curStateId, request);
	    }

	    else if (event.equals("disablepushpin"))
	    {
		model = doDisablePushPin(curStateId, request);
	    }
	    else if (event.equals("enablepushpin"))
	    {
		model = doEnablePushPin(curStateId, request);
	    }
	    else if (event.equals("applycategorybrowser"))
	    {
		model = doApplyCategoryBrowser(curStateId, request);
	    }
	    else
	    {
		// Any event not listed above, "noop" included, is passed to doDefault.
		model = doDefault(curStateId, request);
	    }
	}
	catch (XDException e)
	{
	    // The exception is logged and printed, then the model for this state is loaded again so
	    // the alert is set on what the page will render.
	    Output.write(e);
	    e.printStackTrace();
	    Locale locale = null;

	    try
	    {
		model = getModel(curStateId, request);
		if (model != null)
		{
		    // If the model already carries an error, its alert and exception are left as they are,
		    // so the first failure's message is the one shown.
		    if (!model.getHasError())
		    {
			XDConnection con = model.getXDConnection();
			locale = null;
			// The message is localized in the locale of the model's connection when that locale is
			// known; otherwise the no-argument form is used.
			if (con != null)
			    locale = ((XDBaseConnection) con).getXDLocaleInfo()
				    .getLocale();
			if (locale != null)
			    model.setAlert(e.getLocalizedMessage(locale));
			else
			    model.setAlert(e.getLocalizedMessage());
			model.setException(e);
		    }
		}
		else
		{
		    // With no model to hold the alert, it is attached to the request instead.
		    UIHelper.addAlert(request, e.getLocalizedMessage(), e);
		}
		model.setHasError(true);
	    }
	    catch (Exception eignore)
	    {
	    }
	}
	catch (Exception e)
	{
	    // For any exception other than XDException, only the model lookup is retried; the model
	    // itself receives no alert or error flag here.
	    Output.write(e);
	    try
	    {
		model = getModel(curStateId, request);
	    }
	    catch (Exception eignore)
	    {
	    }
	    // An alert is added to the request unless the model already reports an error, which avoids
	    // a second, less specific message next to the first.
	    if (model == null || !model.getHasError())
		UIHelper.addAlert(request, e.getMessage(), e);
	}
	return model;
    }

    /**
     * Returns true only when a redirect was issued. For an event aimed at another component it
     * instead returns true when this component has no saved model or loading it threw, and false
     * otherwise. "loadrelated" and "loadcategorybrowser" are tested with separate ifs after the
     * else-if chain; they cannot clash with it because every event name differs. On an exception
     * an alert is added and false is returned, so the caller renders the page without a redirect.
     */
    public boolean handlRedirectEvents(String event, String curStateId,
	    PageRequest request) throws Exception
    {

	if (!eventTargetedForThisComponent(request))
	{
	    EditModel model = null;
	    try
	    {
		model = (EditModel) getSavedModel(curStateId, request);
	    }
	    catch (Exception e)
	    {
		return true;
	    }
	    if (model == null)
	    {
		return true;
	    }
	    return false;
	}

	// The saved connection is used only by the "config" branch.
	XDConnection conn = UIHelper.getSavedXDConnection(request);
	boolean eventHandled = false;
	String url = null;
	try
	{
	    if (event.equals("config"))
	    {
		url = doConfig(conn, curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loadvalidvalues"))
	    {
		url = doLoadValidValues(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loaditemselector"))
	    {
		url = doLoadItemSelector(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loadnotes"))
	    {
		url = doNotes(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loadattachments"))
	    {
		url = doAttachments(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("selectMoveOrCopy"))
	    {
		url = doSelectMoveOrCopy(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loadEditPageForPushPin"))
	    {
		url = doLoadEditPageForPushPin(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loadprint"))
	    {
		url = doLoadPrint(curStateId, request);
		eventHandled = true;
	    }
	    else if (event.equals("loadpropertyinfo"))
	    {

		// Builds a PropertyInformationModel for the property whose alias is posted in
		// SELECTED_PROP. It is stored in the session under one fixed key, so each session holds at
		// most one such model and a newer request replaces the older one. The state id travels in
		// the URL.
		String nextPage = "PropertyInfoPage";

		EditModel model = (EditModel) getSavedModel(curStateId, request);
		String selectedAlias = ExcaliburUtil.getParameter(request,
			_handler, "SELECTED_PROP");
		XDFormProperty xdprop = (XDFormProperty) getXDPropertyGivenAlias(model,
			selectedAlias);
		ExcaliburUtil.getParameter(request, _handler, "page");
		String returnHandler = _handler.getComponentName();
		PropertyInformationModel pimodel = new PropertyInformationModel(
			xdprop, model.getXDConnection(), curStateId, nextPage,
			returnHandler);
		request.setSessionAttribute("PROPERTY_INFORMATION_MODEL", pimodel);
		eventHandled = true;
		url = UIHelper.createPageURL(request, nextPage, null, "STATE="
			+ curStateId);

	    }
	    if (event.equals("loadrelated"))
	    {
		url = doLoadNavigator(curStateId, request);
		eventHandled = true;
	    }
	    if (event.equals("loadcategorybrowser"))
	    {
		url = doLoadCategoryBrowser(curStateId, request);
		eventHandled = true;
	    }

	    // The redirect happens only when a branch matched; an unknown event falls through with
	    // eventHandled still false.
	    if (eventHandled)
		UIHelper.redirect(request, url);
	}
	catch (Exception e)
	{
	    Output.write(e);
	    UIHelper.addAlert(request, e.getMessage(), e);
	    eventHandled = false;
	}
	return eventHandled;
    }

    /**
     * Hands the print page a one-element Vector holding the row 0 item, through a session
     * attribute, and passes the current system-fields toggle as showSysProps. Posted form fields
     * are not merged first, so the item printed holds the values already in the item set.
     */
    public String doLoadPrint(String curStateId, PageRequest request)
	    throws Exception
    {
	request.getParameter("page");
	EditModel model = (EditModel) getModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	XDItem selectedItem = xdItemSet.getXDItem(0);
	Vector selectedItems = new Vector();
	selectedItems.addElement(selectedItem);
	request.setSessionAttribute("Excalibur.PrintComponent.SELECTEDITEMS",
		selectedItems);
	String nextPage = "PrintPage";
	String url = UIHelper.createPageURL(request, nextPage, "load",
		"showSysProps=" + model.getShowSystemFields());

	return url;
    }

    /**
     * Merges the posted fields before leaving so values typed on the page stay in row 0 while the
     * notes page is shown, then hands the row 0 item to the base doNotes, which builds the URL.
     */
    protected String doNotes(String curStateId, PageRequest request)
	    throws Exception
    {
	ExcaliburUtil.getParameter(request, _handler, "page");
	EditModel model = (EditModel) getModel(curStateId, request);
	mergeFormInputIntoItemSet(model, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	XDItem selectedItem = xdItemSet.getXDItem(0);
	String url = super.doNotes(curStateId, request, selectedItem);
	return url;
    }

    /**
     * Like doNotes: posted fields are merged into row 0 first, then the base doAttachments builds
     * the URL for the row 0 item.
     */
    protected String doAttachments(String curStateId, PageRequest request)
	    throws Exception
    {
	EditModel model = (EditModel) getModel(curStateId, request);
	mergeFormInputIntoItemSet(model, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	XDItem selectedItem = xdItemSet.getXDItem(0);
	String url = super.doAttachments(curStateId, request, selectedItem);
	return url;
    }

    /**
     * Sends the user to the category browser with the "init" event, passing STATE and invokerPage.
     * The applyMove and applyCopy handlers later read the chosen destination from CLS_LABEL.
     */
    protected String doSelectMoveOrCopy(String curStateId, PageRequest request)
	    throws Exception
    {
	String nextPage = "EditCategoryBrowserPage";
	String page = ExcaliburUtil.getParameter(request, _handler, "page");
	EditModel model = (EditModel) getModel(curStateId, request);

	String url = UIHelper.createPageURL(request, nextPage, "init", "STATE="
		+ curStateId + "&invokerPage=" + page);
	return url;
    }

    /**
     * Merges the posted fields and sets the disable flag. doLoadEditPageForPushPin waits for this
     * flag before it clones the model, so both requests must reach the same saved model.
     */
    protected EditModel doDisablePushPin(String curStateId, PageRequest request)
	    throws Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	mergeFormInputIntoItemSet(model, request);
	model.setDisablePushPin(true);

	return model;
    }

    /**
     * Sets the same object back into row 0 and fetches its values again, which replaces any
     * unsaved values in the row with those from the store, then clears both pin flags.
     */
    protected EditModel doEnablePushPin(String curStateId, PageRequest request)
	    throws Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet itemSet = model.getXDItemSet();
	XDObject obj = itemSet.getXDObject(0);
	itemSet.setXDObject(0, obj);
	itemSet.fetchValues(0);
	model.setDisablePushPin(false);
	model.setPushpin(false);
	return model;
    }

    /**
     * Waits for the flag set by the "disablepushpin" event, which arrives as a separate request.
     * The flag is checked before each one-second sleep, so there are at most five sleeps; for
     * example, a flag set after 2.5 seconds is seen when waited is 3. If it is still unset when
     * waited reaches 5, an exception reports that the page is not pinned.
     */
    protected String doLoadEditPageForPushPin(String curStateId,
	    PageRequest request) throws Exception
    {
	String url = null;

	try
	{
	    String nextPage = "PushedPinEditPage";
	    String page = ExcaliburUtil
		    .getParameter(request, _handler, "page");
	    EditModel model = (EditModel) getModel(curStateId, request);
	    // Wait till the model state indicates that it has been correctly
	    // disabled, for at most five seconds.
	    for (int waited = 0; !model.isDisablePushPin(); waited++)
	    {
		if (waited == 5)
		    throw new ExcaliburException("The page is not pinned.");
		Thread.sleep(1000);
	    }
	    // Clone Current State and Pass a new State Here.
	    HttpState newState = ExcaliburUtil.newState(request);
	    String clonedStateId = newState.getId();
	    HttpSession session = request.getServletRequest().getSession();
	    HttpHistoryManager.startBranch(clonedStateId, session);

	    // Clone the current changes.
	    EditModel clonedModel = model.cloneModel(clonedStateId);
	    url = UIHelper.createPageURL(request, nextPage, "noop", "STATE="
		    + clonedStateId + "&invokerPage=" + page);
	    clonedModel.setPushpin(true);
	    ExcaliburUtil.setModel(clonedStateId, getHandler()
		    .getComponentName(), request, clonedModel);
	}
	catch (Exception e)
	{
	    throw e;
	}
	return url;
    }

    /**
     * Finds the class from CLS_DBNAME, then CLS_NAME, then the configured default. Form and
     * pattern names come from the request only when the class did; otherwise they come from
     * config. The item set starts as one empty row. When OBJ_ID is given, that object is loaded
     * and the model is put in modify mode. The model is stored under the state before default
     * values are applied and related forms added.
     */
    public ExcaliburComponentModel doInitModel(String curStateId,
	    PageRequest request) throws Exception
    {
	XDConnection conn = UIHelper.getSavedXDConnection(request);
	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();
	XDClass xdClass = null;
	String clsDBName = ExcaliburUtil
		.getParameter(request, _handler, "CLS_DBNAME");
	String formName = null;
	String patternName = null;
	if (clsDBName == null)
	    clsDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
	if (clsDBName == null)
	{
	    clsDBName = configData.getDefaultClassDBName();
	    // A configured name of "notspecified", in any case, leaves the name null for getXDItemSet
	    // to handle.
	    if (!configData.getDefaultFormName().equalsIgnoreCase("notspecified"))
		formName = configData.getDefaultFormName();
	    if (!configData.getDefaultPatternName().equalsIgnoreCase(
		    "notspecified"))
		patternName = configData.getDefaultPatternName();

	}
	else
	{
	    formName = ExcaliburUtil.getParameter(request, _handler, "FORM_NAME");
	    patternName = ExcaliburUtil.getParameter(request, _handler,
		    "PATTERN_NAME");
	}
	// The class is looked up by DB name even when the value came from the CLS_NAME parameter.
	xdClass = ((XDBaseConnection) conn).getXDClassByDBName(clsDBName);
	XDItemSet xdItemSet = getXDItemSet(xdClass, formName, patternName);

	String cancelPage = null;
	String cancelUrl = null;
	// The cancel target is taken from the newest history entry. When that entry is this page
	// itself, the next older entry is used, so cancel leaves the edit page. If no older entry
	// exists, the current entry is kept.
	HttpHistoryManager manager = HttpHistoryManager
		.getHttpHistoryManager(request.getServletRequest().getSession());
	HttpHistory history = manager.getMostRecent();
	if (history != null)
	{
	    cancelPage = history.getPageId();
	    cancelUrl = history.getURL();
	    if (cancelPage.equals(ExcaliburUtil.getParameter(request, _handler,
		    "page")))
	    {
		Enumeration enm = manager.histories();
		enm.nextElement(); // don't care about the current history

		if (enm.hasMoreElements())
		    history = (HttpHistory) enm.nextElement();
		cancelPage = history.getPageId();
		cancelUrl = history.getURL();
	    }
	    // Rewrites the first "EVENT=noop" as "EVENT=refresh" so returning reloads data; for
	    // example "...&EVENT=noop&STATE=7" becomes "...&EVENT=refresh&STATE=7". Because the index
	    // must be greater than 0, a URL that starts with "EVENT=noop" is left as it is.
	    int index = cancelUrl.indexOf("EVENT=noop");
	    if (index > 0)
	    {
		StringBuffer buf = new StringBuffer();
		buf.append(cancelUrl.substring(0,
			cancelUrl.indexOf("EVENT=noop")));
		buf.append("EVENT=refresh");
		buf.append(cancelUrl.substring(cancelUrl.indexOf("EVENT=noop")
			+ "EVENT=noop".length()));
		cancelUrl = buf.toString();
	    }

	}

	boolean isModify = false;
	String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
	// A posted object id switches the page from creating an object to modifying an existing one.
	if (objId != null)
	{
	    XDObject obj = ((XDBaseConnection) conn).getXDObject(objId);
	    // For a class that is not a bottom class, the object's own bottom class replaces it and
	    // the item set is rebuilt with the same form and pattern names before the object is set
	    // into row 0.
	    if (!xdClass.isBottomClass())
	    {
		obj = ((XDBaseConnection) conn).getXDObject(objId);
		xdClass = obj.getBottomXDClass();
		xdItemSet = getXDItemSet(xdClass, formName, patternName);
	    }
	    xdItemSet.setXDObject(0, obj);
	    xdItemSet.fetchValues(0);
	    isModify = true;
	}
	EditModel model = new EditModel(conn, xdItemSet, cancelPage, cancelUrl,
		curStateId, ExcaliburUtil
			.getParameter(request, _handler, "page"));
	model.setXDClass(xdClass);
	model.setModify(isModify);
	model.setShowSystemFields(configData.isshowSystemFields());
	// When a form name was asked for but the form obtained carries a different label, an alert
	// says the preferred form was loaded instead. The label actually used is then recorded as the
	// current form name.
	if (formName != null
		&& !formName.equals(xdItemSet.getXDForm().getLabel()))
	{
	    String message = LocalizationHelper.getLocalizedAlertMessage(
		    request, "Excalibur.EditComponent.FORM_NOT_FOUND_LOADING_PREFFERED");
	    model.setAlert(message);
	}
	formName = xdItemSet.getXDForm().getLabel();
	model.setCurrentXDFormName(formName);
	// The list of forms for switching in the page is built only when config is not shown as a
	// separate page.
	if (!configData.isShowConfigsAsPage())
	{
	    Vector currentViewTypes = getUniqueXDFormDescriptors(xdClass);
	    if (currentViewTypes != null)
		model.setUniqueXDFormDescriptors(currentViewTypes);
	}

	// The model is stored under curStateId first. The related child models created below get their
	// own sibling states derived from that id.
	_handler.setModel(curStateId, request, model);
	if (objId == null) // Apply default values only for a new object
	    applyDefaultValues(model, 0);

	XDForm xdForm = xdItemSet.getXDForm();
	// A compound form gets one child EditModel per related form, built recursively by
	// addRelatedForms with this model as both root and ancestor.
	if (xdForm.isCompound())
	    addRelatedForms(xdForm, curStateId, model, model, request);

	return model;
    }

    /**
     * Builds a model for previewing a form that was placed in the session as "PreviewForm", so the
     * form, not a request parameter, decides the class. It always works on a new object: no OBJ_ID
     * is read, modify mode stays false and default values are applied. The existing item set is
     * not emptied first, so the inserted row goes to index 0 in front of any rows already there.
     */
    public ExcaliburComponentModel doInitModelForFormsPreview(
	    String curStateId, PageRequest request) throws Exception
    {
	String formName = null;
	String patternName = null;
	XDConnection conn = UIHelper.getSavedXDConnection(request);
	XDForm xdForm = (XDForm) request.getSessionAttribute("PreviewForm");
	XDClass xdClass = xdForm.getOwningXDClass();

	XDItemSet xdItemSet = xdForm.getXDItemSet();

	// The cancel target is found the same way as in doInitModel: the newest history entry, or the
	// next older one when the newest is this page, with "EVENT=noop" rewritten to "EVENT=refresh".
	String cancelPage = null;
	String cancelUrl = null;
	HttpHistoryManager manager = HttpHistoryManager
		.getHttpHistoryManager(request.getServletRequest().getSession());
	HttpHistory history = manager.getMostRecent();
	if (history != null)
	{
	    cancelPage = history.getPageId();
	    cancelUrl = history.getURL();
	    if (cancelPage.equals(ExcaliburUtil.getParameter(request, _handler,
		    "page")))
	    {
		Enumeration enm = manager.histories();
		enm.nextElement(); // don't care about the current history

		if (enm.hasMoreElements())
		    history = (HttpHistory) enm.nextElement();
		cancelPage = history.getPageId();
		cancelUrl = history.getURL();
	    }
	    int index = cancelUrl.indexOf("EVENT=noop");
	    if (index > 0)
	    {
		StringBuffer buf = new StringBuffer();
		buf.append(cancelUrl.substring(0,
			cancelUrl.indexOf("EVENT=noop")));
		buf.append("EVENT=refresh");
		buf.append(cancelUrl.substring(cancelUrl.indexOf("EVENT=noop")
			+ "EVENT=noop".length()));
		cancelUrl = buf.toString();
	    }

	}

	boolean isModify = false;
	EditModel model = new EditModel(conn, xdItemSet, cancelPage, cancelUrl,
		curStateId, ExcaliburUtil
			.getParameter(request, _handler, "page"));
	model.setXDClass(xdClass);
	model.setModify(isModify);

	formName = xdItemSet.getXDForm().getLabel();
	model.setCurrentXDFormName(formName);

	_handler.setModel(curStateId, request, model);
	xdItemSet.insertRowAtBeginning();
	applyDefaultValues(model, 0);

	if (xdForm.isCompound())
	    addRelatedForms(xdForm, curStateId, model, model, request);

	return model;
    }

    /**
     * Creates a ConfigModel whose apply and cancel URLs lead back to the invoking page with the
     * "applyconfig" and "cancelconfig" events. When row 0 holds a stored object, both URLs get
     * "&OBJ_ID=" plus its id so doApplyConfig can load the object into the new form. The
     * ConfigModel is kept on the EditModel and also stored as a state attribute under the
     * ConfigComponent's name, where that component can find it by state.
     */
    public String doConfig(XDConnection conn, String curStateId,
	    PageRequest request) throws XDException, Exception
    {
	String nextPage = "ConfigPage";
	String page = ExcaliburUtil.getParameter(request, _handler, "page");
	String returnHandler = _handler.getComponentName();
	String url = UIHelper.createPageURL(request, "ConfigPage", "load",
		"STATE=" + curStateId + "&invokerPage=" + page);
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	XDForm xdForm = xdItemSet.getXDForm();
	String selectedObjId = xdItemSet.getXDObject(0).getObjectID();

	String configApply = UIHelper.createPageURL(request, page,
		"applyconfig", "STATE=" + curStateId);
	String configCancel = UIHelper.createPageURL(request, page,
		"cancelconfig", "STATE=" + curStateId);
	if (selectedObjId != null)
	{
	    configApply += "&OBJ_ID=" + selectedObjId;
	    configCancel += "&OBJ_ID=" + selectedObjId;
	}
	ConfigModel configModel = new ConfigModel(conn, curStateId, nextPage,
		xdForm, returnHandler, configApply, configCancel);
	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();

	// Hide the compound form option unless compound configs are enabled.
	boolean showCompoundConfigs = configData.isShowCompoundConfigs();
	if (!showCompoundConfigs)
	{
	    configModel.setShowCompoundForms(false);
	}
	model.setConfigModel(configModel);
	String configHandlerName = new ConfigComponent().getComponentName();
	ExcaliburUtil.setStateAttribute(curStateId, request, configHandlerName,
		configModel);
	return url;
    }

    /**
     * Depends on doConfig having set a ConfigModel on this model. All related child models are
     * dropped, and the form chosen on the config page is reset to one empty row, loaded from
     * OBJ_ID when present, and given the chosen pattern. Its item set then replaces the model's,
     * and related forms are built again when the new form is compound.
     */
    public EditModel doApplyConfig(String curStateId, PageRequest request)
	    throws XDException, Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	doRemoveAllRelated(curStateId, request);
	ConfigModel configModel = model.getConfigModel();
	String patternName = configModel.getSelectedPattern();
	XDItemSet xdItemSet = configModel.getSelectedForm().getXDItemSet();
	xdItemSet.removeAllRows();
	xdItemSet.insertRowAtBeginning();
	String objId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
	if (objId != null)
	{
	    XDConnection conn = model.getXDConnection();
	    XDObject obj = ((XDBaseConnection) conn).getXDObject(objId);
	    xdItemSet.setXDObject(0, obj);
	    xdItemSet.fetchValues(0);
	}
	applyPattern(patternName, xdItemSet, false);
	model.setXDItemSet(xdItemSet);
	XDForm xdForm = xdItemSet.getXDForm();
	if (xdForm.isCompound())
	    addRelatedForms(xdForm, curStateId, model, model, request);

	return model;
    }

    /**
     * Switches only when VIEW_NAME names an edit form of the model's class; otherwise the item set
     * and related children are left alone. The current form name is set to VIEW_NAME either way,
     * null included when the parameter is absent.
     */
    public EditModel doChangeForm(String curStateId, PageRequest request)
	    throws XDException, Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	String currentSelectedViewName = ExcaliburUtil.getParameter(request,
		_handler, "VIEW_NAME");
	if (currentSelectedViewName != null
		&& model.getXDClass().getEditXDFormByName(
			currentSelectedViewName) != null)
	{
	    doRemoveAllRelated(curStateId, request);
	    XDItemSet xdItemSet = model.getXDClass().getEditXDFormByName(
		    currentSelectedViewName).getXDItemSet();
	    xdItemSet.removeAllRows();
	    xdItemSet.insertRowAtBeginning();
	    String objId = ExcaliburUtil.getParameter(request, _handler,
		    "OBJ_ID");
	    if (objId != null)
	    {
		XDConnection conn = model.getXDConnection();
		XDObject obj = ((XDBaseConnection) conn).getXDObject(objId);
		xdItemSet.setXDObject(0, obj);
		xdItemSet.fetchValues(0);
	    }
	    model.setXDItemSet(xdItemSet);
	    XDForm xdForm = xdItemSet.getXDForm();
	    if (xdForm.isCompound())
		addRelatedForms(xdForm, curStateId, model, model, request);
	}
	model.setCurrentXDFormName(currentSelectedViewName);
	return model;
    }

    /**
     * Moves the object in row 0 to the class whose label is in CLS_LABEL. The MOVE runs on the
     * source row with that class as target and with values copied by DB name. The destination
     * detail form is then loaded with the same object and becomes the model's item set, whatever
     * the result. A success alert is shown on success. A cancelled status or
     * EditCancelledException shows the cancelled alert, and any other failure sets a localized
     * error, the exception and the error flag.
     */
    public EditModel doApplyMove(String curStateId, PageRequest request)
	    throws XDException, Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	doRemoveAllRelated(curStateId, request);
	model.setMove(true);
	String destinationClassLabel = ExcaliburUtil.getParameter(request,
		_handler, "CLS_LABEL");
	XDItemSet sourceItemSet = model.getXDItemSet();
	XDForm sourceXDForm = sourceItemSet.getXDForm();
	// The object is captured before the edit so the destination item set can be loaded with it
	// after the move.
	XDObject sourceObject = sourceItemSet.getXDObject(0);

	XDConnection conn = model.getXDConnection();
	XDClass destinationClass = ((XDBaseConnection) conn)
		.getXDClassByName(destinationClassLabel);
	XDForm destForm = destinationClass.getDetailEditXDForm();
	XDItemSet destItemSet = destForm.getXDItemSet();
	destItemSet.insertRowAtBeginning();

	model.setXDClass(destinationClass);

	// The flag is set on the source form before executeEdit so the MOVE edit runs with values
	// copied by DB name.
	sourceXDForm.setCopyValuesByDBNameForMove(true);
	destItemSet.getXDItem(0);

	sourceItemSet.setTargetXDClass(0, destinationClass);
	sourceItemSet.setEditOperation(0, XDEditOperationENC.MOVE);
	boolean moved = sourceItemSet.executeEdit(0);

	// Row 0 of the destination is set to the captured object and its values are fetched, then it
	// becomes the model's item set.
	destItemSet.setXDObject(0, sourceObject);
	destItemSet.fetchValues(0);
	model.setXDItemSet(destItemSet);
	XDForm xdForm = destItemSet.getXDForm();
	if (xdForm.isCompound())
	    addRelatedForms(xdForm, curStateId, model, model, request);

	// Checks for any failures during Move.
	if (moved)
	{
	    String message = LocalizationHelper.getLocalizedAlertMessage(
		    request, "Excalibur.EditComponent.SUCCESS_INFO");
	    model.setAlert(message);
	}
	else
	{
	    XDEditStatusENC status = sourceItemSet.getEditStatus(0);
	    String cancelMsg = LocalizationHelper.getLocalizedAlertMessage(
		    request, "Excalibur.EditComponent.EDIT_CANCELLED");
	    if (status == XDEditStatusENC.CANCELLED)
	    {
		model.setAlert(cancelMsg);

	    }
	    else
	    {
		XDException ex = sourceItemSet.getEditXDException(0);

		if (ex instanceof XDEditException.EditCancelledException)
		{
		    model.setAlert(cancelMsg);

		}
		else
		{
		    String errMsg = ex.getLocalizedMessage(((XDBaseConnection) conn)
			    .getXDLocaleInfo().getLocale());
		    model.setAlert(errMsg);
		    model.setException(ex);
		    model.setHasError(true);
		}
	    }

	}

	return model;
    }

    /**
     * Builds a new, unsaved item in the detail edit form of the class labelled CLS_LABEL and
     * copies values from row 0 whose property DB names match. Subordinate properties are included
     * when config says so. No edit is executed; the model switches to the destination class and is
     * marked modified, so the copy is saved only by a later edit.
     */
    public EditModel doApplyCopy(String curStateId, PageRequest request)
	    throws XDException, Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	doRemoveAllRelated(curStateId, request);
	String destinationClassLabel = ExcaliburUtil.getParameter(request,
		_handler, "CLS_LABEL");
	XDItemSet sourceItemSet = model.getXDItemSet();
	XDItem sourceItem = sourceItemSet.getXDItem(0);
	XDForm sourceXDForm = sourceItemSet.getXDForm();

	sourceItemSet.getXDObject(0);
	XDConnection conn = model.getXDConnection();
	XDClass destinationClass = ((XDBaseConnection) conn)
		.getXDClassByName(destinationClassLabel);

	XDForm destForm = destinationClass.getDetailEditXDForm();
	XDItemSet destItemSet = destForm.getXDItemSet();
	destItemSet.insertRowAtBeginning();
	XDItem destItem = destItemSet.getXDItem(0);

	XDFormProperty[] sourceFormProps = null;
	XDFormProperty[] destinationFormProps = null;

	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();
	if (configData.isShowSubordinates())
	{
	    sourceFormProps = sourceXDForm.getXDFormProperties(true);
	    destinationFormProps = destForm.getXDFormProperties(true);
	}
	else
	{
	    sourceFormProps = sourceXDForm.getXDFormProperties();
	    destinationFormProps = destForm.getXDFormProperties();
	}

	// For each source property, destination properties are scanned for the same DB name. Two plain
	// properties: the value is copied and the scan stops. A pointer and a plain property: skipped,
	// and the scan goes on. Two pointers: primary key values are copied only when both point at
	// classes with the same label. For example, a plain "NAME" is copied directly, while an
	// "OWNER" pointer copies each pointed key value whose DB name matches on both sides.
	for (int i = 0; i < sourceFormProps.length; i++)
	{
	    String sourcePropDBName = sourceFormProps[i].getDBName();
	    XDValue sourceVal = sourceItem
		    .getXDValue(sourceFormProps[i]);

	    for (int j = 0; j < destinationFormProps.length; j++)
	    {
		String destPropDBName = destinationFormProps[j].getDBName();
		if (sourcePropDBName.equals(destPropDBName))
		{
		    if (destinationFormProps[j].isPointer()
			    && sourceFormProps[i].isPointer())
		    {
			if (destinationFormProps[j].getPointedAtXDClass()
				.getLabel().equals(
					sourceFormProps[i].getPointedAtXDClass()
						.getLabel()))
			{
			    // Only the key values behind the pointer are copied, pairing source and
			    // destination keys by DB name; a key with no partner on the other side is skipped.
			    XDProperty[] destPointedPks = destinationFormProps[j].getPointedPrimaryKeys();
			    XDProperty[] sourcePointedPks = sourceFormProps[i].getPointedPrimaryKeys();

			    // POINTER COPYING
			    for (int ii = 0; ii < sourcePointedPks.length; ii++)
			    {
				String sourcePointedPKPropDBName = sourcePointedPks[ii].getDBName();
				for (int jj = 0; jj < destPointedPks.length; jj++)
				{
				    String destPointedPKPropDBName = destPointedPks[jj].getDBName();
				    if (sourcePointedPKPropDBName.equals(destPointedPKPropDBName))
				    {
					//Assumes that the primary key properties DBNames are correct
					XDValue sourcePointedVal = sourceItem
						.getXDValue((XDFormProperty) sourcePointedPks[ii]);
					destItem.setXDValue(
						(XDFormProperty) destPointedPks[jj],
						sourcePointedVal);

				    }
				}
			    }
			    // Stops at the first destination pointer with the same DB name and pointed class
			    // label; when the labels differ, the scan goes on to the next destination
			    // property.
			    break;
			}
		    }
		    else if (destinationFormProps[j].isPointer()
			    || sourceFormProps[i].isPointer())
		    {
			continue; // pointer and non-pointer properties are not copied
		    }
		    else
		    {
			destItem.setXDValue(destinationFormProps[j],
				sourceVal);
			break;

		    }
		}
	    }
	}

	model.setXDClass(destinationClass);
	model.setXDItemSet(destItemSet);
	XDForm xdForm = destItemSet.getXDForm();
	if (xdForm.isCompound())
	{
	    addRelatedForms(xdForm, curStateId, model, model, request);

	}
	model.setModified(true);
	return model;
    }

    /**
     * Inserts a fresh row at index 0, which pushes the current item to index 1, and calls
     * copyValues on the current item with the new row. Then index 1, the old item, is removed,
     * leaving only the new row.
     */
    public EditModel doDuplicateItem(String curStateId, PageRequest request)
	    throws XDException, Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet itemSet = model.getXDItemSet();
	XDItem item = itemSet.getXDItem(0);
	itemSet.insertRowAtBeginning();
	XDItem duplicateItem = itemSet.getXDItem(0);
	item.copyValues(duplicateItem);
	itemSet.removeRow(1);
	model.setXDItemSet(itemSet);
	return model;
    }

    /**
     * Merges posted fields and records the pointer alias from POINTER_ALIAS on the model, because
     * doApplyItemSelection later reads it to know which pointer to fill. The selector page comes
     * from config and receives the class DB name as CLS_NAME, together with STATE and invokerPage
     * so it can return.
     */
    public String doLoadItemSelector(String curStateId, PageRequest request)
	    throws Exception
    {
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	mergeFormInputIntoItemSet(model, request);
	String pointerAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
	model.setSelectedPointerAlias(pointerAlias);
	XDClass xdClass = ExcaliburUtil.getXDClass(model.getXDConnection(),
		request, _handler);
	String page = ExcaliburUtil.getParameter(request, _handler, "page");
	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();
	// The item selector page comes from the config
	String targetPage = configData.getItemSelectorDestination();
	String queryString = "CLS_NAME=" + xdClass.getDBName() + "&STATE="
		+ curStateId + "&invokerPage=" + page;
	String event = "init";
	String url = UIHelper.createPageURL(request, targetPage, event,
		queryString);

	return url;
    }

    /**
     * Builds the URL of the navigator page used to load related classes.
     */
    public String doLoadNavigator(String curStateId, PageRequest request)
	    throws Exception
    {
	// Posted fields are merged first. The navigator is opened on the DB name of the form's base
	// class, with ALLOW_INTER_CLASS=false, and with INVOKER and invokerPage naming this component
	// and page. The result is applied by doApplyNavigator.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	mergeFormInputIntoItemSet(model, request);

	XDItemSet xdItemSet = model.getXDItemSet();
	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();
	String clsName = xdItemSet.getXDForm()
		.getBaseXDClass().getDBName();
	String targetPage = configData.getNavigatorDestination();
	String url = UIHelper.createPageURL(request, targetPage, "load",
		"ALLOW_INTER_CLASS=false&CLS_NAME=" + clsName + "&STATE=" + curStateId
			+ "&INVOKER=" + _handler.getComponentName()
			+ "&invokerPage=" + ExcaliburUtil.getParameter(request, _handler, "page"));
	return url;
    }

    /**
     * Records the pointer alias from SELECTED_PROP on the model, because doApplyCategoryBrowser
     * reads it back. The browser starts at the pointed-at class, whose name is URL-encoded into
     * START_CLASS, and OPERATION_TYPE=edit is passed along.
     */
    public String doLoadCategoryBrowser(String curStateId, PageRequest request)
	    throws Exception
    {

	EditModel model = (EditModel) getSavedModel(curStateId, request);
	mergeFormInputIntoItemSet(model, request);
	String ptrAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
	model.setSelectedPointerAlias(ptrAlias);

	XDFormProperty pointerProp = (XDFormProperty) getXDPropertyGivenAlias(model, ptrAlias);
	XDClass xdClass = pointerProp.getPointedAtXDClass();

	String page = ExcaliburUtil.getParameter(request, _handler, "page");

	String targetPage = "EditCategoryBrowserPage";
	String queryString = "START_CLASS=" + UIHelper.encodeURL(((XDName) xdClass).getName())
		+ "&STATE=" + curStateId + "&invokerPage=" + page
		+ "&OPERATION_TYPE=edit";
	String event = "init";
	String url = UIHelper.createPageURL(request, targetPage, event,
		queryString);

	return url;
    }

    public EditModel doModify(String curStateId, PageRequest request)
	    throws Exception
    {

	// The edit itself is done by doEdit, which loads the saved model for the state again.
	EditModel model = (EditModel) getSavedModel(curStateId, request);

	return doEdit(curStateId, request, XDEditOperationENC.MODIFY);

    }

    public EditModel doInsert(String curStateId, PageRequest request)
	    throws Exception
    {

	// Delegates to doEdit with INSERT. When it succeeds, doEdit puts the model into modify mode so
	// that later saves update the new object.
	EditModel model = (EditModel) getSavedModel(curStateId, request);

	return doEdit(curStateId, request, XDEditOperationENC.INSERT);

    }

    public EditModel doDelete(String curStateId, PageRequest request)
	    throws Exception
    {
	// After a successful delete, doClear leaves one empty row and turns modify mode off, so the
	// page shows a blank form for a new object. When the delete fails, the row keeps the user's
	// data and the error alert.
	EditModel model = doEdit(curStateId, request, XDEditOperationENC.DELETE);
	if (!model.getHasError())
	    doClear(curStateId, request);
	return model;
    }

    /**
     * This is a response to user selecting a new pattern.
     */
    public EditModel doPatternChange(String curStateId, PageRequest request)
	    throws Exception

    {
	// Replaces row 0 with a fresh empty row before the pattern is applied, so values already in
	// the row, a loaded object included, are dropped. The pattern name is then recorded as
	// current.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	String patternName = ExcaliburUtil.getParameter(request, _handler,
		"PATTERN_NAME");

	XDItemSet xdItemSet = model.getXDItemSet();
	xdItemSet.removeRow(0);
	xdItemSet.insertRowAtBeginning();
	applyPattern(patternName, xdItemSet, false);
	model.setCurrentPattern(patternName);
	return model;

    }

    /**
     * Get model relative to the current 'state'.
     */
    public BaseEditModel getModel(String stateId, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "Start EditEventHandler->getModel()",
		    Thread.NORM_PRIORITY);
	long starttime = System.currentTimeMillis();
	String handlerName = _handler.getComponentName();
	if (Output.Debug)
	    Output.writeWithSessionId(request, "Getting Model :: "
		    + handlerName + " for State:: " + stateId,
		    Thread.MIN_PRIORITY);
	// Models are looked up first under the start state of this state's chain. If one is found
	// there, the model bound to stateId is sought through it, so a related child can be found from
	// the root. Failing that, the attribute stored directly under stateId is used, and that is
	// also where the lookup goes when nothing is stored under the start state.
	String rootStateId = ExcaliburUtil.getStartStateId(stateId, request);
	if (Output.Debug)
	    Output.writeWithSessionId(request, "Getting Model :: "
		    + handlerName + " for State:: " + rootStateId,
		    Thread.MIN_PRIORITY);

	EditModel model = (EditModel) ExcaliburUtil.getStateAttribute(
		rootStateId, request, handlerName);
	if (model == null)
	{
	    model = (EditModel) ExcaliburUtil.getStateAttribute(stateId,
		    request, handlerName);
	}
	else if (stateId != null)
	{
	    EditModel tmpEditModel = model.getEditModelGivenState(stateId);
	    if (tmpEditModel != null)
		model = tmpEditModel;
	    else
		model = (EditModel) ExcaliburUtil.getStateAttribute(stateId,
			request, handlerName);
	}

	long diff = System.currentTimeMillis() - starttime;
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->getModel(): Total Time: " + diff
			    + " milliseconds", Thread.NORM_PRIORITY);

	return model;
    }

    public EditModel doApplyItemSelection(String curStateId, PageRequest request)
	    throws Exception
    {
	// curStateId is already the parent state, set in handleEvent. The pointer named by the alias
	// that doLoadItemSelector recorded is filled in row "0" with the object from OBJ_ID. The model
	// is bound to this state, and the item-selector flag checked by mergeColumnValue is set.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	String selectedObjId = ExcaliburUtil.getParameter(request, _handler, "OBJ_ID");
	String pointerAlias = model.getSelectedPointerAlias();
	populatePointer(request, xdItemSet, "0", pointerAlias, selectedObjId);
	model.setState(curStateId);
	model.setIsComingFromItemSelector(true);
	return model;

    }

    EditModel doToggleSystemFields(String curStateId, PageRequest request)
	    throws Exception
    {
	// Only flips the flag; posted field values are not merged here.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	model.toggleShowSystemFields();
	return model;
    }

    public EditModel doClearPointer(String curStateId, PageRequest request)
	    throws Exception
    {

	// Posted fields are merged first so other edits on the page are kept, then only the pointer
	// named by POINTER_ALIAS is cleared in row 0.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	xdItemSet.getXDForm();
	mergeFormInputIntoItemSet(model, request);
	String ptrAlias = ExcaliburUtil.getParameter(request, _handler, "POINTER_ALIAS");
	clearPointer(xdItemSet, ptrAlias, 0);
	return model;
    }

    public EditModel doEdit(String curStateId, PageRequest request,
	    XDEditOperationENC oper) throws Exception
    {
	// Runs one edit on row 0 of the current model only. On success the alert depends on the
	// operation, INSERT also turns modify mode on, and the modified flag is cleared. On failure
	// externally derived values are reverted and the alert reports a cancel or a localized error.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	XDConnection con = model.getXDConnection();
	XDForm form = xdItemSet.getXDForm();
	// Data return mode and auto-sequence override are set on the form before the merge and the
	// edit, and stay set on that form afterwards.
	form.setDataReturnMode(true);
	form.setOverrideAutoSequenceProperties(true);
	// The merge throws when any field fails to convert. In that case no edit is attempted, and
	// handleEvent turns the exception into an alert.
	mergeFormInputIntoItemSet(model, request);
	// Externally derived values are cleared only for INSERT. They are reverted below if the edit
	// fails.
	if (oper == XDEditOperationENC.INSERT)
	    clearExternallyDerivedProperties(xdItemSet);

	xdItemSet.setEditOperation(0, oper);
	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();
	boolean isEnableOCAValidation = configData.isEnableOCAValidation();
	// OCA validation is only switched on here, when config enables it; nothing in this class
	// switches it off again.
	if (isEnableOCAValidation)
	    form.enableOCA(true);
	if (xdItemSet.executeEdit(0))
	{
	    String message = "";
	    if (oper == XDEditOperationENC.INSERT)
	    {
		message = LocalizationHelper.getLocalizedAlertMessage(request,
			"Excalibur.EditComponent.SUCCESS_INFO_INSERT");
		model.setModify(true);
	    }
	    else if (oper == XDEditOperationENC.DELETE)
	    {
		message = LocalizationHelper.getLocalizedAlertMessage(request,
			"Excalibur.EditComponent.SUCCESS_INFO_DELETE");
	    }
	    else if (oper == XDEditOperationENC.MODIFY)
	    {
		message = LocalizationHelper.getLocalizedAlertMessage(request,
			"Excalibur.EditComponent.SUCCESS_INFO_MODIFY");
	    }
	    else
	    {
		message = LocalizationHelper.getLocalizedAlertMessage(request,
			"Excalibur.EditComponent.SUCCESS_INFO");
	    }
	    model.setAlert(message);
	    if (oper == XDEditOperationENC.INSERT)
		model.setModify(true);
	    model.setModified(false);
	}
	else
	{
	    // Revert the externally derived property values when the edit fails.
	    revertExternallyDerivedProperties(xdItemSet);

	    // A CANCELLED status, or an EditCancelledException, shows the cancelled message without
	    // setting the error flag. Only other failures mark the model as failed, which also stops
	    // handleEvent from replacing the alert.
	    XDEditStatusENC status = xdItemSet.getEditStatus(0);
	    String cancelMsg = LocalizationHelper.getLocalizedAlertMessage(
		    request, "Excalibur.EditComponent.EDIT_CANCELLED");
	    if (status == XDEditStatusENC.CANCELLED)
	    {
		model.setAlert(cancelMsg);

	    }
	    else
	    {
		XDException ex = xdItemSet.getEditXDException(0);
		if (ex instanceof XDEditException.EditCancelledException)
		{
		    model.setAlert(cancelMsg);

		}
		else
		{
		    String errMsg = ex.getLocalizedMessage(((XDBaseConnection) con)
			    .getXDLocaleInfo().getLocale());
		    model.setAlert(errMsg);
		    model.setException(ex);
		    model.setHasError(true);
		}
	    }

	}

	return model;

    }

    public EditModel doClear(String curStateId, PageRequest request)
	    throws Exception
    {
	// Removes every row and adds one empty row, then turns modify mode off, so the next save
	// inserts a new object.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	xdItemSet.removeAllRows();
	xdItemSet.insertRowAtBeginning();
	model.setModify(false);
	return model;

    }

    public EditModel doClearValues(String curStateId, PageRequest request)
	    throws Exception
    {
	// Inserts a row at the end and, once the old row is removed, that new row is at index 0; for
	// example, with one row the new one is inserted at index 1 and moves to 0. Before removal, the
	// existing item is passed to the new item's setXDObject. Modify mode is set to true.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet xdItemSet = model.getXDItemSet();
	XDItem existingItem = xdItemSet.getXDItem(0);
	int row = xdItemSet.insertRowAtEnd();
	XDItem newItem = xdItemSet.getXDItem(row);
	newItem.setXDObject(existingItem);
	xdItemSet.removeRow(0);
	model.setModify(true);
	return model;

    }

    public EditModel doApplyValidValues(String curStateId, PageRequest request)
	    throws Exception
    {
	// Works from the ValidValuesModel that doLoadValidValues stored in the session, and fails when
	// there is none. For anything other than a RANGE property, the chosen value comes from
	// SELECTED_VALUE; for a RANGE the value already held by the ValidValuesModel is used.
	ValidValuesModel vvmodel = (ValidValuesModel) request.getSessionAttribute("VALID_VALUES_MODEL");
	if (vvmodel == null)
	    throw new ExcaliburException(
		    "ValidValuesModel - Model not initialized.");
	XDFormProperty prop = (XDFormProperty) vvmodel.getXDProperty();
	if (prop.getValidValueType() != XDVVTypeENC.RANGE)
	{
	    String selectedValue = ExcaliburUtil.getParameter(request, _handler, "SELECTED_VALUE");
	    vvmodel.setSelectedValue(selectedValue);
	}

	// The state recorded when the valid values page was opened is used instead of the incoming
	// one, so the value goes into the model that opened that page.
	curStateId = vvmodel.getState();
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	XDItemSet itemSet = model.getXDItemSet();
	itemSet.setStringValue(0, prop, vvmodel.getSelectedValue());
	return model;
    }

    protected String doLoadValidValues(String curStateId, PageRequest request)
	    throws Exception
    {
	// The property comes from the alias in SELECTED_PROP. The unit shown is read from "u_" plus
	// that alias and matched by label among the property's units. TEXT_FIELD and DEST_FORM_ID tell
	// the ValidValuesModel which field to fill. The ValidValuesModel is kept in the session under
	// one fixed key, and the URL is built by hand with no EVENT parameter.
	String nextPage = "EditValidValuesPage";
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	String selectedAlias = ExcaliburUtil.getParameter(request, _handler,
		"SELECTED_PROP");
	String selectedFieldName = ExcaliburUtil.getParameter(request, _handler,
		"TEXT_FIELD");
	String destFormId = ExcaliburUtil.getParameter(request, _handler,
		    "DEST_FORM_ID");
	XDProperty prop = getXDPropertyGivenAlias(model, selectedAlias);
	XDUOM currentUom = null;
	String duom = ExcaliburUtil.getParameter(request, _handler, "u_" + selectedAlias);
	// An empty unit field counts as no unit, so no matching is tried.
	if (duom != null && duom.equals(""))
	    duom = null;
	XDUOM xdUom = null;
	if (duom != null)
	{
	    // pick the property's UOM matching the displayed one
	    XDUOM[] uoms = prop.getXDUOMs();
	    for (int i = 0; i < uoms.length; i++)
	    {
		xdUom = uoms[i];
		if (xdUom.getLabel().equals(duom))
		{
		    currentUom = xdUom;
		    break;
		}
	    }

	}
	ExcaliburUtil.getParameter(request, _handler, "page");
	String returnHandler = _handler.getComponentName();
	ValidValuesModel vvmodel = new ValidValuesModel(prop,
		model.getXDConnection(), curStateId, nextPage, returnHandler,
		selectedFieldName, destFormId);
	if (currentUom != null)
	    vvmodel.setCurrentXDUom(currentUom);
	vvmodel.setComingFromEdit(true);
	request.setSessionAttribute("VALID_VALUES_MODEL", vvmodel);
	String url = UIHelper.getBaseURL(request) + "?page=" + nextPage
		+ "&STATE=" + curStateId;
	return url;

    }

    /**
     * merge all data provided in the form (via the request object) into the
     * XDItemSet
     * 
     * Notes: 1. for the edit field(s) use the prefix "e_" + alias 2. for the
     * displayuom field(s) use the prefix "u_" + alias 3. sets boolean flag if
     * value changes.
     * 
     * @param req
     *            The PageRequest object.
     * @throws Exception
     */

    protected void mergeFormInputIntoItemSet(EditModel model, PageRequest req)
	    throws XDException, Exception
    {
	// Clearing the alert first means any alert left after the merge comes from this merge alone.
	model.resetAlert();
	XDItemSet itemSet = model.getXDItemSet();
	XDForm xdform = itemSet.getXDForm();
	boolean retVal = true;
	boolean isValueModified = false;
	EditConfigData configData = (EditConfigData) ((EditComponent) _handler)
		.getConfigDataSource();
	// A column is merged only when it is shown and not derived externally. When config sets
	// useIsEditable, it must also be editable. Subordinate properties are included when config
	// enables them.
	boolean useIsEditable = configData.useIsEditable();
	XDFormProperty columns[] = null;
	if (configData.isShowSubordinates())
	    columns = xdform.getXDFormProperties(true);
	else
	    columns = xdform.getXDFormProperties();
	for (int i = 0; i < columns.length; i++)
	{
	    XDFormProperty column = columns[i];
	    if (useIsEditable)
	    {
		if (!column.isHidden() && !column.isHiddenFromDisplay()
			&& !column.isDerivedExternally() && column.isEditable())
		{
		    // retVal keeps the first failure and ignores later results, while the loop still
		    // merges every remaining column, so good fields are written even when another field
		    // fails.
		    boolean flag = mergeColumnValue(model, column, req);
		    if (retVal)
			retVal = flag;
		    // The modified flag is an OR over the merged columns, checked on row 0 after each
		    // merge.
		    flag = itemSet.isValueModified(0, column);
		    if (!isValueModified)
		    {
			isValueModified = flag;
		    }

		}
	    }
	    else
	    {
		if (!column.isHidden() && !column.isHiddenFromDisplay()
			&& !column.isDerivedExternally())
		{
		    boolean flag = mergeColumnValue(model, column, req);
		    if (retVal)
			retVal = flag;
		    flag = itemSet.isValueModified(0, column);
		    if (!isValueModified)
		    {
			isValueModified = flag;
		    }

		}
	    }
	}

	// One failure anywhere throws, after all columns were merged, with the alert set by the
	// failing column as the message.
	if (retVal == false)
	    throw new ExcaliburException(model.getAlert());
	// The model is only ever marked modified here, never unmarked; clearing the flag is left to a
	// successful edit or commit.
	if (isValueModified)
	{
	    model.setModified(true);
	}

    }

    /**
     * Method mergeColumnValue.
     * 
     * @param model
     * @param column
     * @param req
     * @return boolean
     */
    protected boolean mergeColumnValue(EditModel model,
	    XDFormProperty column, PageRequest req) throws XDException,
	    Exception
    {
	XDItemSet itemSet = model.getXDItemSet();
	// Posted field names are "e_" and "u_" followed by the column's unique identification string;
	// for a column with id "p3" they are "e_p3" and "u_p3". An empty field is treated the same as
	// a missing one.
	String alias = column.getUniqueIdentificationString();
	column.getDisplayType();
	String editField = "e_" + alias;
	String uomField = "u_" + alias;
	boolean retVal = true;
	String value = ExcaliburUtil.getParameter(req, _handler, editField);
	if (value != null && value.equals(""))
	    value = null;

	XDUOM xdUom = null;
	String duom = ExcaliburUtil.getParameter(req, _handler, uomField);
	if (duom != null && duom.equals(""))
	    duom = null;
	if (Output.Debug)
	    Output.write(column.getLabel() + " = " + value + " @" + duom, Thread.MIN_PRIORITY);
	// The display unit is matched by label against the column's units. With no match the display
	// unit is left as it was, and xdUom stays null.
	if (duom != null)
	{
	    XDUOM[] uoms = column.getXDUOMs();
	    for (int i = 0; i < uoms.length; i++)
	    {
		if (uoms[i].getLabel().equals(duom))
		{
		    xdUom = uoms[i];
		    model.setDisplayUOM(column, xdUom);
		    break;
		}

	    }
	}
	// A real pointer value, anything other than "-1" or "0", is set directly. "0" with no key
	// fields posted clears the pointer. In every other case, missing, "-1", or "0" with key fields
	// posted, the pointer's string value is set to null and marked unmodified, leaving the pointed
	// key fields merged below to decide it. For example, "e_owner" set to "0" with every key field
	// blank clears the pointer.
	if (column.isPointer())
	{
	    if (value != null && !value.equals("-1") && !value.equals("0"))
	    {
		retVal = setXDItemSetValue(model, 0, column, value, null);
	    }
	    else if ((value != null) && (value.equals("0") || value.equals(""))
		    && !hasPrimaryKeyValues(column, req))
	    {
		retVal = setXDItemSetValue(model, 0, column, null, null);
	    }
	    else
	    {
		itemSet.setStringValue(0, column, null);
		itemSet.markValueAsModified(0, column, false);
	    }

	    // Every pointed primary key except pseudo keys is merged as a column in its own right,
	    // recursing when a key is itself a pointer, and a failure in any key fails the pointer.
	    XDProperty pkeys[] = column.getPointedPrimaryKeys();
	    if (pkeys != null && pkeys.length > 0)
	    {
		for (int j = 0; j < pkeys.length; j++)
		{
		    boolean flag = true;
		    XDFormProperty pkey = (XDFormProperty) pkeys[j];
		    if (pkey.isPointedPseudoPrimaryKey()) // Merge column value
			// will fail/return errors
			// for pseudo primary keys.
			continue;
		    flag = mergeColumnValue(model, pkey, req);
		    if (retVal)
			retVal = flag;
		}
	    }
	}
	else
	{
	    if (value != null)
	    {
		// On the "loaditemselector" event, a posted value that differs from the row's current
		// value sets the item-selector flag, unless the flag is already set.
		String event = ExcaliburUtil.getParameter(req, _handler, "EVENT");

		if (!model.isComingFromItemSelector() && event.equals("loaditemselector"))
		{
		    String currentValue = null;
		    currentValue = itemSet.getStringValue(0, column);

		    if (currentValue != null && !currentValue.equals(value))
			model.setIsComingFromItemSelector(true);
		}
		retVal = setXDItemSetValue(model, 0, column, value, xdUom);
	    }
	    // A blank field clears a value the row holds; when the field is blank and the row is
	    // empty, no call is made.
	    if (value == null
		    && itemSet.getStringValue(0, column) != null)
	    {
		retVal = setXDItemSetValue(model, 0, column, null, null);
	    }
	}

	return retVal;
    }

    protected boolean hasPrimaryKeyValues(XDFormProperty column,
	    PageRequest req) throws Exception
    {
	// Returns true as soon as any pointed primary key has a non-blank "e_" field, searching inside
	// keys that are pointers; for example a blank key A that is a pointer but whose own key B is
	// posted as "7" gives true. No keys, or all blank, gives false.
	XDProperty pkeys[] = column.getPointedPrimaryKeys();
	if (pkeys != null && pkeys.length > 0)
	{
	    for (int j = 0; j < pkeys.length; j++)
	    {

		XDFormProperty pkey = (XDFormProperty) pkeys[j];

		String alias = pkey.getUniqueIdentificationString();
		String editField = "e_" + alias;
		boolean retVal = true;
		String value = ExcaliburUtil.getParameter(req, _handler, editField);
		if (value != null && value.equals(""))
		    value = null;
		if (value != null)
		    return true;
		else
		{
		    if (pkey.isPointer())
		    {
			boolean retVal2 = hasPrimaryKeyValues(pkey, req);
			if (retVal2)
			    return true;
		    }
		}

	    }
	}
	else
	{
	    return false;
	}
	return false;
    }

    protected boolean setXDItemSetValue(EditModel model,
	    int index,
	    XDFormProperty prop,
	    String value,
	    XDUOM uom) throws XDException
    {
	// Delegates to the six-argument overload, with false as the last argument.
	return setXDItemSetValue(model, index, prop, value, uom, false);
    }

    protected void addRelatedForms(XDForm xdForm, String curStateId,
	    EditModel rootModel, EditModel ancestorModel, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "Start EditEventHandler->addRelatedForms()",
		    Thread.NORM_PRIORITY);
	long starttime = System.currentTimeMillis();
	// For each related form of xdForm: a new sibling state is made, its item set is reset to one
	// row, and that row is filled from the ancestor's pointer when one exists. A child EditModel
	// is then created, default values are applied for a new object, the pointer link is recorded,
	// and the child's own related forms are added with the child as ancestor.
	XDForm[] relatedForms = null;

	relatedForms = xdForm.getRelatedXDForms();
	int numrelatedForms = relatedForms.length;
	XDForm currForm = null;
	String newSiblingStateId = null;
	XDForm currentXDForm = null;
	EditModel currentEditModel = null;
	XDItemSet ancestorXDItemSet = ancestorModel.getXDItemSet();
	for (int i = 0; i < numrelatedForms; i++)
	{
	    currForm = relatedForms[i];
	    // figure out relPath for this form
	    XDRelationPath relPathToRootFromCurrent = currForm
		    .getXDRelationPath();

	    currentEditModel = null;
	    HttpState newSiblingState = ExcaliburUtil.newSiblingState(
		    curStateId, request);
	    newSiblingStateId = newSiblingState.getId();

	    XDItemSet xdItemSet = currForm.getXDItemSet();
	    xdItemSet.removeAllRows();
	    xdItemSet.insertRowAtBeginning();
	    XDProperty relatedprop = relPathToRootFromCurrent
		    .getTerminalXDRelationNode().getXDProperty();

	    // The ancestor form is searched for a property with the DB name of the property at the end
	    // of the child's relation path. When the ancestor has none, obj stays null and the child
	    // row starts empty.
	    XDFormProperty pointerprop = ancestorXDItemSet.getXDForm()
		    .getXDFormPropertyByDBName(relatedprop.getDBName());
	    XDObject obj = null;
	    if (pointerprop != null)
	    {
		obj = ancestorXDItemSet.getPointerValue(0,
			pointerprop);
	    }

	    // A pointer to an existing object loads that object into the child row and marks it for
	    // MODIFY; a null id counts as no object.
	    if (obj != null && !obj.isNullID())
	    {
		xdItemSet.setXDObject(0, obj);
		xdItemSet.fetchValues(0);
		xdItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
	    }
	    currentEditModel = new EditModel(rootModel, ancestorModel,
		    xdItemSet, newSiblingStateId);
	    // An item with no object id is a new object, and only a new object gets default values.
	    if (((XDObject) xdItemSet.getXDItem(0))
		    .getObjectID() == null)
		applyDefaultValues(currentEditModel, 0);
	    markEditedPointer(currentEditModel, ancestorModel,
		    relPathToRootFromCurrent);

	    // Recursively add more related forms
	    addRelatedForms(currForm, newSiblingStateId, rootModel,
		    currentEditModel, request);

	}
	long diff = System.currentTimeMillis() - starttime;
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->addRelatedForms(): Total Time: " + diff
			    + " milliseconds", Thread.NORM_PRIORITY);
    }

    /**
     * Method doRemoveAllRelated.
     * 
     * @param curStateId
     * @param request
     * @return EditModel
     */
    protected EditModel doRemoveAllRelated(String curStateId,
	    PageRequest request) throws Exception
    {
	// Removes every non-root model from the root's list, walking from the end backwards so that
	// each removal cannot shift entries not yet visited. For a list of size 3 it visits 2, then 1,
	// then 0. Returns the root.
	EditModel model = (EditModel) getSavedModel(curStateId, request);

	EditModel rootEditModel = model.getRootEditModel();
	for (int i = rootEditModel.getAllEditModels().size() - 1; i >= 0; i--)
	{
	    EditModel element = (EditModel) rootEditModel
		    .getAllEditModels().elementAt(i);
	    if (!element.isRootEditModel())
	    {
		rootEditModel.removeRelated(element);
	    }
	}

	return rootEditModel;

    }

    /**
     * Method doRemoveRelated.
     * 
     * @param curStateId
     * @param request
     * @return EditModel
     */
    protected EditModel doRemoveRelated(String curStateId, PageRequest request)
	    throws Exception
    {
	// Removes the model of this state from its root and returns the root, which is what the page
	// then shows.
	EditModel model = (EditModel) getSavedModel(curStateId, request);

	EditModel rootEditModel = model.getRootEditModel();
	rootEditModel.removeRelated(model);
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->doLoadRelated()",
		    Thread.NORM_PRIORITY);
	return rootEditModel;
    }

    /**
     * Method doLoadEditRelated.
     * 
     * @param prevStateId
     * @param request
     */
    protected EditModel doLoadEditRelated(String prevStateId, PageRequest request)
	    throws Exception
    {
	// Posted fields go into the model of the page being left, at prevStateId, before the switch.
	// The child bound to NEXT_STATE is looked up through that model, and an XDException is thrown
	// when there is none. Pointer keys are then copied down the whole tree from the root, so the
	// child shows current key values.
	EditModel prevModel = (EditModel) getSavedModel(prevStateId, request);
	if (Output.Debug)
	    Output.writeWithSessionId(request, "Before Merging FormInput",
		    Thread.MIN_PRIORITY);
	mergeFormInputIntoItemSet(prevModel, request);
	if (Output.Debug)
	    Output.writeWithSessionId(request, "After Merging FormInput",
		    Thread.MIN_PRIORITY);
	String nextStateId = ExcaliburUtil.getParameter(request, _handler, "NEXT_STATE");
	EditModel currentModel = prevModel.getEditModelGivenState(nextStateId);
	if (currentModel == null)
	    throw new XDException("EditModel not available for state::"
		    + nextStateId);
	syncRelatedItems(currentModel.getRootEditModel());
	return currentModel;

    }

    public EditModel doApplyNavigator(String prevStateId, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "Start EditEventHandler->doApplyNavigator()",
		    Thread.NORM_PRIORITY);
	long starttime = System.currentTimeMillis();
	NavigatorTreeModel navModel = (NavigatorTreeModel) ExcaliburUtil.getModel(
		"EditNavigatorTreeComponent", request);
	EditModel currentEditModel = (EditModel) getSavedModel(prevStateId,
		request);
	// Walks the path from the node below the navigator's root down to the current pad. Folder pads
	// are skipped. A related model is added for a pad whose class is null, or a bottom class that
	// is not a FOLDER class. Each added model becomes the ancestor of the next pad, so a path A,
	// B, C builds a chain down from the starting model.
	TreeNode nodes[] = navModel.getCurrentNavigatorTreePad().getPath();
	for (int i = 1; i < nodes.length; i++)
	{
	    NavigatorTreePad pad = (NavigatorTreePad) nodes[i];
	    if (!(pad.getType().equals(NavigatorTreePad.Type.INFOLDER) ||
		    pad.getType().equals(NavigatorTreePad.Type.OUTFOLDER) ||
		    pad.getType().equals(NavigatorTreePad.Type.SUBCLASSFOLDER)))
	    {
		XDClass padXDClass = pad.getXDClass();
		if (!((padXDClass != null) && (padXDClass.getType() == XDClassTypeENC.FOLDER))
			&& ((padXDClass == null) ||
				(padXDClass != null) && (padXDClass.isBottomClass() || padXDClass.getType() == XDClassTypeENC.FOLDER)))
		    currentEditModel =
			    addRelatedClass(prevStateId, currentEditModel.getState(), request, pad);
	    }

	}
	long diff = System.currentTimeMillis() - starttime;
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->doApplyNavigator(): Total Time: " + diff
			    + " milliseconds", Thread.NORM_PRIORITY);
	return currentEditModel;
    }

    public EditModel addRelatedClass(String initialState,
	    String prevStateId, PageRequest request, NavigatorTreePad navPad)
	    throws Exception
    {
	// The pad's relation path runs from the ancestor. When the navigation did not start from the
	// root's state, it is extended from the relation path of the form of the model at prevStateId,
	// giving a path from the root. An existing child with that path string is reused; otherwise a
	// new one is made.
	XDRelationPath relPathToAncestorFromCurrent = navPad.getXDRelationPath();
	XDRelationPath relPathToRootFromCurrent = relPathToAncestorFromCurrent;
	EditModel model = (EditModel) getSavedModel(prevStateId, request);
	String startStateId = model.getRootEditModel().getState();

	if (!initialState.equals(startStateId))
	{
	    XDItemSet ancestorXDItemSet = model.getXDItemSet();
	    XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
	    XDRelationPath relPathToRootFromAncestor = ancestorXDForm
		    .getXDRelationPath();
	    relPathToRootFromCurrent = relPathToRootFromAncestor
		    .extend(relPathToAncestorFromCurrent);
	}
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "relPathToRootFromCurrent="
			    + relPathToRootFromCurrent.toString(),
		    Thread.MIN_PRIORITY);
	XDClass currentXDClass = navPad.getXDClass();
	XDForm currentXDForm = null;
	XDForm rootXDForm = null;
	String curStateId = null;

	EditModel ancestorEditModel = (EditModel) getSavedModel(prevStateId,
		request);
	EditModel rootEditModel = ancestorEditModel.getRootEditModel();
	EditModel currentEditModel = rootEditModel
		.getEditModelGivenRelationPath(relPathToRootFromCurrent
			.toString());
	/* If relPath not found in the current list of children, */
	/* create a new related form */
	if (currentEditModel == null)
	{
	    // A new child gets a sibling state of the root state. It uses the class's preferred edit
	    // form, or the detail edit form when that preferred form is compound. The form is in data
	    // return mode, and its item set is reset to one row with default values.
	    HttpState newSiblingState = ExcaliburUtil.newSiblingState(
		    startStateId, request);
	    curStateId = newSiblingState.getId();
	    rootXDForm = rootEditModel.getXDItemSet().getXDForm();
	    XDForm tmp = currentXDClass
		    .getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
	    if (tmp.isCompound())
	    {
		tmp = currentXDClass.getDetailEditXDForm();
	    }
	    tmp.setDataReturnMode(true);
	    // A related form on the root with the same label and path is reused; only when none exists
	    // is the form inserted at position 0.
	    currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(),
		    relPathToRootFromCurrent);
	    if (currentXDForm == null)
		currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp,
			relPathToRootFromCurrent);
	    if (Output.Debug)
		Output.writeWithSessionId(request,
			"After insertRelatedXDFormAt", Thread.MIN_PRIORITY);
	    XDItemSet xdItemSet = currentXDForm.getXDItemSet();
	    xdItemSet.removeAllRows();
	    xdItemSet.insertRowAtBeginning();
	    currentEditModel = new EditModel(rootEditModel, ancestorEditModel,
		    xdItemSet, curStateId);

	    applyDefaultValues(currentEditModel, 0);

	}
	else
	{
	    curStateId = currentEditModel.getState();
	    currentXDForm = currentEditModel.getXDItemSet().getXDForm();
	    rootXDForm = currentEditModel.getRootEditModel().getXDItemSet().getXDForm();
	}

	// The pointer link is recorded on the child or the ancestor according to the path's direction,
	// and then key values are synced across the tree from the root.
	markEditedPointer(currentEditModel, ancestorEditModel,
		relPathToRootFromCurrent);
	return currentEditModel;
    }

    public EditModel doLoadRelated(String prevStateId, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "Start EditEventHandler->doLoadRelated()",
		    Thread.NORM_PRIORITY);
	long starttime = System.currentTimeMillis();
	// Builds the relation path from PTR_NAME, DIRECTION, SUB_CLS_NAME and TO_CLS_NAME, starting
	// from the ancestor form's path, or from its base class's initial path when the form has none.
	// An existing child with that path is reused; otherwise a new child is built for the subclass.
	// Unlike doLoadPointerClass, the new row is not loaded from a pointer value.
	EditModel model = (EditModel) getSavedModel(prevStateId, request);
	String startStateId = model.getRootEditModel().getState();
	XDItemSet ancestorXDItemSet = model.getXDItemSet();
	String curStateId = null;
	String ptrDBName = ExcaliburUtil.getParameter(request, _handler, "PTR_NAME");
	String direction = ExcaliburUtil.getParameter(request, _handler, "DIRECTION");
	String subClassDBName = ExcaliburUtil.getParameter(request, _handler, "SUB_CLS_NAME");
	ExcaliburUtil.getParameter(request, _handler, "FROM_CLS_NAME");
	String toClassDBName = ExcaliburUtil.getParameter(request, _handler, "TO_CLS_NAME");
	XDForm currentXDForm = null;
	XDForm rootXDForm = null;
	XDConnection conn = model.getXDConnection();
	XDClass
			subXDClass = ((XDBaseConnection) conn).getXDClassByDBName(subClassDBName),
			toXDClass = ((XDBaseConnection) conn).getXDClassByDBName(toClassDBName);
	XDClass currentXDClass = subXDClass;
	XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
	XDRelationPath relPathToRootFromAncestor = ancestorXDForm
		.getXDRelationPath();
	if (relPathToRootFromAncestor == null)
	    relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass()
		    .getInitialXDRelationPath();
	XDRelationPath relPathToRootFromCurrent = getRelationNode(relPathToRootFromAncestor, toXDClass,
		subXDClass, ptrDBName, direction);
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "relPathToRootFromCurrent="
			    + relPathToRootFromCurrent.toString(),
		    Thread.MIN_PRIORITY);

	EditModel ancestorEditModel = (EditModel) getSavedModel(prevStateId,
		request);
	EditModel rootEditModel = ancestorEditModel.getRootEditModel();
	EditModel currentEditModel = rootEditModel
		.getEditModelGivenRelationPath(relPathToRootFromCurrent
			.toString());
	/* If relPath not found in the current list of children, */
	/* create a new related form */
	if (currentEditModel == null)
	{
	    HttpState newSiblingState = ExcaliburUtil.newSiblingState(
		    startStateId, request);
	    curStateId = newSiblingState.getId();
	    rootXDForm = rootEditModel.getXDItemSet().getXDForm();
	    XDForm tmp = currentXDClass
		    .getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
	    if (tmp.isCompound())
	    {
		tmp = currentXDClass.getDetailEditXDForm();
	    }
	    tmp.setDataReturnMode(true);
	    currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(),
		    relPathToRootFromCurrent);
	    if (currentXDForm == null)
		currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp,
			relPathToRootFromCurrent);
	    if (Output.Debug)
		Output.writeWithSessionId(request,
			"After insertRelatedXDFormAt", Thread.MIN_PRIORITY);
	    XDItemSet xdItemSet = currentXDForm.getXDItemSet();
	    xdItemSet.removeAllRows();
	    xdItemSet.insertRowAtBeginning();
	    currentEditModel = new EditModel(rootEditModel, ancestorEditModel,
		    xdItemSet, curStateId);

	    applyDefaultValues(currentEditModel, 0);
	}
	else
	{
	    curStateId = currentEditModel.getState();
	    currentXDForm = currentEditModel.getXDItemSet().getXDForm();
	    rootXDForm = currentEditModel.getRootEditModel().getXDItemSet().getXDForm();
	}

	markEditedPointer(currentEditModel, ancestorEditModel,
		relPathToRootFromCurrent);

	long diff = System.currentTimeMillis() - starttime;
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->doLoadRelated(): Total Time: " + diff
			    + " milliseconds", Thread.NORM_PRIORITY);
	return currentEditModel;
    }

    public EditModel doLoadPointerClass(String prevStateId, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "Start EditEventHandler->doLoadRelated()",
		    Thread.NORM_PRIORITY);
	long starttime = System.currentTimeMillis();
	// Merges posted fields first, then follows the pointer named in SELECTED_PROP. The child's
	// path from the root is the ancestor's path extended by the path out through that pointer from
	// the ancestor's base class. A new child row is loaded with the object the ancestor row
	// already points to, if any, and marked for MODIFY; otherwise it gets default values.
	EditModel model = (EditModel) getSavedModel(prevStateId, request);
	mergeFormInputIntoItemSet(model, request);
	String startStateId = model.getRootEditModel().getState();
	XDItemSet ancestorXDItemSet = model.getXDItemSet();
	String curStateId = null;
	String ptrAlias = ExcaliburUtil.getParameter(request, _handler, "SELECTED_PROP");
	XDFormProperty pointerprop = (XDFormProperty) getXDPropertyGivenAlias(model, ptrAlias);

	XDForm currentXDForm = null;
	XDForm rootXDForm = null;
	model.getXDConnection();
	XDClass currentXDClass = pointerprop.getPointedAtXDClass();
	XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
	XDRelationPath relPathToRootFromAncestor = ancestorXDForm
		.getXDRelationPath();
	if (relPathToRootFromAncestor == null)
	    relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass()
		    .getInitialXDRelationPath();
	XDRelationPath relPathToAncestorFromCurrent = ancestorXDForm
		.getBaseXDClass().getInitialXDRelationPath();
	relPathToAncestorFromCurrent = relPathToAncestorFromCurrent
		.getXDRelationPathOut(pointerprop);
	XDRelationPath relPathToRootFromCurrent = relPathToRootFromAncestor
		.extend(relPathToAncestorFromCurrent);
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "relPathToRootFromCurrent="
			    + relPathToRootFromCurrent.toString(),
		    Thread.MIN_PRIORITY);

	EditModel ancestorEditModel = (EditModel) getSavedModel(prevStateId,
		request);
	EditModel rootEditModel = ancestorEditModel.getRootEditModel();
	EditModel currentEditModel = rootEditModel
		.getEditModelGivenRelationPath(relPathToRootFromCurrent
			.toString());
	/* If relPath not found in the current list of children, */
	/* create a new related form */
	if (currentEditModel == null)
	{
	    HttpState newSiblingState = ExcaliburUtil.newSiblingState(
		    startStateId, request);
	    curStateId = newSiblingState.getId();
	    rootXDForm = rootEditModel.getXDItemSet().getXDForm();
	    XDForm tmp = currentXDClass
		    .getPreferredXDForm(XDPreferredFormTypeENC.EDIT);

	    if (tmp.isCompound())
	    {
		tmp = currentXDClass.getDetailEditXDForm();
	    }
	    tmp.setDataReturnMode(true);
	    currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(),
		    relPathToRootFromCurrent);
	    if (currentXDForm == null)
		currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp,
			relPathToRootFromCurrent);
	    if (Output.Debug)
		Output.writeWithSessionId(request,
			"After insertRelatedXDFormAt", Thread.MIN_PRIORITY);
	    XDItemSet xdItemSet = currentXDForm.getXDItemSet();
	    xdItemSet.removeAllRows();
	    xdItemSet.insertRowAtBeginning();
	    // set the pointer value if it is already set in base
	    XDObject obj = ancestorXDItemSet.getPointerValue(0, pointerprop);
	    if (obj != null && !obj.isNullID())
	    {
		xdItemSet.setXDObject(0, obj);
		xdItemSet.fetchValues(0);
		xdItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
	    }
	    currentEditModel = new EditModel(rootEditModel, ancestorEditModel,
		    xdItemSet, curStateId);
	    if (((XDObject) xdItemSet.getXDItem(0))
		    .getObjectID() == null)
	    {
		applyDefaultValues(currentEditModel, 0);
	    }
	}
	else
	{
	    curStateId = currentEditModel.getState();
	    currentXDForm = currentEditModel.getXDItemSet().getXDForm();
	    rootXDForm = currentEditModel.getRootEditModel().getXDItemSet().getXDForm();
	}
	markEditedPointer(currentEditModel, ancestorEditModel,
		relPathToRootFromCurrent);

	long diff = System.currentTimeMillis() - starttime;
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->doLoadRelated(): Total Time: " + diff
			    + " milliseconds", Thread.NORM_PRIORITY);
	return currentEditModel;
    }

    public EditModel doApplyCategoryBrowser(String prevStateId, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "Start EditEventHandler->doApplyCategoryBrowser()",
		    Thread.NORM_PRIORITY);
	long starttime = System.currentTimeMillis();
	// Like doLoadPointerClass, with two differences. The pointer alias was recorded earlier by
	// doLoadCategoryBrowser, and the class picked in the browser comes from CLS_NAME. The outgoing
	// pointer path is also narrowed to that class with getXDRelationPathAtSubclass before it is
	// joined to the ancestor's path. Posted fields are not merged here.
	EditModel model = (EditModel) getSavedModel(prevStateId, request);
	String startStateId = model.getRootEditModel().getState();
	XDItemSet ancestorXDItemSet = model.getXDItemSet();
	String curStateId = null;
	String ptrAlias = model.getSelectedPointerAlias();
	XDFormProperty pointerprop = (XDFormProperty) getXDPropertyGivenAlias(model, ptrAlias);

	XDForm currentXDForm = null;
	XDForm rootXDForm = null;
	XDConnection conn = model.getXDConnection();
	String classDBName = ExcaliburUtil.getParameter(request, _handler, "CLS_NAME");
	XDClass currentXDClass = ((XDBaseConnection) conn)
		.getXDClassByDBName(classDBName);
	XDForm ancestorXDForm = ancestorXDItemSet.getXDForm();
	XDRelationPath relPathToRootFromAncestor = ancestorXDForm
		.getXDRelationPath();
	if (relPathToRootFromAncestor == null)
	    relPathToRootFromAncestor = ancestorXDForm.getBaseXDClass()
		    .getInitialXDRelationPath();
	XDRelationPath relPathToAncestorFromCurrent = ancestorXDForm
		.getBaseXDClass().getInitialXDRelationPath();
	relPathToAncestorFromCurrent = relPathToAncestorFromCurrent
		.getXDRelationPathOut(pointerprop);
	relPathToAncestorFromCurrent = relPathToAncestorFromCurrent
		.getXDRelationPathAtSubclass(currentXDClass);
	XDRelationPath relPathToRootFromCurrent = relPathToRootFromAncestor
		.extend(relPathToAncestorFromCurrent);
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "relPathToRootFromCurrent="
			    + relPathToRootFromCurrent.toString(),
		    Thread.MIN_PRIORITY);

	EditModel ancestorEditModel = (EditModel) getSavedModel(prevStateId,
		request);
	EditModel rootEditModel = ancestorEditModel.getRootEditModel();
	EditModel currentEditModel = rootEditModel
		.getEditModelGivenRelationPath(relPathToRootFromCurrent
			.toString());
	/* If relPath not found in the current list of children, */
	/* create a new related form */
	if (currentEditModel == null)
	{
	    HttpState newSiblingState = ExcaliburUtil.newSiblingState(
		    startStateId, request);
	    curStateId = newSiblingState.getId();
	    rootXDForm = rootEditModel.getXDItemSet().getXDForm();
	    XDForm tmp = currentXDClass
		    .getPreferredXDForm(XDPreferredFormTypeENC.EDIT);
	    if (tmp.isCompound())
	    {
		tmp = currentXDClass.getDetailEditXDForm();
	    }
	    tmp.setDataReturnMode(true);
	    currentXDForm = rootXDForm.getRelatedXDForm(tmp.getLabel(),
		    relPathToRootFromCurrent);
	    if (currentXDForm == null)
		currentXDForm = rootXDForm.insertRelatedXDFormAt(0, tmp,
			relPathToRootFromCurrent);
	    if (Output.Debug)
		Output.writeWithSessionId(request,
			"After insertRelatedXDFormAt", Thread.MIN_PRIORITY);
	    XDItemSet xdItemSet = currentXDForm.getXDItemSet();
	    xdItemSet.removeAllRows();
	    xdItemSet.insertRowAtBeginning();
	    XDObject obj = ancestorXDItemSet.getPointerValue(0, pointerprop);
	    if (obj != null && !obj.isNullID())
	    {
		xdItemSet.setXDObject(0, obj);
		xdItemSet.fetchValues(0);
		xdItemSet.setEditOperation(0, XDEditOperationENC.MODIFY);
	    }

	    currentEditModel = new EditModel(rootEditModel, ancestorEditModel,
		    xdItemSet, curStateId);
	    if (((XDObject) xdItemSet.getXDItem(0))
		    .getObjectID() == null)
	    {
		applyDefaultValues(currentEditModel, 0);
	    }
	}
	else
	{
	    curStateId = currentEditModel.getState();
	    currentXDForm = currentEditModel.getXDItemSet().getXDForm();
	    rootXDForm = currentEditModel.getRootEditModel().getXDItemSet().getXDForm();
	}
	markEditedPointer(currentEditModel, ancestorEditModel,
		relPathToRootFromCurrent);

	long diff = System.currentTimeMillis() - starttime;
	if (Output.Debug)
	    Output.writeWithSessionId(request,
		    "End EditEventHandler->doLoadRelated(): Total Time: " + diff
			    + " milliseconds", Thread.NORM_PRIORITY);
	return currentEditModel;
    }

    /**
     * Method getRelationNode
     */
    protected XDRelationPath getRelationNode(XDRelationPath relPathToRootFromAncestor, XDClass toClass, XDClass subClass, String ptrDBName, String direction) throws XDException
    {
	// Checks the candidate paths from the ancestor's path in order. A path matches when its last
	// node has the target class's DB name, the property DB name given, and a direction whose
	// toString equals the direction text exactly. The first match is returned, narrowed to the
	// subclass when that differs from the target class. With no match the result is null.
	XDRelationNode relNode = null;
	String toClassDBName = toClass.getDBName();
	String subClassDBName = subClass.getDBName();
	if (Output.Debug)
	    Output.write("Matching to::" + toClassDBName + " ; "
		    + subClassDBName + " ; " + ptrDBName + "; " + direction, Thread.MIN_PRIORITY);
	if (Output.Debug)
	    Output.write("relPathToRootFromAncestor= "
		    + relPathToRootFromAncestor.toString(), Thread.MIN_PRIORITY);
	XDRelationPath[] relPaths = relPathToRootFromAncestor.getXDRelationPaths();
	for (int i = 0; i < relPaths.length; i++)
	{
	    XDRelationPath relPath = relPaths[i];
	    XDRelationNode[] relNodes = relPath.getAllNodes();
	    int lastNode = relNodes.length - 1;
	    relNode = relNodes[lastNode];
	    String curDir = relNode.getRelationDirection().toString();
	    XDClass curXDClass = relNode.getXDClass();
	    XDProperty curXDProp = relNode.getXDProperty();
	    if (Output.Debug)
		Output.write(curXDClass.getDBName() + " ; "
			+ curXDProp.getDBName() + "; " + curDir, Thread.MIN_PRIORITY);
	    if ((curXDClass.getDBName().equals(toClassDBName))
		    && (curXDProp.getDBName().equals(ptrDBName))
		    && (curDir.equals(direction)))
	    {
		if (!subClassDBName.equals(toClassDBName))
		    relPath = relPath.getXDRelationPathAtSubclass(subClass);
		return relPath;
	    }
	}
	return null;
    }

    /**
     * @param curStateId
     *            Current StateId
     */
    public EditModel doCommit(String curStateId, PageRequest request)
	    throws Exception
    {
	if (Output.Debug)
	    Output.write("Start EditEventHandler->Commit()", Thread.MIN_PRIORITY);

	// Only the current page's posted fields are merged. Every model in the root's list is then
	// marked MODIFY when its row 0 has an object id, and INSERT otherwise. The edit runs once, on
	// the root item set.
	EditModel model = (EditModel) getSavedModel(curStateId, request);
	EditModel rootModel = model.getRootEditModel();
	if (Output.Debug)
	    Output.write("About to Merge Form data into ItemSet.", Thread.MIN_PRIORITY);
	mergeFormInputIntoItemSet(model, request);
	if (Output.Debug)
	    Output.write("About to Resolve The Virtula Pointers.", Thread.MIN_PRIORITY);
	// Virtual pointers are set across the whole tree before any operation is marked, so that rows
	// not yet saved are linked to one another.
	resolveVirtualPointers(rootModel);
	if (Output.Debug)
	    Output.write("Resolved The Virtula Pointers.", Thread.MIN_PRIORITY);

	XDItemSet rootXDItemSet = rootModel.getXDItemSet();

	rootXDItemSet.getXDForm().setDataReturnMode(true);
	Vector allEditModels = rootModel.getAllEditModels();
	for (int i = 0; i < allEditModels.size(); i++)
	{
	    EditModel child = (EditModel) rootModel
		    .getAllEditModels().elementAt(i);
	    if (((XDObject) child
		    .getXDItemSet()
		    .getXDItem(0)).getObjectID() != null)
	    {
		child.getXDItemSet()
			.getXDItem(0).setEditOperation(
				XDEditOperationENC.MODIFY);
	    }
	    else
	    {
		child.getXDItemSet()
			.getXDItem(0).setEditOperation(
				XDEditOperationENC.INSERT);
	    }

	}

	if (Output.Debug)
	    Output.write("About to Execute Edit.", Thread.MIN_PRIORITY);
	// On success every model in the list has its modified flag cleared, and the root model carries
	// the success alert.
	if (rootXDItemSet.executeEdit(0))
	{
	    if (Output.Debug)
		Output.write("Edit was successfull.", Thread.MIN_PRIORITY);
	    String message = LocalizationHelper.getLocalizedAlertMessage(
		    request, "Excalibur.EditComponent.SUCCESS_INFO");
	    rootModel.setAlert(message);

	    if (Output.Debug)
		Output.write("End EditEventHandler->Commit()", Thread.MIN_PRIORITY);
	    for (int i = 0; i < allEditModels.size(); i++)
	    {
		EditModel child = (EditModel) rootModel
			.getAllEditModels().elementAt(i);
		child.setModified(false);
	    }
	    return rootModel;
	}
	else
	{
	    if (Output.Debug)
		Output.write("Edit Failed.", Thread.MIN_PRIORITY);
	    XDEditStatusENC status = rootXDItemSet.getEditStatus(0);
	    String cancelMsg = LocalizationHelper.getLocalizedAlertMessage(
		    request, "Excalibur.EditComponent.EDIT_CANCELLED");
	    if (status == XDEditStatusENC.CANCELLED)
	    {
		if (Output.Debug)
		    Output.write("Edit was cancelled.", Thread.MIN_PRIORITY);
		rootModel.setAlert(cancelMsg);

	    }
	    else
	    {
		// A cancelled status or EditCancelledException shows the cancelled message only. Other
		// failures start from the localized exception message, then each item in the cascade list
		// with an edit message overwrites the alert in turn, so the last non-null message is the
		// one shown.
		XDException ex = rootXDItemSet.getEditXDException(0);
		if (ex instanceof XDEditException.EditCancelledException)
		{
		    if (Output.Debug)
			Output.write("Edit was cancelled. EditCancelledException", Thread.MIN_PRIORITY);
		    rootModel.setAlert(cancelMsg);

		}
		else
		{
		    if (Output.Debug)
			Output.write("Edit Failed.", Thread.MIN_PRIORITY);
		    String errMsg = ex.getLocalizedMessage(((XDBaseConnection) rootModel.getXDConnection()).getXDLocaleInfo().getLocale());
		    rootModel.setAlert(errMsg);
		    if (Output.Debug)
			Output.write("About to get Cascade Edit List.", Thread.MIN_PRIORITY);
		    XDVirtualPointer[] vps = rootModel.getXDItemSet().getCascadeEditList(0);
		    if (Output.Debug)
			Output.write("Got Cascade Edit List.", Thread.MIN_PRIORITY);
		    for (int i = 0; i < vps.length; i++)
		    {
			if (vps[i].getXDItem() != null)
			{
			    if (vps[i].getXDItem().getEditMessage() != null)
				rootModel.setAlert(vps[i].getXDItem().getEditMessage());
			}

		    }
		    rootModel.setException(ex);
		    rootModel.setHasError(true);
		    return rootModel;
		}
	    }

	}

	return rootModel;

    }

    private void resolveVirtualPointers(EditModel model) throws Exception
    {
	// Starts from the children to resolve any related pointers created on
	// them.

	for (int i = 0; i < model.getChildren().size(); i++)
	{
	    // Depth-first: each parent and child pair is linked before the child's own children are
	    // visited.
	    EditModel child = (EditModel) model.getChildren()
		    .elementAt(i);
	    XDForm baseForm = model.getXDItemSet().getXDForm();
	    XDForm relatedForm = child.getXDItemSet().getXDForm();
	    setVirtualPointer(baseForm, relatedForm);
	    resolveVirtualPointers(child);
	}

    }

    private void setVirtualPointer(XDForm baseForm, XDForm relatedForm)
	    throws Exception
    {
	// The direction of the last node on the child's path decides which side holds the pointer
	// property. INCOMING: the child's property receives the parent row's virtual pointer.
	// Otherwise the parent's property receives the child row's. When the holding form has no such
	// property, nothing is set.
	XDRelationPath path = relatedForm.getXDRelationPath();
	XDRelationNode node = path.getTerminalXDRelationNode();
	XDRelationDirectionENC direc = node.getRelationDirection();
	XDProperty prop = (XDProperty) node.getXDProperty();
	// Check if it's an incoming pointer.
	if (direc == XDRelationDirectionENC.INCOMING)
	{
	    if (Output.Debug)
		Output.write("Its a incoming pointer.", Thread.MIN_PRIORITY);
	    if (Output.Debug)
		Output.write("Related Form :: " + relatedForm, Thread.MIN_PRIORITY);
	    XDFormProperty ptrProp = relatedForm
		    .getXDFormPropertyByDBName(prop.getDBName());
	    if (ptrProp == null)
		return;
	    if (Output.Debug)
		Output.write("Base Form :: " + baseForm, Thread.MIN_PRIORITY);
	    XDVirtualPointer vp = baseForm.getXDItemSet()
		    .getXDItem(0).getXDVirtualPointer();
	    relatedForm.getXDItemSet().getXDItem(0)
		    .setVirtualPointerValue(ptrProp, vp);

	}
	else
	{
	    if (Output.Debug)
		Output.write("Its a incoming pointer.", Thread.MIN_PRIORITY);
	    if (Output.Debug)
		Output.write("Base Form :: " + baseForm, Thread.MIN_PRIORITY);
	    XDFormProperty ptrProp = baseForm
		    .getXDFormPropertyByDBName(prop.getDBName());
	    if (ptrProp == null)
		return;
	    if (Output.Debug)
		Output.write("Related Form :: " + relatedForm, Thread.MIN_PRIORITY);
	    XDVirtualPointer vp = relatedForm.getXDItemSet()
		    .getXDItem(0).getXDVirtualPointer();
	    baseForm.getXDItemSet().getXDItem(0)
		    .setVirtualPointerValue(ptrProp, vp);
	}
    }

    protected void markEditedPointer(EditModel currentEditModel, EditModel ancestorEditModel, XDRelationPath path) throws Exception
    {

	// INCOMING records the mapping on the current model; any other direction records it on the
	// ancestor. The property used is the one at the end of the path.
	XDRelationNode node = path.getTerminalXDRelationNode();
	XDRelationDirectionENC direc = node.getRelationDirection();
	if (direc == XDRelationDirectionENC.INCOMING)
	{
	    currentEditModel.putEditedPointerMapping(currentEditModel,
		    (XDProperty) node.getXDProperty());
	}
	else
	{

	    ancestorEditModel.putEditedPointerMapping(currentEditModel,
		    (XDProperty) node.getXDProperty());
	}
	// Sync the pointer values across the related items.
	syncRelatedItems(currentEditModel.getRootEditModel());

    }

    /**
     * Depth-first over the tree. For an INCOMING link, key values are copied from the parent row
     * into the child's pointer property; otherwise from the child row into the parent's. The
     * pointer property is looked up by DB name on the side that holds it.
     */
    protected void syncRelatedItems(EditModel model) throws Exception
    {
	// Starts from the children to sync any related pointers created on
	// them.

	for (int i = 0; i < model.getChildren().size(); i++)
	{
	    EditModel child = (EditModel) model.getChildren()
		    .elementAt(i);
	    XDForm baseForm = model.getXDItemSet().getXDForm();
	    XDItem baseItem = model.getXDItemSet().getXDItem(0);
	    XDForm relatedForm = child.getXDItemSet().getXDForm();
	    XDItem relatedItem = child.getXDItemSet().getXDItem(0);

	    XDRelationPath path = relatedForm.getXDRelationPath();
	    XDRelationNode node = path.getTerminalXDRelationNode();
	    XDRelationDirectionENC direc = node.getRelationDirection();
	    XDProperty prop = (XDProperty) node.getXDProperty();
	    // Check if it's an incoming pointer.
	    if (direc == XDRelationDirectionENC.INCOMING)
	    {
		XDFormProperty ptrProp = relatedForm
			.getXDFormPropertyByDBName(prop.getDBName());
		if (ptrProp == null)
		    return;
		syncValues(ptrProp, relatedItem, baseItem);

	    }
	    else
	    {

		XDFormProperty ptrProp = baseForm
			.getXDFormPropertyByDBName(prop.getDBName());
		if (ptrProp == null)
		    return;
		syncValues(ptrProp, baseItem, relatedItem);
	    }
	    syncRelatedItems(child);
	}

    }

    /**
     * Copies the values of the given property (or of its pointed primary
     * keys) from one item to another.
     * 
     * @param toItem
     *            The item which needs to be set up.
     * @param fromItem
     *            Item from which the values will be picked.
     * @throws Exception
     */
    protected void syncValues(XDFormProperty prop, XDItem toItem,
	    XDItem fromItem) throws Exception
    {

	// A pointer is expanded into its pointed primary keys, and pointer keys are expanded further,
	// until plain properties are reached. Each plain property is found by DB name in the source
	// item's form, and its string value is copied only when non-null, so a null never overwrites a
	// value; for example, syncing OWNER with key ID copies the source ID string into the target.
	if (prop == null)
	    return;
	if (((XDProperty) prop).isPointer())
	{
	    XDProperty[] pkeys = ((XDProperty) prop)
		    .getPointedPrimaryKeys();

	    if (pkeys == null)
	    {
		return;
	    }
	    for (int i = 0; i < pkeys.length; i++)
	    {
		XDFormProperty pkey = (XDFormProperty) pkeys[i];
		syncValues(pkey, toItem, fromItem);
	    }
	}
	else
	{
	    XDFormProperty fromProp = fromItem.getXDForm()
		    .getXDFormPropertyByDBName(((XDProperty) prop).getDBName());
	    if (fromProp != null)
	    {
		String value = fromItem.getStringValue(fromProp);
		if (value != null)
		    toItem.setStringValue(prop, value);
	    }
	}

    }

    /**
     * Get handler
     */
    protected EditComponent getHandler() {
        // Cast is valid because every handler here already treats _handler as an EditComponent.
        return (EditComponent) _handler;
    }

    /**
     * Returns the item set of the given form, reset to a single empty row.
     */
    protected XDItemSet getXDItemSet(XDClass xdClass, String formName, String patternName) throws XDException
    {
        XDForm xdForm = null;
        // Whatever the base method returns is reset to exactly one empty row, so callers always
        // work on a fresh row 0; doInitModel relies on this before it sets an object into row 0.
        XDItemSet xdItemSet = super.getXDItemSet(xdClass, formName, patternName);
        xdItemSet.removeAllRows();
        xdItemSet.insertRowAtBeginning();
        return xdItemSet;
    }

}
