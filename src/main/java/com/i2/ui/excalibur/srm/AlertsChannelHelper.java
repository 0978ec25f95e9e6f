/*
 * Checks that the alert inbox class and its log form exist on the session's connection, then reads
 * the inbox items for AlertsChannel. checkForAlertsModel stores the request that getInboxItems
 * later uses to find the connection. For that reason the check must be called first on the same
 * helper instance.
 */
package com.i2.ui.excalibur.srm;

import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXInboxItem;
import com.i2.explore.axapi.AXInboxItemSet;
import com.i2.explore.axapi.AXInboxManager;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.ui.utils.Output;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.Vector;

public class AlertsChannelHelper {
	
	/**
	 * Looks up the class by its database name, then scans every form descriptor for an exact,
	 * case-sensitive name match. Either lookup failing logs at level 5 and throws an Exception
	 * with a localized message.
	 */
	public void checkForAlertsModel(PageRequest request) throws Exception
	{
		_request = request;
		
		XDConnection conn = UIHelper.getSavedXDConnection(_request);
	
		XDClass cls = ((XDBaseConnection) conn).getXDClassByDBName("S_AIE_CLASS");
		
		if(cls == null) {
			Output.write("Alerts Channel Exception - Inbox Entry Class Not found", 5);		
			String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.AlertsChannel.CLASSNOTFOUND");
			throw new Exception(errMsg);
		}
		
		XDFormDescriptor[] descriptors = cls.getXDFormDescriptors();
		boolean isFormExists = false;
		for(int i=0; i<descriptors.length; i++) {
			if(descriptors[i].getName().equals("Alert Inbox - Log Form")) {
				isFormExists = true;
			}
		}
		
		if(!isFormExists) {
			Output.write("Alerts Channel Exception - Inbox Entry Form Not found", 5);
			String errMsg = LocalizationHelper.getLocalizedAlertMessage(request, "Excalibur.AlertsChannel.FORMNOTFOUND");
			throw new Exception(errMsg);
		}
	}
	
	/**
	 * Sets the connection's default batch size to the given value for this query and puts the old
	 * value back afterwards. Rows are read by index from 0 to the row count minus one. A null item
	 * set gives an empty vector rather than null.
	 */
	public Vector getInboxItems(int batchSize) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_request);
		int originalBatchSize = ((XDBaseConnection)conn).getDefaultBatchSize();
		((XDBaseConnection)conn).setDefaultBatchSize(batchSize);
		
		AXInboxManager inboxmanager = AXFramework.createAXInboxManager(conn);
		AXInboxItemSet itemSet = inboxmanager.getInboxItemsForAlertType(null);
		
		Vector vct = new Vector();
		if(itemSet != null) {
			int rows = ((AXPageable)itemSet).getNumberOfRows();
		
			for(int i = 0; i < rows; i++) {
				
				AXInboxItem item = itemSet.getInboxItem(i);

				vct.addElement(item);
			}
		}
		((XDBaseConnection)conn).setDefaultBatchSize(originalBatchSize);
		
		return vct;
	}
	
	/**
	 * Set by checkForAlertsModel and read by getInboxItems; it stays null until the check has run.
	 */
	private PageRequest _request = null;
}
