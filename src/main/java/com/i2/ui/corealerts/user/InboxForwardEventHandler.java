/*
 * Handles the inbox forward events on a model that is kept in the session under the component name
 * plus "_MODEL". The "load" event builds a fresh model with every user name and the current user's
 * mail address as the reply address. "loadItemSelector" redirects to a user selector page, and
 * "applyitemselector" merges the users picked there into the selection. "send" copies each
 * selected alert log entry into a new inbox item for every selected user and can also email the
 * alert. Every event except "load" reads the saved model, so "load" has to have run earlier in the
 * session.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertLogEntry;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXPersistableItem;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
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
import com.oreilly.servlet.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class InboxForwardEventHandler extends ExcaliburEventHandler 
{
	
	public InboxForwardEventHandler(ExcaliburComponent handler) {
		super(handler);
	}
	
	/**
	 * The before-hook does nothing, and the after-hook returns the model unchanged.
	 */
	public void beforeHandleEvent(String event, String curStateId, PageRequest pagerequest, InboxForwardModel model) throws ExcaliburException {
	}
		
	public InboxForwardModel afterHandleEvent(String event, String curStateId, PageRequest pagerequest, InboxForwardModel model, boolean handleEvent) throws ExcaliburException {
		return model;
	}
	
	
	/**
	 * Three-argument form that always returns null. The component calls the four-argument overload
	 * instead.
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId,PageRequest pagerequest)throws ExcaliburException {
		return null;
	}
	
	
	/**
	 * Events not aimed at this component return the saved model untouched. A null event is treated
	 * as "noop".
	 */
	public ExcaliburComponentModel handleEvent(String event, String curStateId,PageRequest pagerequest, InboxForwardComponent.InboxForwardParams params)throws ExcaliburException {
		
		try {
			InboxForwardModel model = null;  
			long starttime = 0;
			if (Output.Debug) {
				Output.writeWithSessionId(pagerequest, "Start InboxForwardEventHandler->handleEvent()", 5);
				starttime = System.currentTimeMillis();
			}
			
			if (!eventTargetedForThisComponent(pagerequest)) {
				return getSavedModel(curStateId, pagerequest); 
			}
			
			if (event==null) event = "noop";
			if(Output.Debug)
				Output.write("Event to be Handled ::: "+event, 1);
			
			if(event.equals("load")) 	
				model = (InboxForwardModel)doInitModel(curStateId , pagerequest);
			else if(event.equals("send")) 
				model = doSend(curStateId, pagerequest,params);
			else if(event.equals("applyitemselector"))
				model = doApplyItemSelector(curStateId,pagerequest);
			else {
				// Unknown events, including "noop", reuse the saved model and build one only when
				// the session has none. This branch returns early, so the end timing log is
				// skipped.
				model = (InboxForwardModel) getSavedModel(curStateId,pagerequest);
				if (model==null) model = (InboxForwardModel)doInitModel(curStateId , pagerequest);
				return model; 
			}
	
			if (Output.Debug) {
				long diff = System.currentTimeMillis() - starttime;
				Output.writeWithSessionId(pagerequest, "End ExcaliburNavigationEventHandler->handleEvent(): Total Time: "+diff+" milliseconds", 5);
			}
				
			return model;
		}catch(Exception e) {
			e.printStackTrace();
			throw new ExcaliburException(e,"eXcalibur: "+e.getMessage());
		}
	}
	
	/**
	 * Without the parsed params there is nothing to redirect, so this form always returns false.
	 */
	public boolean handlRedirectEvents(String event, String curStateId,PageRequest pagerequest)throws Exception {
		if(!eventTargetedForThisComponent(pagerequest)) return false;
		return false;
	}
	
	
	/**
	 * Handles only "loadItemSelector". For any other event, or on any exception, it returns false,
	 * and invoke goes on to normal event handling.
	 */
	public boolean handlRedirectEvents(String event, String curStateId,PageRequest pagerequest,InboxForwardComponent.InboxForwardParams params)throws Exception {
		
		if(!eventTargetedForThisComponent(pagerequest)) return false;
		
		boolean eventHandled = false;
		String url = null;
		MultipartRequest multiRequest = params.multi;
		try {
			if (event.equals("loadItemSelector")) {
				InboxForwardModel model = (InboxForwardModel)getSavedModel(curStateId,pagerequest);
				// The posted user selection is stored in the model before leaving, so that
				// doApplyItemSelector can merge it with the users picked on the selector page.
				String[] users = multiRequest.getParameterValues(_handler.getComponentName()+"_SELECTED_USERS");
				model.setSelectedUsers(users);
				String page = (String) ExcaliburUtil.getParameter(pagerequest, _handler, "page");
				InboxForwardConfigData configdata = (InboxForwardConfigData)((InboxForwardComponent)_handler).getConfigDataSource();
				String targetPage = configdata.getAlertItemSelectorPage();
				// For example, state "12" and page "inbox" give
				// "CLS_NAME=S_USR_CLASS&STATE=12&invokerPage=inbox". The selector page can then
				// return to the same state and page.
				String queryString = "CLS_NAME=S_USR_CLASS&STATE="+curStateId+"&invokerPage="+page;
				url = UIHelper.createPageURL(pagerequest, targetPage, "init" ,queryString);
				eventHandled = true;
			}
			if (eventHandled)
				UIHelper.redirect(pagerequest, url);
			
		}catch(Exception e){
			e.printStackTrace();
			eventHandled = false;
		}
		return eventHandled;
	}
	
	
	public ExcaliburComponentModel doInitModel(String curStateId , PageRequest pagerequest) throws Exception
	{
		long starttime = 0;
		if (Output.Debug) {
			Output.writeWithSessionId(pagerequest, "Start ExcaliburNavigationEventHandler->doInitModel()", 5);
			starttime = System.currentTimeMillis();
		}
		// A missing state id starts a new HttpState, so the model always has an id.
		if (curStateId==null) {
			HttpState state = ExcaliburUtil.initState(pagerequest);
			curStateId = state.getId();
		}
		
		XDConnection conn = UIHelper.getSavedXDConnection(pagerequest);
		
		String invokerPage = (String) ExcaliburUtil.getParameter(pagerequest, _handler, "invokerPage");
		String page = (String) ExcaliburUtil.getParameter(pagerequest, _handler, "page");
		InboxForwardModel model = new InboxForwardModel(conn,curStateId,page,invokerPage);

		String logIDs = (String)ExcaliburUtil.getParameter(pagerequest,_handler,"SELECTED_LOGID");
		String alerts = (String)ExcaliburUtil.getParameter(pagerequest,_handler,"SELECTED_ALERTS");
		model.setSelectedLogIDs(logIDs);
		model.setSelectedAlerts(alerts);
		
		Vector users = new Vector();
		
		XDClass cls = ((XDBaseConnection)conn).getXDClassByDBName("S_USR_CLASS");
		XDForm frm = cls.getDetailXDForm();
		XDFormProperty propName = frm.getXDFormPropertyByDBName("S_USR_NAME");
		XDFormProperty propMailAddr = frm.getXDFormPropertyByDBName("S_USR_MAILADDR");
		XDItemSet set = frm.getXDItemSet();
		// executeQuery returns the row count of the first page and getNextPage the count of the
		// next page. The loop collects names page by page until a count of 0.
		int rows = set.executeQuery();
		
		while (rows > 0) {
			for (int i = 0; i < rows; i++) {
				XDItem item = set.getXDItem(i);
				String user = item.getStringValue(propName);
				users.addElement(user);
			}
			rows = set.getNextPage();
		}
		
		// Set reply field to current user
		frm.clearAllValues();
		propName.setStringValue(((XDBaseConnection)conn).getXDUser().getLabel());	
		rows = set.executeQuery();
		if (rows > 0) {
			XDItem item = set.getXDItem(0);
			String userMailAddr = item.getStringValue(propMailAddr);
			if (userMailAddr!=null && !userMailAddr.equals("")) 
				model.setReplyAddr(userMailAddr);
		}
		
		
		// The user list is only set when at least one user was found.
		if (users.size() != 0) 
				model.setAllUsers(users);
			
		// Storing the model in the session replaces any earlier model of this component. The other
		// events read it back from there.
		pagerequest.setSessionAttribute(_handler.getComponentName()+"_MODEL",model);
		if (Output.Debug) {
			long diff = System.currentTimeMillis() - starttime;
			Output.writeWithSessionId(pagerequest, "End ExcaliburNavigationEventHandler->doInitModel(): Total Time: "+diff+" milliseconds", 5);
		}
		
		return model;
		
	}
	
	public InboxForwardModel doSend(String curStateId,PageRequest pagerequest,InboxForwardComponent.InboxForwardParams params) throws Exception {
		
		if (Output.Debug) 
			Output.writeWithSessionId(pagerequest, "Start InboxForwardEventHandler->doSend()", 5);
		long starttime = System.currentTimeMillis();
		InboxForwardModel model = (InboxForwardModel)getSavedModel(curStateId,pagerequest);
		String logIDs = model.getSelectedLogIDs();
		// The selected log ids come from the model as a "|"-separated list that was set at load
		// time.
		StringTokenizer tokenizer = new StringTokenizer(logIDs,"|");
		XDConnection conn = UIHelper.getSavedXDConnection(pagerequest);
		AXInboxManager manager = (AXInboxManager)AXFramework.createAXInboxManager(conn);
		
		
		// Init params
		
		MultipartRequest multiRequest = params.multi;
		String toaddress = multiRequest.getParameter(_handler.getComponentName()+"_EMAIL_ADDRESS");
		String header = multiRequest.getParameter(_handler.getComponentName()+"_EMAIL_HEADER");
		String subject = multiRequest.getParameter(_handler.getComponentName()+"_EMAIL_SUBJECT");
		String showdetail = multiRequest.getParameter(_handler.getComponentName()+"_SHOW_DETAIL");
		java.io.File file = multiRequest.getFile(_handler.getComponentName()+"_EMAIL_ATTACHMENT");
		Vector attachFiles = new Vector();
		if (file!=null) attachFiles.addElement(file);
		
		model.setEmailAddress(toaddress);
		model.setEmailHeader(header);
		model.setEmailSubject(subject);
		
		InboxForwardConfigData configdata = (InboxForwardConfigData)((InboxForwardComponent)_handler).getConfigDataSource();
		String from = configdata.getMailFrom();
		String strReplyTo = model.getReplyAddr();
		// With neither a configured sender nor a reply address, no mail could be sent. The method
		// reports an error and returns before any inbox item is created.
		if ((from==null || from.equals("")) && ((strReplyTo==null || strReplyTo.equals("")))) {
			String errorMsg = LocalizationHelper.getLocalizedAlertMessage(pagerequest,"SRM.ALERT.INBOXFWD.MISSING.MAILFROM.FIELD");
			model.setAlert(errorMsg);
			model.setHasError(true);
			return model;
		}
		
		String smtphost = configdata.getSMTPHost();
		
		Hashtable errorUsers = new Hashtable();
		Vector emailerrors = new Vector();
		boolean abort = false;
		
		// The posted user selection is stored in the model so that the page shows it again after
		// sending.
		String[] users = multiRequest.getParameterValues(_handler.getComponentName()+"_SELECTED_USERS");
		model.setSelectedUsers(users);
		
		// loop through alert items
		while (tokenizer.hasMoreElements()) {
			String logidtokenizer = (String)tokenizer.nextToken();
			AXInboxItem olditem = manager.getInboxItem(logidtokenizer);
			String strErrorUsers = "";
			AXInboxItem newitem = null;
			if (users!=null) {
				// Duplicate alert, assign to each user
				for (int i = 0; i < users.length; i++) {
					try {
						newitem = (AXInboxItem)manager.createAXInboxItem();
						
						// A failed save and an AXException both add the user to the failure list
						// of this alert.
						boolean result = makeLogEntries(olditem,newitem,users[i],manager);
						if (!result)
							strErrorUsers += users[i]+",";
					} catch (AXException axex) {
						strErrorUsers += users[i]+",";
					}
				}
				// The trailing comma is cut off, so "ann,bob," becomes "ann,bob". Entries are
				// keyed by alert name, so a later item with the same alert name replaces the
				// earlier entry.
				if (!strErrorUsers.equals("")) {
					int index = strErrorUsers.lastIndexOf(",");
					if (index != -1) 
						strErrorUsers = strErrorUsers.substring(0,index);
					errorUsers.put(olditem.getAlertDefName(),strErrorUsers);
				}
			}
			
			// send email
			if (abort) continue;
			if (toaddress!=null && !toaddress.equals("")) {
				// The mail body is the header, then the log description, then the detail
				// description when "_SHOW_DETAIL" is "true", each on its own line.
				String message = header;
				String desc = olditem.getLogDescription();
				if (desc!=null) message += "\n" + desc;
				if (showdetail!=null && showdetail.equals("true")) {
					model.setShowDetail(true);
					desc = olditem.getDetailLogDescription();
					if (desc!=null) message += "\n" + desc;
				}
				
				// Recipients are split on commas only and not trimmed, so "a@x, b@y" yields "a@x"
				// and " b@y".
				StringTokenizer addtokenizer = new StringTokenizer(toaddress,",");
				int tokens = addtokenizer.countTokens();
				String arrToAdd[] = new String[tokens];
				int count = 0;
				while (addtokenizer.hasMoreTokens()) {
					arrToAdd[count] = addtokenizer.nextToken();
					count++;
				}
				String replyTo[] = null;
				// A known reply address is used as both the reply-to and the sender, overriding
				// the configured sender for this and every later mail.
				if (strReplyTo!=null) {
					replyTo = new String[1];
					replyTo[0] = strReplyTo;
					from = strReplyTo;
				}
				boolean mailsuccess = AlertMailHelper.sendMail(arrToAdd,from,replyTo,subject,message,attachFiles,smtphost);
				if (!mailsuccess) {
					abort = true;
				}
			}
		}
		String message = "";
		// User failures give one "<br>"-terminated line per alert, and a mail failure appends its
		// own message after them. The confirmation is shown only when nothing failed.
		if (errorUsers.size() > 0 || abort) {
			if (errorUsers.size() > 0) {
				String errorMsg = LocalizationHelper.getLocalizedAlertMessage(pagerequest,"SRM.ALERT.INBOXFWD.ERROR");
				String errorMsgTo = LocalizationHelper.getLocalizedAlertMessage(pagerequest,"SRM.ALERT.INBOXFWD.ERRORTO");
				Enumeration enumeration = errorUsers.keys();
				while (enumeration.hasMoreElements()) {
					String alertname = (String)enumeration.nextElement();
					String errusers = (String)errorUsers.get(alertname);
					message += errorMsg + " " + alertname + " " + errorMsgTo + " " + errusers + "<br>";
				}
				model.setAlert(message);
				model.setHasError(true);
			}
			if (abort) {
				String emailErrorMsg = LocalizationHelper.getLocalizedAlertMessage(pagerequest,"SRM.ALERT.INBOXFWD.EMAILERROR");
				message += emailErrorMsg;
				model.setAlert(message);
				model.setHasError(true);
			}
		} else {
			String successMsg = LocalizationHelper.getLocalizedAlertMessage(pagerequest,"SRM.ALERT.INBOXFWD.CONFIRMATION");
			model.setAlert(successMsg);
		}
						
		long diff = System.currentTimeMillis() - starttime;
		if (Output.Debug) 
			Output.writeWithSessionId(pagerequest, "End InboxForwardEventHandler->doSend(): Total Time: "+diff+" milliseconds", 5);
		
		return model;
	}
	
	public InboxForwardModel doApplyItemSelector(String curStateId, PageRequest pagerequest) throws Exception {
		
		InboxForwardModel model = (InboxForwardModel)getSavedModel(curStateId,pagerequest);
		
		// The selector returns comma-separated object ids. They are turned into the "|"-separated
		// form that setObjectIDProperty receives, so the query returns only the picked users.
		String objIds = (String)ExcaliburUtil.getParameter(pagerequest,_handler,"OBJ_IDS");
		objIds = objIds.replace(',','|');
		XDConnection conn = UIHelper.getSavedXDConnection(pagerequest);
		XDClass cls = ((XDBaseConnection)conn).getXDClassByDBName("S_USR_CLASS");
		XDForm frm = cls.getDetailXDForm();
		frm.setObjectIDProperty(objIds);
		XDItemSet iset = frm.getXDItemSet();
		XDFormProperty propName = frm.getXDFormPropertyByDBName("S_USR_NAME");
		int rows = iset.executeQuery();
		
		ArrayList userList = new ArrayList();
		for (int i = 0; i < rows; i++) {
			userList.add(iset.getStringValue(i,propName));
		}
		// Earlier selections are appended after the new picks unless already present. For example,
		// picks [C, A] with an existing selection [A, B] give [C, A, B].
		String[] existingUsers = model.getSelectedUsers();
		if (existingUsers!=null) {
			for (int i=0; i < existingUsers.length; i++) {
				if (!userList.contains(existingUsers[i]))
					userList.add(existingUsers[i]);
			}
		}
		String[] userArray = new String[userList.size()];
		for (int i=0; i < userList.size(); i++) {
			userArray[i] = (String)userList.get(i);
		}
		
		model.setSelectedUsers(userArray);
		return model;
	}
	
	
	
	/**
	 * Copies the old item's alert name, descriptions, timestamp and item object into a new log
	 * entry and saves it. If that succeeds, it saves a new inbox item that points at the new log
	 * id, keeps the old priority, has status NEW and belongs to userName. It returns false if
	 * either save fails. When only the second save fails, the new log entry stays saved.
	 */
	private boolean makeLogEntries(AXInboxItem oldItem, AXInboxItem newItem, String userName,AXInboxManager manager)throws AXException {
		AXAlertLogEntry newLogEntry = (AXAlertLogEntry)manager.createAXAlertLogEntry();
		newLogEntry.setAlertName(oldItem.getAlertDefName());
		newLogEntry.setDescription(oldItem.getLogDescription());
		newLogEntry.setDetailDescription(oldItem.getDetailLogDescription());
		newLogEntry.setTimeStamp(oldItem.getLogTimeStamp());
		newLogEntry.setItemObject(oldItem.getItemObject());
		if (((AXPersistableItem)newLogEntry).saveToDB()) {
			AXInboxItem inboxItem = (AXInboxItem)manager.createAXInboxItem();
			inboxItem.setLogId(newLogEntry.getId());
			inboxItem.setPriority(oldItem.getPriority());
			inboxItem.setStatus(AXAlertItemStatusENC.NEW);
			inboxItem.setUser(userName);
			boolean ok = ((AXPersistableItem)inboxItem).saveToDB();
			return ok;
		}
		return false;
	}
	
	/**
	 * The state id is not used. The model is the single session attribute of this component, or
	 * null when none has been stored.
	 */
	protected InboxForwardModel getSavedModel(String curStateId,PageRequest pagerequest) throws Exception {
		InboxForwardModel model = null;
		model = (InboxForwardModel)pagerequest.getSessionAttribute(_handler.getComponentName()+"_MODEL");
		return model;
	}
    
}
