/*
 * Renders a page channel that lists alert inbox entries as XML and dispatches actions on a single
 * entry. invoke first has AlertsChannelHelper check that the inbox data model exists and load
 * inbox items with the channel's batch size. It then uses the EVENT parameter to do one of three
 * things: write the listing, redirect to the entry detail page, or run the action handler class
 * configured on the alert's classification. The listing is an InboxHeader element with one Header
 * per visible column, followed by an InboxEntries element with one Entry per item, each holding
 * matching Col cells. The header and row builders read the same two display flags, so the optional
 * detail and notification columns appear in both or in neither.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXAlertItemStatusENC;
import com.i2.explore.axapi.AXAlertPriorityENC;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXXMLAlertData;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.ui.corealerts.user.AlertActionHandler;
import com.i2.ui.corealerts.user.AlertHomePageComponent;
import com.i2.ui.excalibur.ExcaliburConfigData;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

public class AlertsChannel extends ChannelHandler {
	/**
	 * Element names of the XML this channel writes: InboxHeader wraps Header cells, InboxEntries
	 * wraps Entry rows, and each Entry holds Col cells whose label attribute matches a Header
	 * label.
	 */
	public static final String T_INBOXENTRIES = "InboxEntries";
	public static final String T_INBOXHEADER = "InboxHeader";
	public static final String T_HEADER = "Header";
	public static final String T_ENTRY = "Entry";
	public static final String T_COL = "Col";
	
	/**
	 * The items are loaded before the event is examined because the no-event path, the
	 * unknown-event path and a completed action handler all render the listing with them. Any
	 * exception, including the helper's missing-class or missing-form error, leaves this method
	 * wrapped in a ChannelException.
	 */
	public void invoke(PageRequest request) throws ChannelException
	{
		try {
			String event = request.getParameter("EVENT");
		
			AlertsChannelHelper helper = new AlertsChannelHelper();
			// Must run before getInboxItems: it stores the request in the helper, and
			// getInboxItems takes its connection from that stored request.
			helper.checkForAlertsModel(request);
			
			int batchSize = getChannelData().getBatchSize();
			Vector vctItems = helper.getInboxItems(batchSize);
			
			// A request with no EVENT parameter only renders the listing.
			if(event == null) {
				addAlertsInfo(request, vctItems);
				return;
			}
			else if(event.equals("action")) {
				String logID = request.getParameter("LOG_ID");
				String invokerPage = request.getParameter("INVOKER_PAGE");
				
				// These session values let the action handler and whatever page it leads to see
				// which entry is being acted on and the page to return to.
				request.setSessionAttribute("ALERT_ACTION_LOG_ID", logID);
				request.setSessionAttribute("ALERT_ACTION_EVENT", "load");
				request.setSessionAttribute("ALERT_ACTION_INVOKER_PAGE", invokerPage);
				
				XDConnection conn = UIHelper.getSavedXDConnection(request);
				AXInboxManager inboxmanager = AXFramework.createAXInboxManager(conn);
				// The handler class is found in three steps: the inbox item by log id, then its
				// alert definition by name, then the definition's classification.
				AXInboxItem item = inboxmanager.getInboxItem(logID);
				String alertName = item.getAlertDefName();
				AXAlertDefManager manager = AXFramework.createAXAlertDefManager(conn);
				AXAlertDefItem alertItem = manager.getAlert(alertName);
				String classifName = alertItem.getClassificationName();
				
				// With no classification or no handler class, control falls through to the same
				// detail-page redirect that the detail event uses.
				if(classifName != null) {
					AXAlertClassification classification = 
						manager.getAlertClassification(classifName);
			
					String handlerClass = classification.getActionHandler();
					if(handlerClass != null)
					{
						try
						{
							String detailXML = item.getDetailLogDescription();
							// The entry's detail description is parsed and put in the session
							// before the handler is created, so the handler can read the alert
							// data during invoke.
							AXXMLAlertData alertData = new AXXMLAlertData(detailXML);
							request.setSessionAttribute("ALERT_ACTION_XML_ALERT_DATA", alertData);
							// The class is loaded by name and built through its no-argument
							// constructor. A class that is not an AlertActionHandler fails the
							// cast, and instantiation errors reach the outer catch. A
							// ClassNotFoundException is only printed, after which the detail-page
							// redirect below runs.
							AlertActionHandler handler = (AlertActionHandler) Class.forName(handlerClass).newInstance();
							String redirectUrl = handler.invoke(request);
							// A non-null URL from the handler ends the request with a redirect;
							// null means the handler is done and the listing is rendered.
							if(redirectUrl != null)
							{
								UIHelper.redirect(request, redirectUrl);
								return;
							}
							
							addAlertsInfo(request, vctItems);
							return;
						}
						 catch (ClassNotFoundException e)
						 {
							e.printStackTrace();
						 }
					}
				}
				
				// Parameter values are concatenated as received; LOG_ID=42 and INVOKER_PAGE=Home
				// give "LOG_ID=42&invokerPage=Home". Note the lower-case key used for the invoker
				// page.
				String url = UIHelper.createPageURL(request, "InboxEntryDetailPage", "load", 
						"LOG_ID=" + logID + "&invokerPage=" + invokerPage);
			
				UIHelper.redirect(request, url);
			}
			else if(event.equals("detail")) {
				String logID = request.getParameter("LOG_ID");
				String invokerPage = request.getParameter("INVOKER_PAGE");
				
				String url = UIHelper.createPageURL(request, "InboxEntryDetailPage", "load", 
						"LOG_ID=" + logID + "&invokerPage=" + invokerPage);
			
				UIHelper.redirect(request, url);
			}
			else
				addAlertsInfo(request, vctItems);
		}catch(Exception e) {
			throw new ChannelException(e);
		}
	}
	
	/**
	 * Writes the header block first, then the entries block. The rows attribute is the item count
	 * as text, for example three items give rows="3". A null vector yields an empty InboxEntries
	 * element with no rows attribute.
	 */
	private void addAlertsInfo(PageRequest request, Vector vctItems) throws Exception
	{
		XMLData xmlData = request.getXMLData();
		
		addHeaderInfo(xmlData, request);

		Hashtable attributes = new Hashtable();
		if(vctItems != null) {
			int size = vctItems.size();
			
			attributes.put("rows", size + "");
		
			xmlData.addStartTag(AlertsChannel.T_INBOXENTRIES, attributes);
			addInboxInfo(xmlData, vctItems);
		}
		else {
			xmlData.addStartTag(AlertsChannel.T_INBOXENTRIES);
		}
		
		xmlData.addEndTag(AlertsChannel.T_INBOXENTRIES);
	}
	
	/**
	 * Column order is detail (optional), status, alertname, priority, date, then notificationmsg
	 * (optional). That gives four headers with both flags off and six with both on. Each Header
	 * carries a fixed label key and a localized value text.
	 */
	private void addHeaderInfo(XMLData data, PageRequest request) throws AXException
	{
		ExcaliburConfigData config = new ExcaliburConfigData(new AlertHomePageComponent());
		boolean isShowNotificationMsg = config.getBoolValue("showNotification");
		boolean isShowDetailIcon = config.getBoolValue("showDetailIcon");
		
		data.addStartTag(AlertsChannel.T_INBOXHEADER);
		
		// This table is replaced before every use below, so no attribute carries over from one
		// Header to the next.
		Hashtable attributes = new Hashtable();
		String label;
		
		if(isShowDetailIcon) {
			// add td show detail icon header
			attributes = new Hashtable();
			label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.VIEW");
			attributes.put("label", "detail");
			attributes.put("value", label);
			
			data.addStartTag(AlertsChannel.T_HEADER, attributes);
			data.addEndTag(AlertsChannel.T_HEADER);
		}
		
		// add td status header
		attributes = new Hashtable();
		label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.STATUS");
		attributes.put("label", "status");
		attributes.put("value", label);
		
		data.addStartTag(AlertsChannel.T_HEADER, attributes);
		data.addEndTag(AlertsChannel.T_HEADER);
		
		// add td alert name header
		attributes = new Hashtable();
		label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.ALERTNAME");
		attributes.put("label", "alertname");
		attributes.put("value", label);
		
		data.addStartTag(AlertsChannel.T_HEADER, attributes);
		data.addEndTag(AlertsChannel.T_HEADER);
	
		// add td Priority header
		attributes = new Hashtable();
		label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.PRIORITY");
		attributes.put("label", "priority");
		attributes.put("value", label);
		
		data.addStartTag(AlertsChannel.T_HEADER, attributes);
		data.addEndTag(AlertsChannel.T_HEADER);
	
		// add td Date info header
		attributes = new Hashtable();
		label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.DATE");
		attributes.put("label", "date");
		attributes.put("value", label);
		
		data.addStartTag(AlertsChannel.T_HEADER, attributes);
		data.addEndTag(AlertsChannel.T_HEADER);
	
		if(isShowNotificationMsg) {
			// add td notification msg header
			attributes = new Hashtable();
			label = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.LABEL.NOTIFICATIONMESSAGE");
			attributes.put("label", "notificationmsg");
			attributes.put("value", label);

			data.addStartTag(AlertsChannel.T_HEADER, attributes);
			data.addEndTag(AlertsChannel.T_HEADER);
		}
		
		data.addEndTag(AlertsChannel.T_INBOXHEADER);
	}
	
	/**
	 * Re-reads the same two flags as addHeaderInfo so every row has the same columns in the same
	 * order as the header. An XDException raised while reading an item is rethrown as an
	 * AXException carrying its text.
	 */
	private void addInboxInfo(XMLData data, Vector vctItems) throws AXException
	{
		
		ExcaliburConfigData config = new ExcaliburConfigData(new AlertHomePageComponent());
		boolean isShowNotificationMsg = config.getBoolValue("showNotification");
		boolean isShowDetailIcon = config.getBoolValue("showDetailIcon");
		
		try
		{
			int size = vctItems.size();
			
			for(int i = 0; i < size; i++) {
				// The vector is expected to hold only AXInboxItem objects; any other element fails
				// this cast.
				AXInboxItem item = (AXInboxItem) vctItems.elementAt(i);
				
				String logId = item.getLogId();
				
				Hashtable attributes = new Hashtable();
				// row_id is the zero-based position in the vector, while log_id is omitted when
				// the item has none.
				attributes.put("row_id", i + "");
				if(logId != null)
					attributes.put("log_id", logId);
					
				data.addStartTag(AlertsChannel.T_ENTRY, attributes);
			
				AXAlertItemStatusENC status = item.getStatus();
				AXAlertPriorityENC priority = item.getPriority();
				String displayLabel = item.getAlertDisplayLabel();
				String alertName;
				// The shown name prefers the display label, falls back to the definition name, and
				// ends as an empty string if both are null.
				if(displayLabel!=null) {
					alertName = displayLabel;
				} else {
					alertName = item.getAlertDefName();
				}
				String date = item.getLogTimeStamp();
				String notificationMsg = item.getLogDescription();
				
				// The detail cell carries no text, only its label.
				if(isShowDetailIcon) {
					// add td show detail icon info
					attributes = new Hashtable();
					attributes.put("label", "detail");
					
					data.addStartTag(AlertsChannel.T_COL, attributes);
					data.addEndTag(AlertsChannel.T_COL);
				}
				
				// add td status info
				attributes = new Hashtable();
				attributes.put("label", "status");
				
				data.addStartTag(AlertsChannel.T_COL, attributes);
				// Null values are written as empty strings so that every Col element has text
				// content.
				if(status == null)
					data.addString("");
				else
					data.addString(status.toString());
				data.addEndTag(AlertsChannel.T_COL);
				
				// add td alert name info
				attributes = new Hashtable();
				attributes.put("label", "alertname");
				
				data.addStartTag(AlertsChannel.T_COL, attributes);
				if(alertName == null)
					alertName = "";
				data.addString(alertName);
				data.addEndTag(AlertsChannel.T_COL);
		
				// add td priority info
				attributes = new Hashtable();
				attributes.put("label", "priority");
				
				// The urgent flag must be in the table before addStartTag, since attributes are
				// written with the start tag. It is set only when the priority's string form is
				// exactly "URGENT".
				if(priority != null) {
					if(priority.toString().equals("URGENT"))
						attributes.put("urgent", "true");
				}
								
				data.addStartTag(AlertsChannel.T_COL, attributes);
				if(priority == null)
					data.addString("");
				else
					data.addString(priority.toString());
				data.addEndTag(AlertsChannel.T_COL);
		
				// add td date info
				attributes = new Hashtable();
				attributes.put("label", "date");
				
				data.addStartTag(AlertsChannel.T_COL, attributes);
				if(date == null) 
					date = "";
				data.addString(date);
				data.addEndTag(AlertsChannel.T_COL);
		
				if(isShowNotificationMsg) {
					// add td notification message info
					attributes = new Hashtable();
					attributes.put("label", "notificationmsg");
				
					data.addStartTag(AlertsChannel.T_COL, attributes);
					if(notificationMsg == null)
						notificationMsg = "";
					data.addString(notificationMsg);
					data.addEndTag(AlertsChannel.T_COL);
				}
					
				data.addEndTag(AlertsChannel.T_ENTRY);
			}
		}
		catch(XDException e)
		{
			throw new AXException(e.toString());
		}
	}
}
