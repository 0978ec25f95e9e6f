/*
 * Runs a multi-step wizard that creates or modifies an alert definition, keeping one
 * AlertConfigurationModel in the HTTP session under the component name plus "_MODEL". handleEvent
 * dispatches the in-page events, which change only that session model: wizard navigation,
 * condition editing, condition deletion and group or user selection. handlRedirectEvents handles
 * "loadformselector" and "finish"; the finish path persists the model through the AX managers and
 * then redirects. Conditions live in a Vector of ConditionInfo whose ids must equal their
 * positions, because "modify", "save", "delete" and the finish step all index the Vector by id.
 * Each failed saveToDB or removeFromDB is rethrown as an AXException built from the item's edit
 * exception.
 */
package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXAttribute;
import com.i2.explore.axapi.AXAttributeValue;
import com.i2.explore.axapi.AXAttributeValueDataTypeENC;
import com.i2.explore.axapi.AXAttributeValueTypeENC;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXConditionManager;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXItem;
import com.i2.explore.axapi.AXItemSet;
import com.i2.explore.axapi.AXOperator;
import com.i2.explore.axapi.AXOperatorTypeENC;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.axapi.AXSubscriptionItem;
import com.i2.explore.axapi.AXSubscriptionItemSet;
import com.i2.explore.axapi.AXSubscriptionManager;
import com.i2.explore.axapi.AXTimerAgent;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDLocaleInfo;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.corealerts.user.AlertUtils;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ExcaliburException;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.HttpState;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Event Handler class for SRM UI
 */
public class AlertConfigurationEventHandler extends ExcaliburEventHandler
{
	/**
	 * @param	handler	ExcaliburComponent of the event handler
	 */
	public AlertConfigurationEventHandler(ExcaliburComponent handler)
	{
		super(handler);
	}
	
	/**
	 * @param	event				Event which will be occurred
	 * @param	curStateId			Handler state id
	 * @param	request				PageRequest object
	 * @param	model				The object which contains the model data 
	 * @throws	ExcaliburException	When the method fails
	 */
	public void beforeHandleEvent(String event, String curStateId, PageRequest request, AlertConfigurationModel model) throws ExcaliburException
	{
	}
	
	/**
	 * @param	event				Event which is occurred
	 * @param	curStateId			Handler state id
	 * @param	request				PageRequest object
	 * @param	model				The object which contains the model data 
	 * @param	isRedirected		If this value is true, the event is redirected
	 * @return	AlertConfigurationModel	When the method succeeds
	 * @throws	ExcaliburException	When the method fails
	 */
	public AlertConfigurationModel afterHandleEvent(String event, String curStateId, PageRequest request, AlertConfigurationModel model, boolean isRedirected) throws ExcaliburException
	{
		// Passes the model through unchanged, so no post-processing happens after an event.
		return model;
	}
	
	/**
	 * @param	event				Event which will be handled
	 * @param	curStateId			Handler state id
	 * @param	request				PageRequest object
	 * @return	ExcaliburComponentModel	When the method succeeds
	 * @throws	ExcaliburException	When the method fails
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId, PageRequest request) throws ExcaliburException
	{		
		try
		{
			AlertConfigurationModel model = null;
			
			// Timing is only measured when debug output is on; otherwise starttime stays 0 and is
			// never read.
			long starttime = 0;		
			
			if (Output.Debug)
			{
				Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->handleEvent()", 5);
				starttime = System.currentTimeMillis();
			}

			// When the request is for another component, this component's session model is
			// returned untouched. That model may be null if "load" never ran.
			if (!eventTargetedForThisComponent(request))
			{
				return getSavedModel(curStateId, request);
			}
			
			// A missing event becomes "noop". It falls through to the last else branch, which
			// reuses the saved model or builds a new one.
			if (event == null)
				event = "noop";
			
			if (Output.Debug)
				Output.write("Event to be Handled ::: " + event, 1);

			// "load" always builds a fresh model and replaces the one in the session, so any
			// wizard state from earlier steps is discarded.
			if (event.equals("load"))														// Occurs either when the 'Create Alert',
				model = (AlertConfigurationModel) doInitModel(curStateId, request);			//	'Modify Alert' icons have been clicked,
																							//	or when the 'Finish' button has been clicked
			else if (event.equals("nextstep"))	// Occurs when the 'Next' button has been clicked
				model = doNext(curStateId, request);
			else if (event.equals("previousstep"))	// Occurs when the 'Previous' button has been clicked
				model = doPrevious(curStateId, request);
			else if (event.equals("modify") || event.equals("create"))
				model = doEdit(curStateId, request, event);
			else if (event.equals("save"))	// Occurs when the 'OK' button has been clicked on the 'Define Condition' UI
				model = doSave(curStateId, request);
			else if (event.equals("delete"))	// Occurs when the delete icon has been clicked on the List of Condition UI
				model = doDelete(curStateId, request);
			else if (event.equals("applygroup"))	// Occurs from the 'Select Group' or '<' icon on the UI for defining subscriptions
			{
				model = getSavedModel(curStateId, request);
				
				// set current option
				model.getCurrentOption().setOption(request);
				
				// A missing or empty parameter leaves the model's current group selection as it
				// was.
				String selGroup = ExcaliburUtil.getParameter(request, _handler, "SELECTED_GROUP");
				if (selGroup != null && !selGroup.equals(""))
					model.setSelectedGroup(selGroup);
			}
			else if (event.equals("applyuser"))	// Occurs from the 'Select User' or '<' icon on the UI for defining subscriptions
			{
				model = getSavedModel(curStateId, request);
				
				// set current option
				model.getCurrentOption().setOption(request);				
				
				// As with groups, an empty or missing SELECTED_USER keeps the existing user
				// selection.
				String selUser = ExcaliburUtil.getParameter(request, _handler, "SELECTED_USER");
				if (selUser != null && !selUser.equals(""))
					model.setSelectedUsers(selUser);
			}
			else
			{
				// Any unlisted event, including "noop", keeps the saved model if there is one and
				// only initialises a new model when the session has none.
				model = getSavedModel(curStateId, request);

				if (model == null)
					model = (AlertConfigurationModel) doInitModel(curStateId, request);
			}		

			if (Output.Debug)
			{
				long diff = System.currentTimeMillis() - starttime;

				Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->handleEvent(): Total Time: " + diff + " milliseconds", 5);
			}				
			
			return model;
		} catch (Exception e) {
			// Every exception from the branches above, AXException included, is rethrown as an
			// ExcaliburException whose message is prefixed with "eXcalibur: ".
			e.printStackTrace();
			throw new ExcaliburException(e, "eXcalibur: " + e.getMessage());
		}
	}

	/**
	 * Handles events that require redirection to another page, when all events are handled, if redirection is required
	 * 
	 * @param	event				Event which will be handled
	 * @param	curStateId			Handler state id	 
	 * @param	request				PageRequest object
	 * @return	true when the event was handled and the request redirected, otherwise false
	 * @throws	Exception	When the method fails
	 */
	public boolean handlRedirectEvents(String event, String curStateId, PageRequest request) throws Exception
	{
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->handlRedirectEvents()", 5);
		}
		
		// Unlike handleEvent, the start time here is taken whether or not debug output is on.
		long starttime = System.currentTimeMillis();	
	
		AlertConfigurationModel model = null;

		// For requests aimed at another component, this method returns true without redirecting
		// when the session model is missing or cannot be read. It returns false when a model
		// exists.
		if (!eventTargetedForThisComponent(request))
		{
			try
			{
				model = getSavedModel(curStateId, request);
			}
			catch (Exception e)
			{
				return true;
			}
			
			if (model == null)
				return true;
			return false;
		}
		
		
		if (Output.Debug)
			Output.writeWithSessionId(request, "Handling Event:: " + event + " for State:: " + curStateId, 1);
		
		// Stays false for every event other than the two below, so no redirect happens and the
		// caller sees false.
		boolean eventHandled = false;
		
		String url = null;
		
		try
		{						

			// begin editcondition xd form related event
			if (event.equals("loadformselector"))	// Occurs when the 'Define Condition' UI is loaded
			{
				model = getSavedModel(curStateId, request);
				
				// The associated class is taken from "classlabel" before the model's display forms
				// are read. The forms are then stored in the session under PRE_DEFINED_FORMS for
				// the form selector page.
				String classlabel = ExcaliburUtil.getParameter(request, _handler, "classlabel");
				model.setAssociatedClass(classlabel);
				
				Vector forms = model.getDisplayForms();
				
				request.setSessionAttribute("PRE_DEFINED_FORMS", forms);
				
				String invokerForm = ExcaliburUtil.getParameter(request, _handler, "invokerForm");
				
				// Opens FormSelectorPage with its "load" event, passing the invoking form and this
				// component's name as query parameters.
				url = UIHelper.createPageURL(request, "FormSelectorPage", "load", 
									"invokerForm=" + invokerForm + 
									"&invokerComponent=" + _handler.getComponentName());

				eventHandled = true;
			}
			else if (event.equals("finish"))	// Occurs when the 'Finish' button has been clicked
			{
				// FINISH_STEP names the wizard step where Finish was pressed. Each later step
				// saves everything the earlier steps save plus its own part. The order is:
				// definition, then condition, then permissions, then subscriptions.
				String finishStep = ExcaliburUtil.getParameter(request, _handler, "FINISH_STEP");
				model = getSavedModel(curStateId, request);
				
				// set current option
				model.getCurrentOption().setOption(request);
				
				AXAlertDefItem defItem = model.getAlertDefItem();
				
				// A FINISH_STEP value that matches none of the four branches saves nothing, but
				// the request is still redirected below.
				if (finishStep.equals("notificationmsg"))
					saveDefinitionInfo(defItem, model);
				else if (finishStep.equals("condition"))
				{
					saveDefinitionInfo(defItem, model);
					saveConditionInfo(defItem, model);
				}
				else if (finishStep.equals("permissions"))
				{
					saveDefinitionInfo(defItem, model);
					saveConditionInfo(defItem, model);
					
					// save permission info
					String[] permGroups = model.getPermittedGroups();
					
					AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(model.getXDConnection());
					
					// Permissions are only added when at least one group is selected. An empty or
					// null selection adds nothing.
					if (permGroups != null && permGroups.length > 0)
						defManager.addPermission(defItem, permGroups);
				}
				else if (finishStep.equals("subscriptions"))
				{
					saveDefinitionInfo(defItem, model);
					saveConditionInfo(defItem, model);
					
					// save permission info
					String[] permGroups = model.getPermittedGroups();
					
					AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(model.getXDConnection());
					
					if (permGroups != null && permGroups.length > 0)
						defManager.addPermission(defItem, permGroups);
					
					// save subscription info
					saveSubscriptionInfo(defItem, model);
				}				
				
				// Redirects back to the model's return handler with its "changeview" event and
				// VIEW=definition.
				url = UIHelper.createPageURL(request, model.getReturnHandler(), "changeview", 
							"VIEW=definition");					

				eventHandled = true;
			}
		}
		catch (AXException e)
		{
			// AXException is rethrown unchanged. Other exceptions also propagate, because the
			// method declares Exception.
			throw e;
		} 
		
		if (eventHandled)
		{
			// The redirect only happens after every save above has succeeded, since any failure
			// throws before this point.
			UIHelper.redirect(request, url);
		}
		
		long diff = System.currentTimeMillis() - starttime;
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->handlRedirectEvents(): Total Time: " + diff + " milliseconds", 5);
		}
			
		return eventHandled;
	}
	
	/**
	 * Persists in this order: classifications, the notification message, the timer agent (saved or
	 * removed), the expression item (saved or removed), and finally the definition itself. The
	 * definition is saved last, after the items it refers to are in place.
	 */
	private void saveDefinitionInfo(AXAlertDefItem defItem, AlertConfigurationModel model) throws AXException
	{
		// save classification info in the live model
		saveClassificationInfo(defItem, model);
		
		// save notification message before saving alert definition
		String notifMsg = model.getNotificationMessage();
		
		// The user's message is converted by AlertUtils before it is stored on the definition.
		notifMsg = AlertUtils.getPythonCompatibleMessage(notifMsg);
		
		defItem.setNotificationMessage(notifMsg);
		
		boolean result = false;
		
		// save timer agent first
		if (model.isTimerBased())
		{
			// For timer-based alerts the model's timer agent is saved first. A missing agent skips
			// that save and also leaves the definition's timer reference unchanged.
			AXTimerAgent timerAgent = model.getTimerAgent();
			
			if (timerAgent != null)
			{
				result = ((AXPersistableItem)timerAgent).saveToDB();
				
				if (result == false)
				{
					AXException ae = ((AXItem)timerAgent).getEditAXException();
					
					throw new AXException(ae);
				}
				
				// The definition refers to its timer agent by the definition's own name.
				defItem.setTimerAgent(defItem.getName());
			}
		}
		else// cleanup if the selected type is of ChangeEvent and it already exists in DB
		{
			// For alerts that are not timer-based, an existing timer agent is only removed when
			// the model holds one and the definition already references one. The reference is
			// cleared either way.
			AXTimerAgent timerAgent = model.getTimerAgent();
			
			if (timerAgent != null && defItem.getTimerAgent() != null)
			{
				result = ((AXPersistableItem)timerAgent).removeFromDB();
				
				if (result == false)
				{
					AXException ae = ((AXItem)timerAgent).getEditAXException();
					
					throw new AXException(ae);
				}				
			}
			
			defItem.setTimerAgent(null);
		}
		
		String assCls = model.getAssociatedClass();
		String alertType = model.getAlertType();
		
		// handle expression item; external alert definition => discard the expression (if it exists)
		if (!alertType.equals("external"))
		{
			if (assCls != null && !assCls.equals(""))
			{
				AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(model.getXDConnection());
				
				AXExpressionItem expItem = defManager.createAXExpressionItem();
				
				expItem.setName(defItem.getName());
				expItem.setAssociatedClass(model.getAssociatedClass());
				expItem.setType("Change Event");	// Change Event
				expItem.setPubDriver("com.i2.explore.jaguar.axapiimp.AXDriverImp");
				expItem.setExpression("Expression");
				expItem.setTargetProperty(null);
				expItem.setTargetPointer(null);
				
				result = ((AXPersistableItem)expItem).saveToDB();
				
				if (result == false)
				{
					AXException ae = ((AXItem)expItem).getEditAXException();
					
					throw new AXException(ae);
				}
			}
		}
		else
		{
			AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(model.getXDConnection());
			
			// For external alerts an existing expression item with the definition's name is looked
			// up and removed. Nothing happens if none exists.
			AXExpressionItem expItem = defManager.getAXExpressionItem(defItem.getName());// don't create a filler item to be removed
			
			if (expItem != null)
			{		
				result = ((AXPersistableItem)expItem).removeFromDB();
				
				if (result == false)
				{
					AXException ae = ((AXItem)expItem).getEditAXException();
					
					throw new AXException(ae);
				}
			}
		}		
		
		// save alert definition
		result = ((AXPersistableItem)defItem).saveToDB();
		
		if (result == false)
		{
			AXException ae = ((AXItem)defItem).getEditAXException();
			
			throw new AXException(ae);
		}					
	}
	
	/**
	 * Applies the pending operation of each classification entry: "modify" updates an existing DB
	 * record, "insert" creates one, and "delete" removes one. Entries with a null or other
	 * operation are skipped. The vector itself is never shrunk, so indexes into it stay valid.
	 */
	private void saveClassificationInfo(AXAlertDefItem defItem, AlertConfigurationModel model) throws AXException
	{
		Vector classifs = model.getClassifications();
		
		AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(model.getXDConnection());
	
		if (classifs != null)
		{
			for (int i = 0; i < classifs.size(); i++)
			{
				ClassificationInfo info = (ClassificationInfo) classifs.elementAt(i);
				String oper = info.getOperation();
				
				boolean result = false;
				
				if (oper != null && oper.equals("modify"))	// edit
				{
					// A "modify" entry whose classification is not found in the DB is skipped
					// without error.
					AXAlertClassification classif = defManager.getAlertClassification(info.getName());
					
					if (classif != null)
					{
						classif.setActionName(info.getActionName());
						classif.setActionHandler(info.getActionHandler());
						// save into DB
						result = ((AXPersistableItem)classif).saveToDB();	
						
						if (result == false)
						{
							AXException ae = ((AXItem)classif).getEditAXException();
							
							throw new AXException(ae);
						}
					}
				}
				else if (oper != null && oper.equals("insert"))	// add
				{
					AXAlertClassification classif = defManager.createAXAlertClassification();
					
					classif.setName(info.getName());
					classif.setActionName(info.getActionName());
					classif.setActionHandler(info.getActionHandler());

					// save into DB
					result = ((AXPersistableItem)classif).saveToDB();	// save into DB
					
					if (result == false)
					{
						AXException ae = ((AXItem)classif).getEditAXException();
						
						throw new AXException(ae);
					}
				}
				else if (oper != null && oper.equals("delete"))	// delete
				{
					// fetch class from db and delete
					AXAlertClassification classif = defManager.getAlertClassification(info.getName());
					
					if (classif != null)
					{
						result = ((AXPersistableItem)classif).removeFromDB();	// delete from db
						
						if (result == false)
						{
							AXException ae = ((AXItem)classif).getEditAXException();
							
							throw new AXException(ae);
						}
						
						String id = model.getSelectedClassifID();
						
						// The selected classification is stored as its index in string form. For
						// example, selection "2" matches the entry at i = 2. Deleting that entry
						// clears both the selection and the definition's classification name.
						if (id != null && id.equals(i + ""))
						{
							model.setSelectedClassifID(null);
							defItem.setClassificationName(null);
						}
					}
				}
			}

			// set the selected classification
			String id = model.getSelectedClassifID();
			
			// The selected id is a vector index. For example, "1" gives the definition the name of
			// the second entry in the classification list.
			if (id != null && !id.equals(""))
			{
				ClassificationInfo info = (ClassificationInfo) classifs.elementAt(Integer.parseInt(id));
				
				defItem.setClassificationName(info.getName());
			}
		}
	}
	
	/**
	 * Always removes the definition's current condition from the DB when one exists. A new
	 * condition is saved only if one is marked for saving. With the marker at -1 the old condition
	 * is gone and the definition is not saved again here.
	 */
	private void saveConditionInfo(AXAlertDefItem defItem, AlertConfigurationModel model) throws AXException
	{
		int id = model.getConditionIDToSave();
		String strId = String.valueOf(id);
		
		AXCondition cond = null;
		boolean condSaved = false;
		
		AXCondition savedCond = defItem.getAlertCondition();
		
		if (savedCond != null)
		{
			boolean result = ((AXPersistableItem)savedCond).removeFromDB();
			
			if (result == false)
			{
				AXException ae = ((AXItem)savedCond).getEditAXException();
				
				throw new AXException(ae);
				
			}
		}
		
		if (id != -1)
		{
			Vector vctConds = model.getConditions();
			// The marked id is used directly as a Vector index. This relies on doDelete keeping
			// ids equal to positions.
			ConditionInfo condInfo = (ConditionInfo)vctConds.elementAt(id);
	
			cond = condInfo.getCondition();
			
			boolean result = ((AXPersistableItem)cond).saveToDB();
			
			if (result == false)
			{
				AXException ae = ((AXItem)cond).getEditAXException();
				
				throw new AXException(ae);
				
			}
		}

		if (cond != null)
		{
			defItem.setAlertCondition(cond);
			// The definition's script is regenerated from the saved condition and stored before
			// the definition is saved again.
			String script = cond.generateScript();
			
			defItem.setScript(script);
			
			boolean result = ((AXPersistableItem)defItem).saveToDB();
			
			if (result == false)
			{
				AXException ae = ((AXItem)defItem).getEditAXException();
				
				throw new AXException(ae);
				
			}
		}
	}
	
	/**
	 * Replaces the alert's subscriptions entirely. All existing subscriptions for the alert name
	 * are removed, then one subscription is created for each subscribed user and one for each
	 * subscribed group.
	 */
	private void saveSubscriptionInfo(AXAlertDefItem defItem, AlertConfigurationModel model) throws AXException
	{
		AXSubscriptionManager subManager = AXFramework.createAXSubscriptionManager(model.getXDConnection());
		
		// delete all existing subscriptions
		AXSubscriptionItemSet subItemSet = subManager.getSubscriptionsByAlertName(defItem.getName());
		
		if (subItemSet != null)
		{
			for (int i = 0; i < ((AXPageable)subItemSet).getNumberOfRows(); i++)
				((AXPersistableItem)((AXItemSet)subItemSet).getItem(i)).removeFromDB();
		}	

		// add subscriptions now
		AXSubscriptionItem subItem;
		
		Vector vctUsrGroups = model.getSubscribedUserGroups();
		Vector vctUsrs = model.getSubscribedUsers();

		// A null user or group list simply adds no subscriptions of that kind.
		if (vctUsrs != null)
		{
			for (int i = 0; i < vctUsrs.size(); i++)
			{
				subItem = subManager.createAXSubscriptionByUserName(defItem.getName(), (String)vctUsrs.elementAt(i), false);
				((AXPersistableItem)subItem).saveToDB();
			}
		}
		
		if (vctUsrGroups != null)
		{
			for (int i = 0; i < vctUsrGroups.size(); i++)
			{
				subItem = subManager.createAXSubscriptionByGroupName(defItem.getName(), (String)vctUsrGroups.elementAt(i), false);
				((AXPersistableItem)subItem).saveToDB();
			}	
		}
	}
	
	/**
	 * Initialize Model object corresponding to the handler state
	 * 
	 * @param	curStateId			Handler state id
	 * @param	request				PageRequest object
	 * @return	ExcaliburComponentModel	Initialized Model object
	 * @throws Exception	When the method fails
	 */		
	public ExcaliburComponentModel doInitModel(String curStateId, PageRequest request) throws Exception
	{					
		long starttime = 0;		
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->doInitModel()", 5);
			starttime = System.currentTimeMillis();
		}
		
		// Without a state id, a new HttpState is initialised and its id is used for the model.
		if (curStateId == null)
		{
			HttpState state = ExcaliburUtil.initState(request);
			
			curStateId = state.getId();
		}
		
		XDConnection conn = UIHelper.getSavedXDConnection(request);
		
		String editDefinition = ExcaliburUtil.getParameter(request, _handler, "EDIT_DEFINITION");
		String invokerPage = ExcaliburUtil.getParameter(request, _handler, "invokerPage");
		String alertName = null;
		
		// In edit mode ALERT_NAME holds a row number and the alert name, split at the first
		// underscore. For example, "3_my_alert" gives the name "my_alert". Without edit mode the
		// name stays null and the model describes a new alert.
		if (editDefinition != null && editDefinition.equals("true"))
		{
			String rowNumAndName = ExcaliburUtil.getParameter(request, _handler, "ALERT_NAME");
			
			int nameStartIdx = rowNumAndName.indexOf("_");
			
			String rowNum = rowNumAndName.substring(0, nameStartIdx);
			
			alertName = rowNumAndName.substring(nameStartIdx + 1, rowNumAndName.length());
		}
		
		String page = ExcaliburUtil.getParameter(request, _handler, "page");

		AlertConfigurationModel model = new AlertConfigurationModel(
										conn, curStateId, page, invokerPage, _handler, alertName);

		// Save model
		request.setSessionAttribute(_handler.getComponentName() + "_MODEL", model);
		
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->doInitModel(): Total Time: " + diff + " milliseconds", 5);
		}
		
		return model;
	}
	
	/**
	 * Handle the "nextstep" event
	 * 
	 * @param	curStateId
	 * @param	request
	 * @return	AlertConfigurationModel
	 * @throws	Exception	When the method fails
	 */
	public AlertConfigurationModel doNext(String curStateId, PageRequest request) throws Exception
	{
		long starttime = 0;		
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->doNext()", 5);
			starttime = System.currentTimeMillis();
		}
		
		AlertConfigurationModel model = getSavedModel(curStateId, request);
		
		// Input from the page being left is stored in the current option before the wizard moves
		// on. Reversing these two lines would lose that page's input.
		model.getCurrentOption().setOption(request);		
		model.setCurrentOption(model.getCurrentOption().getNextOption());
		
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->doNext(): Total Time: " + diff + " milliseconds", 5);
		}
		
		return model;
	}
	
	/**
	 * Handle the "save" event, marks the condition with the given id as the one to be saved
	 */
	public AlertConfigurationModel doSave(String curStateId, PageRequest request) throws Exception
	{					
		long starttime = 0;		
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->doSave()", 5);
			starttime = System.currentTimeMillis();
		}
		
		AlertConfigurationModel model = getSavedModel(curStateId, request);
		
		String condID = ExcaliburUtil.getParameter(request, _handler, "CONDITION_ID");
		
		// CONDITION_ID must be numeric; otherwise parseInt throws and handleEvent wraps the error.
		// Only the index is recorded here; the condition is persisted at finish by
		// saveConditionInfo.
		int id = Integer.parseInt(condID);
		
		model.setConditionIDToSave(id);
		
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->doSave(): Total Time: " + diff + " milliseconds", 5);
		}
		
		return model;
	}
	
	/**
	 * Handle the "delete" event, deletes the condition info from model on the define condition page
	 * 
	 * @param	curStateId
	 * @param	request
	 * @return	AlertConfigurationModel
	 * @throws	Exception	When the method fails
	 */
	public AlertConfigurationModel doDelete(String curStateId, PageRequest request) throws Exception
	{
		long starttime = 0;		
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->doDelete()", 5);
			starttime = System.currentTimeMillis();
		}
		
		AlertConfigurationModel model = getSavedModel(curStateId, request);
		
		String condID = ExcaliburUtil.getParameter(request, _handler, "CONDITION_ID");
		
		int id = Integer.parseInt(condID);
		
		Vector vctConds = model.getConditions();
		
		ConditionInfo deleteInfo = null;
		
		// Finds the entry whose id equals CONDITION_ID and removes the element at that same index.
		// This relies on ids matching positions.
		for (int i = 0; i < vctConds.size(); i++)
		{
			ConditionInfo condInfo = (ConditionInfo)vctConds.elementAt(i);
			
			if (condInfo.getId() == id)
			{
				deleteInfo = condInfo;
				
				vctConds.removeElementAt(id);
				
				break;
			}
		}
		
		// Renumbers the remaining entries so ids equal positions again. For example, deleting id 1
		// from ids 0 to 3 turns the old 2 and 3 into 1 and 2. The deleted condition's references
		// are checked against each entry before that entry's id is rewritten.
		for (int i = 0; i < vctConds.size(); i++)
		{
			ConditionInfo condInfo = (ConditionInfo)vctConds.elementAt(i);
			
			resetPointerInfo(deleteInfo, condInfo, "delete");	// if the deleteInfo is composed of the condInfo, reset 'pointed' flag	
			
			// reset condID
			condInfo.setId(i);
		}
		
		// Keeps the saved-condition marker pointing at the same condition. Deleting the marked one
		// resets it to -1. Deleting an earlier one shifts it down, so marker 3 becomes 2 after
		// deleting 1. A later deletion leaves it unchanged.
		int saveId = model.getConditionIDToSave();
		
		if (id == saveId)
			model.setConditionIDToSave(-1);
		else if (saveId != -1)
		{
			if (id < saveId)
				model.setConditionIDToSave(saveId - 1);
		}
		
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->doDelete(): Total Time: " + diff + " milliseconds", 5);
		}
		
		return model;
	}
	
	/*
	 *	Check if the condInfo is composed of the refCondInfo. If true, set the 'pointed' flag as per the operation.
	 */
	private void resetPointerInfo(ConditionInfo condInfo, ConditionInfo refCondInfo, String operation) throws AXException
	{
		// For a compound condition, only its left and right children are compared by id, recursing
		// into compound children; the compound's own id is never compared. For a simple condition
		// its own id is compared. On a match, refCondInfo's pointed flag becomes false for
		// "delete" and true for any other operation.
		if (condInfo.isCompounded())
		{
			ConditionInfo leftInfo = condInfo.getLeftConditionInfo();
			ConditionInfo rightInfo = condInfo.getRightConditionInfo();
			
			if (leftInfo.getId() == refCondInfo.getId())
			{
				if (operation.equals("delete"))
					refCondInfo.setPointed(false);
				else
					refCondInfo.setPointed(true);
				return;
			}
			
			if (rightInfo.getId() == refCondInfo.getId())
			{
				if (operation.equals("delete"))
					refCondInfo.setPointed(false);
				else
					refCondInfo.setPointed(true);
				
				return;
			}
			
			if (leftInfo.isCompounded())
				resetPointerInfo(leftInfo, refCondInfo, operation);
				
			if (rightInfo.isCompounded())
				resetPointerInfo(rightInfo, refCondInfo, operation);
		}
		else
		{
			if (condInfo.getId() == refCondInfo.getId())
			{
				if (operation.equals("delete"))
					refCondInfo.setPointed(false);
				else
					refCondInfo.setPointed(true);
				
				return;
			}
		}
	}
	
	/**
	 * Handle the "modify" and "create" events, modifies or adds the condition info on the define condition page
	 * 
	 * @param	curStateId
	 * @param	request
	 * @param	event
	 * @return	AlertConfigurationModel
	 * @throws	Exception	When the method fails
	 */
	public AlertConfigurationModel doEdit(String curStateId, PageRequest request, String event) throws Exception
	{
		long starttime = 0;		
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->doModify()", 5);
			starttime = System.currentTimeMillis();
		}
		
		AlertConfigurationModel model = getSavedModel(curStateId, request);
		
		Vector vctConds = model.getConditions();
		
		// The condition list is created lazily on the first edit and stored back into the model.
		if (vctConds == null)
		{
			vctConds = new Vector();
			model.setConditions(vctConds);
		}
		
		
		AXAlertDefItem defItem = model.getAlertDefItem();
		
		
		String condID = ExcaliburUtil.getParameter(request, _handler, "CONDITION_ID");
		String condType = ExcaliburUtil.getParameter(request, _handler, "CONDITION_TYPE");
		String lhs = ExcaliburUtil.getParameter(request, _handler, "LHS");
		String rhs = ExcaliburUtil.getParameter(request, _handler, "RHS");
		String operator = ExcaliburUtil.getParameter(request, _handler, "OPERATOR");
		
		String isConstant = ExcaliburUtil.getParameter(request, _handler, "ISCONSTANT");
		String isVariable = ExcaliburUtil.getParameter(request, _handler, "ISVARIABLE");
		String isAttribute = ExcaliburUtil.getParameter(request, _handler, "ISATTRIBUTE");
		String preEditLHS = ExcaliburUtil.getParameter(request, _handler, "PREEDITLHS");
		String preEditRHS = ExcaliburUtil.getParameter(request, _handler, "PREEDITRHS");
		
		String attributeValueDataType = ExcaliburUtil.getParameter(request, _handler, "ATTRIBUTEVALDATATYPE");
		
		AXConditionManager manager = AXFramework.createAXConditionManager(model.getXDConnection());
		
		AXCondition cond = null;
		ConditionInfo condInfo = null;
		
		// "modify" edits the ConditionInfo at index CONDITION_ID in place. "create" builds a new
		// condition whose id is the current list size, which matches the position where it is
		// appended at the end of this method.
		if (event.equals("modify"))
		{
			int id = Integer.parseInt(condID);
			
			condInfo = (ConditionInfo)vctConds.elementAt(id);
			
			cond = condInfo.getCondition();
		}
		else
		{
			cond = manager.createAXCondition(defItem);
			condInfo = new ConditionInfo(vctConds.size(), cond, false);
		}
		
		
		if (condType.equals("simple"))
		{
			// The definition's form is used when it has one. Otherwise the detail form of the
			// model's associated class is looked up by name.
			XDForm form = defItem.getForm();
			
			if (form == null)
			{
				String strCls = model.getAssociatedClass();
				XDConnection conn = model.getXDConnection();
				
				XDClass cls = ((XDBaseConnection)conn).getXDClassByName(strCls);
				
				form = cls.getDetailXDForm();
			}
			
			AXAttributeValueDataTypeENC leftType = null;
			AXAttributeValueDataTypeENC rightType = null;
			
			// set attribute
			XDFormProperty prop = form.getXDFormPropertyByDBName(lhs);
			
			XDDataTypeENC type = ((XDProperty)prop).getDataType();
			
			// Maps the left property's storage type to an alert value type. INTEGER and FLOAT both
			// become NUMBER, and TIMESTAMP becomes DATE. Any other type leaves leftType null.
			if (type == XDDataTypeENC.BOOLEAN)
				leftType = AXAttributeValueDataTypeENC.BOOLEAN;
			else if (type == XDDataTypeENC.DATE)
				leftType = AXAttributeValueDataTypeENC.DATE;
			else if (type == XDDataTypeENC.FLOAT)
				leftType = AXAttributeValueDataTypeENC.NUMBER;
			else if (type == XDDataTypeENC.INTEGER)
				leftType = AXAttributeValueDataTypeENC.NUMBER;
			else if (type == XDDataTypeENC.STRING)
				leftType = AXAttributeValueDataTypeENC.STRING;
			else if (type == XDDataTypeENC.TIMESTAMP)
				leftType = AXAttributeValueDataTypeENC.DATE;
			
			AXAttribute attribute = manager.createAXAttribute(prop);
			
			if (preEditLHS.equals("true"))
			{
				attribute.setPreEditValue(true);
			}
			
			cond.setAttribute(attribute);
			
			// set attribute value
			if (isAttribute.equals("true"))
			{
				prop = form.getXDFormPropertyByDBName(rhs);
				
				type = ((XDProperty)prop).getDataType();
				
				if (type == XDDataTypeENC.BOOLEAN)
					rightType = AXAttributeValueDataTypeENC.BOOLEAN;
				else if (type == XDDataTypeENC.DATE)
					rightType = AXAttributeValueDataTypeENC.DATE;
				else if (type == XDDataTypeENC.FLOAT)
					rightType = AXAttributeValueDataTypeENC.NUMBER;
				else if (type == XDDataTypeENC.INTEGER)
					rightType = AXAttributeValueDataTypeENC.NUMBER;
				else if (type == XDDataTypeENC.STRING)
					rightType = AXAttributeValueDataTypeENC.STRING;
				else if (type == XDDataTypeENC.TIMESTAMP)
					rightType = AXAttributeValueDataTypeENC.DATE;
				
				attribute = manager.createAXAttribute(prop);

				if (preEditRHS.equals("true"))
				{
					attribute.setPreEditValue(true);
				}
				
				AXAttributeValue attrVal = manager.createAXAttributeValue(AXAttributeValueTypeENC.ATTRIBUTE);
				
				attrVal.setAlertDefinition(defItem);
				
				attrVal.setAttribute(attribute);
				
				cond.setAttributeValue(attrVal);
			}
			else if (isConstant.equals("true"))
			{
				XDLocaleInfo localeInfo = ((XDBaseConnection)model.getXDConnection()).getXDLocaleInfo();
				
				// validate the date format of the constant
				if (type == XDDataTypeENC.DATE)
				{
					String format = localeInfo.getJavaDateFormat();
					
					getDate(format, rhs, request);
				} 
				else if (type == XDDataTypeENC.TIMESTAMP)
				{
					String format = localeInfo.getJavaTimestampFormat();
					
					getDate(format, rhs, request);
				}				
				
				AXAttributeValue attrVal = manager.createAXAttributeValue(AXAttributeValueTypeENC.CONSTANT);
				
				attrVal.setAlertDefinition(defItem);

				attrVal.setValue(rhs);
				
				if (type == XDDataTypeENC.BOOLEAN)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.BOOLEAN);
					rightType = AXAttributeValueDataTypeENC.BOOLEAN;
				}
				else if (type == XDDataTypeENC.DATE || type == XDDataTypeENC.TIMESTAMP)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.DATE);
					rightType = AXAttributeValueDataTypeENC.DATE;
				}
				else if (type == XDDataTypeENC.INTEGER || type == XDDataTypeENC.FLOAT)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.NUMBER);
					rightType = AXAttributeValueDataTypeENC.NUMBER;
				}
				else if (type == XDDataTypeENC.STRING)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.STRING);
					rightType = AXAttributeValueDataTypeENC.STRING;
				}
				
				cond.setAttributeValue(attrVal);
			}
			else if (isVariable.equals("true"))
			{		
				// A variable keeps rhs as its default value.
				AXAttributeValue attrVal = manager.createAXAttributeValue(AXAttributeValueTypeENC.VARIABLE);
				attrVal.setAlertDefinition(defItem);
				attrVal.setDefaultVariableValue(rhs);
				
				// set value, if it's not already been set
				
				if (attrVal.getValue() == null)
				{
					// When the value has not been set, the left property's DB name is used in
					// upper case. For example, "status" becomes "STATUS".
					String label = ((XDProperty)cond.getAttribute().getFormProperty()).getDBName();
					
					attrVal.setValue(label.toUpperCase());
				}
				
				if (type == XDDataTypeENC.BOOLEAN)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.BOOLEAN);
					rightType = AXAttributeValueDataTypeENC.BOOLEAN;
				}
				else if (type == XDDataTypeENC.DATE || type == XDDataTypeENC.TIMESTAMP)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.DATE);
					rightType = AXAttributeValueDataTypeENC.DATE;
				}
				else if (type == XDDataTypeENC.INTEGER || type == XDDataTypeENC.FLOAT)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.NUMBER);
					rightType = AXAttributeValueDataTypeENC.NUMBER;
				}
				else if (type == XDDataTypeENC.STRING)
				{
					attrVal.setAttributeValueDataType(AXAttributeValueDataTypeENC.STRING);
					rightType = AXAttributeValueDataTypeENC.STRING;
				}				
				
				cond.setAttributeValue(attrVal);
			}
			

			// set operation
			AXOperator oper = null;
			
			// The operator parameter is matched against each enum constant's toString form.
			if (AXOperatorTypeENC.DIVIDE.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.DIVIDE);
			else if (AXOperatorTypeENC.EQUAL.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.EQUAL);
			else if (AXOperatorTypeENC.GREATER.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.GREATER);
			else if (AXOperatorTypeENC.GREATER_EQUAL.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.GREATER_EQUAL);
			else if (AXOperatorTypeENC.LESSER.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.LESSER);
			else if (AXOperatorTypeENC.LESSER_EQUAL.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.LESSER_EQUAL);
			else if (AXOperatorTypeENC.MINUS.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.MINUS);
			else if (AXOperatorTypeENC.MULTIPLY.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.MULTIPLY);
			else if (AXOperatorTypeENC.NOOP.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.NOOP);
			else if (AXOperatorTypeENC.NOTEQUAL.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.NOTEQUAL);
			else if (AXOperatorTypeENC.PLUS.toString().equals(operator))
				oper = manager.createAXOperator(AXOperatorTypeENC.PLUS);
			
			//set attribute type
			oper.setLeftAttributeType(leftType);
			// The operator records both side types, taken from the mappings above.
			oper.setRightAttributeType(rightType);
			
			cond.setOperator(oper);
		}
		else if (condType.equals("compound"))
		{
			cond.setCompounded(true);
			condInfo.setCompounded(true);
			
			// For compound conditions, LHS and RHS are indexes into the condition list rather than
			// property names.
			int lhsid = Integer.parseInt(lhs);
			int rhsid = Integer.parseInt(rhs);
			
			ConditionInfo info = (ConditionInfo)vctConds.elementAt(lhsid);
			
			AXCondition leftCond = info.getCondition();
			// Each child condition gets the id "@" and has any object id cleared before it is
			// attached to the parent.
			leftCond.setId("@");
			if ( leftCond.getObjectID() != null )
				leftCond.setNullObjectID();
			
			cond.setLeftCondition(leftCond);
			
			condInfo.setLeftConditionInfo(info);
			
			info = (ConditionInfo) vctConds.elementAt(rhsid);
			AXCondition rightCond = info.getCondition();
			rightCond.setId("@");
			if ( rightCond.getObjectID() != null )
				rightCond.setNullObjectID();
			
			cond.setRightCondition(rightCond);
			
			condInfo.setRightConditionInfo(info);
			
			// Only AND and OR are recognised here. Any other operator value leaves the compound
			// condition without an operator.
			if (AXOperatorTypeENC.AND.toString().equals(operator))
				cond.setOperator(manager.createAXOperator(AXOperatorTypeENC.AND));
			else if (AXOperatorTypeENC.OR.toString().equals(operator))
				cond.setOperator(manager.createAXOperator(AXOperatorTypeENC.OR));
		}
		
		// On create, each existing entry that the new condition references gets its pointed flag
		// set before the new condition is appended. On modify these flags are not recomputed.
		if (!event.equals("modify"))	// add
		{
			for (int i = 0; i < vctConds.size(); i++)
			{
				ConditionInfo refCondInfo = (ConditionInfo)vctConds.elementAt(i);
				
				resetPointerInfo(condInfo, refCondInfo, "create");
			}
			
			// insert info in vector
			vctConds.addElement(condInfo);
		}
		
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->doModify(): Total Time: " + diff + " milliseconds", 5);
		}
		
		return model;
	}
	
	private Date getDate(String format, String cDate, PageRequest request) throws Exception
	{
		try
		{
			// SimpleDateFormat is lenient by default and parse(String) may stop before the end of
			// the text. Only text that fails to parse at the start is rejected.
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			Date dt = formatter.parse(cDate);
			return dt;
		}
		catch(Exception e)
		{
			String error1 = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.ADMIN.ALERTCFG.CONDITION.ERROR.INVALIDFORMAT1");
			String error2 = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.ADMIN.ALERTCFG.CONDITION.ERROR.INVALIDFORMAT2");
			
			// The error message joins the two localized fragments, the rejected value and the
			// expected pattern. For example, "abc" with "MM/dd/yyyy" yields "<first> abc
			// <second>MM/dd/yyyy".
			throw new Exception(error1+ " " + cDate + " " + error2 + format);
		}
	}
	
	/**
	 * Handle the "previousstep" event
	 * 
	 * @param	curStateId
	 * @param	request
	 * @return	AlertConfigurationModel
	 * @throws	Exception	When the method fails
	 */
	public AlertConfigurationModel doPrevious(String curStateId, PageRequest request) throws Exception
	{
		long starttime = 0;		
		
		if (Output.Debug)
		{
			Output.writeWithSessionId(request, "Start AlertConfigurationEventHandler->doPrevious()", 5);
			starttime = System.currentTimeMillis();
		}
		
		AlertConfigurationModel model = getSavedModel(curStateId, request);
		
		// As in doNext, the current page's input is stored before stepping back, so going
		// backwards keeps it.
		model.getCurrentOption().setOption(request);		
		model.setCurrentOption(model.getCurrentOption().getPreviousOption());
		
		if (Output.Debug)
		{
			long diff = System.currentTimeMillis() - starttime;
			
			Output.writeWithSessionId(request, "End AlertConfigurationEventHandler->doPrevious(): Total Time: " + diff + " milliseconds", 5);
		}
		
		return model;
	}
		
	protected AlertConfigurationModel getSavedModel(String curStateId, PageRequest request) throws Exception
	{
		// curStateId is not used. There is one model per component per session, and the result is
		// null when nothing has been stored yet.
		AlertConfigurationModel model = (AlertConfigurationModel) request.getSessionAttribute(_handler.getComponentName() + "_MODEL");
		
		return model;
	}
}
