package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertAction;
import com.i2.explore.axapi.AXAlertActionItemSet;
import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertClassificationItemSet;
import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefItemSet;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXAlertPermission;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.axapi.AXTimerAgent;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDUser;

import java.util.Locale;

/**
 * Facade over the XD connection for alert definitions, permissions, classifications, actions,
 * expressions and timer agents. Call setConnection before anything else. Until then _connection is
 * null, and the factories pass that null on as is.
 */
public class AXAlertDefManagerImp implements AXAlertDefManager
{
	/**
	 * This method is used to create  the {@link AXAlertDefItem} object 
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItem createAXAlertDefItem() throws AXException
	{
		// The new item is bound to the connection current at this moment. A later setConnection
		// does not rebind it.
		AXAlertDefItem alert = new AXAlertDefItemImp(_connection);
		return alert;
	}
	
	/**
	 * This method is used to create  the {@link AXAlertDefItem} object for given name. 
	 * @param alertName - name of the alert
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItem createAXAlertDefItem(String alertName) throws AXException
	{
		AXAlertDefItem alert = new AXAlertDefItemImp(_connection);
		alert.setName(alertName);
		return alert;
	}
	
	/**
	 * This method is used to factory API for creating a permission object 
	 * for the alert definition.
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertPermission createAXAlertPermission() throws AXException
	{
		AXAlertPermission perm = new AXAlertPermissionImp(_connection);
		return perm;
	}
	/**
	 * This method is used to create the {@link AXExpressionItem} object.
	 * @throws AXException If any internal system exception.
	 */
	public AXExpressionItem createAXExpressionItem() throws AXException
	{
		AXExpressionItem expression = new AXExpressionItemImp(_connection);
		return expression;
	}
	
	/**
	 * This method is used to create an {@link AXAlertClassification} object. 
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertClassification createAXAlertClassification() throws AXException
	{
		AXAlertClassification classification = new AXAlertClassificationImp(_connection);
		return classification;
	}
	
	/**
	 * This method is used to get an {@link AXAlertClassification} object.
     * This method will return an {@link AXAlertClassification} object
     * for the given name if it is found in the system or else null is returned.
     * 
     * @param classification - classification name for which whose object is required.
     * @return AXALertClassification object.
	 * @exception AXException If there is any system exception.
     */
	public AXAlertClassification getAlertClassification(String classification) throws AXException
	{
		try
		{
			// Lookup by the name typed in the detail form. When several rows match, only the first
			// is returned. Zero rows gives null, not an exception. A null name is not rejected
			// here, unlike getAlertAction.
			XDClass classifCls = _connection.getXDClassByDBName(AXConstants.ALERT_CLASSIFICATION_CLASS);
			XDForm form = classifCls.getDetailXDForm();
			XDFormProperty propName = form.getXDFormPropertyByDBName(AXConstants.ALERT_CLASSIF_NAME);
			propName.setStringValue(classification);
			XDItemSet iSet = form.getXDItemSet();
			int rows = iSet.executeQuery();
			AXAlertClassification classif = null;
			if (rows > 0) 
			{
				XDItem item = iSet.getXDItem(0);
				classif = new AXAlertClassificationImp(item);
			} 

			return classif;		
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
    } 
	
	/**
     * This method is used to get a collection of {@link AXAlertClassification} objects
     * This method will return a collection of {@link AXAlertClassification} objects
     * which was added to the system.
	 * @exception AXException If there is any system exception.
     */
	public AXAlertClassificationItemSet getAlertClassifications() throws AXException
	{
		try
		{
			XDClass classifCls = _connection.getXDClassByDBName(AXConstants.ALERT_CLASSIFICATION_CLASS);
			XDForm form = classifCls.getDetailXDForm();
			form.getXDFormPropertyByDBName(AXConstants.ALERT_CLASSIF_NAME);
			XDItemSet iSet = form.getXDItemSet();
			iSet.executeQuery();
			// Every classification is returned, because no criterion is set on the form before the
			// query.
			AXAlertClassificationItemSet classifSet = new AXAlertClassificationItemSetImp(iSet);
			return classifSet;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	/**
	 * This method is used to get an {@link AXAlertAction} object.
     * This method will return an {@link AXAlertAction} object
     * for the given name if it is found in the system or else null is returned.
     * 
     * @param actionName - action name for which whose object is required.
     * @return AXAlertAction object.
	 * @exception AXException If there is any system exception.
	 * @exception AXException.NullValueSpecifiedException If the given name is null.
     * @see AXAlertAction
	 */
	public AXAlertAction getAlertAction(String actionName) throws AXException
	{
		try
		{
			// Rejects a null name before any form or query is touched.
			if (actionName == null)
				throw new AXException.NullValueSpecifiedException();
			
			XDClass actionCls = _connection.getXDClassByDBName(AXConstants.ALERT_ACTION_CLASS);
			XDForm form = actionCls.getDetailXDForm();
			XDFormProperty propName = form.getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_NAME);
			propName.setStringValue(actionName);
			XDItemSet iSet = form.getXDItemSet();
			int rows = iSet.executeQuery();
			AXAlertAction action = null;
			if (rows > 0) 
			{
				XDItem item = iSet.getXDItem(0);
				action = new AXAlertActionImp(item);
			} 

			return action;		
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
    } 
	
	/**
     * This method is used to get a collection of {@link AXAlertAction} objects
     * This method will return a collection of {@link AXAlertAction} objects
     * which was added to the system.
	 * @exception AXException If there is any system exception.
     */
	public AXAlertActionItemSet getAlertActions() throws AXException
	{
		try
		{
			XDClass actionCls = _connection.getXDClassByDBName(AXConstants.ALERT_ACTION_CLASS);
			XDForm form = actionCls.getDetailXDForm();
			form.getXDFormPropertyByDBName(AXConstants.ALERT_ACTION_NAME);
			XDItemSet iSet = form.getXDItemSet();
			iSet.executeQuery();
			AXAlertActionItemSet actionSet = new AXAlertActionItemSetImp(iSet);
			return actionSet;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
    } 
		
	/**
	 * This method is used to create an {@link AXAlertAction} object. 
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertAction createAXAlertAction() throws AXException
	{
		AXAlertAction action = new AXAlertActionImp(_connection);
		return action;
	}

	/**
	 * Sets the XDConnection to be used by the manager.
	 * @param connection - XDConnection object to be used
	 * @throws AXException If any internal system exception.
	 */
	public void setConnection(XDConnection connection) throws AXException
	{
		// Assigned before the locale lookup, so the connection stays set even when that lookup
		// throws.
		_connection = connection;
		
		try 
		{
			_locale = connection.getXDLocaleInfo().getLocale();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Fetches a list of alerts which are created by the user specified and the alert with the specified name. 
	 * The creating user is matched through the S_ROT_CREATE_USR_ID property.
	 * @param alertName - name of the alert to be retrieved
	 * @param userName - name of the user who created the alerts
	 * @return {@link AXAlertDefItemSet} object
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItemSet getAlerts(String alertName, String userName) throws AXException
	{
		try 
		{
			if (!_initialized)
			{
				// Builds the cached alert form on first use. Every getAlerts variant must do this,
				// because getUserAlerts reads _alertClass without a check.
				initialize();
			}
			
			AXAlertDefItemSet defSet = getUserAlerts(alertName, userName, null);
			return defSet;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Fetches a list of alerts which are created by the user specified and whose public flag matches <code>isPublicAlert</code>. 
	 * @param userName - name of the user who created the alerts
	 * @param isPublicAlert - a boolean flag indicating whether the required alert should be public or private
	 * @return {@link AXAlertDefItemSet} object
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItemSet getAlerts(String userName, boolean isPublicAlert) throws AXException
	{
		try 
		{
			if (!_initialized)
			{
				initialize();
			}

			// A non-null Boolean makes getUserAlerts filter on the public flag. A null Boolean
			// would skip the filter entirely.
			AXAlertDefItemSet defSet = getUserAlerts(null, userName, new Boolean(isPublicAlert));
			return defSet;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Fetches a list of alerts for the specified user
	 * @param user - user object of the XD system
	 * @return {@link AXAlertDefItemSet} object
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItemSet getAlerts(XDUser user) throws AXException
	{
		try 
		{
			if (!_initialized)
			{
				initialize();
			}
			// The user is matched by its label against the creator's S_USR_NAME, not by any id.
			AXAlertDefItemSet defSet = getUserAlerts(null, user.getLabel(), null);
			return defSet;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Fetches a list of all the alerts
	 * @return {@link AXAlertDefItemSet} object
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItemSet getAlerts() throws AXException
	{
		try 
		{
			if (!_initialized)
			{
				initialize();
			}
			// Three nulls mean no criterion is set in getUserAlerts, so the query is unfiltered.
			AXAlertDefItemSet defSet = getUserAlerts(null, null, null);
			return defSet;		
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Fetches a list of alerts for the specified alert type
	 * @param type - type of the alert to be retrieved; if null, all alerts are returned
	 * @return {@link AXAlertDefItemSet} object
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItemSet getAlertsForType(String type) throws AXException
	{
		try 
		{
			if (!_initialized)
			{
				initialize();
			}
			
			// A null type returns every alert instead of querying for a null classification name.
			if (type == null)
				return getAlerts();
			
			XDFormProperty classifPtr = _alertForm.getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PTR_CLASSIFICATION);
			// The criterion goes on the classification name reached through the pointer property,
			// so alerts are matched by classification name.
			XDFormProperty classifName = (XDFormProperty) classifPtr.getPointedPrimaryKeyByDBName(AXConstants.ALERT_CLASSIF_NAME);
			classifName.setStringValue(type);

			XDItemSet iSet = _alertForm.getXDItemSet();
			iSet.setBatchSize(_connection.getDefaultBatchSize());
			iSet.executeQuery();
			AXAlertDefItemSet defSet = new AXAlertDefItemSetImp(iSet);
			return defSet;		
		}
		catch (XDException xd)
		{
 			throw new AXException(xd);
		}
	}
	
	/**
	 * Loads an alert for the specified alert name 
	 * @param alertName - name of the alert
	 * @return {@link AXAlertDefItem} for the given name or null 
	 * if no alert definitions have been added for the given name.
	 * @throws AXException If any internal system exception.
	 */
	public AXAlertDefItem getAlert(String alertName) throws AXException
	{
		try 
		{
			if (!_initialized)
			{
				initialize();
			}
			
			AXAlertDefItemSet set = getUserAlerts(alertName, null, null);
			// Only the first matching definition is returned. Zero rows gives null.
			if (set.getNumberOfRows() <= 0)
				return null;
				
			return set.getAlertDefItem(0);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Gets the expression item for the given name
	 * @param name - name of the expression
	 * @return {@link AXExpressionItem} object for the given name, or null if none is found
	 * @throws AXException If any internal system exception.
	 */
	public AXExpressionItem getAXExpressionItem(String name) throws AXException
	{
		AXExpressionItem retItem = null;
		try 
		{
			XDClass expClass = _connection.getXDClassByDBName(AXConstants.EXPRESSION_CLASS);
			XDForm expForm = expClass.getDetailXDForm();
			// The lookup matches on the literal S_EXN_NAME property. Only the first matching row
			// is used.
			XDFormProperty nameProp = expForm.getXDFormPropertyByDBName("S_EXN_NAME");
			nameProp.setStringValue(name);
			XDItemSet iSet = expForm.getXDItemSet();
			iSet.setBatchSize(_connection.getDefaultBatchSize());
			int rows =iSet.executeQuery();
			if (rows > 0)
			{
				XDItem item = iSet.getXDItem(0);
				retItem = new AXExpressionItemImp(item);
			}
			return retItem;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Removes the alerts passed in an array from the system
	 * @param alerts - an array of {@link AXAlertDefItem} objects
	 * @return the result of removing the last alert, or <code>true</code> if the array is empty
	 * @throws AXException If any internal system exception.
	 */
	public boolean removeAlerts(AXAlertDefItem[] alerts) throws AXException
	{
		// A null array throws NullPointerException here, outside the try, not an AXException.
		int noOfItems = alerts.length;
		// Starts true so an empty array reports success. Each pass overwrites it, so an earlier
		// false is lost and only the last removal decides the result.
		boolean status = true;
		try 
		{
			for (int i = 0; i < noOfItems; i ++ )
			{
				AXAlertDefItem item = alerts[i];
				// Items are removed one by one with no rollback. If one throws, the items before
				// it stay removed and the rest are not attempted.
				status = item.removeFromDB();
			}
			
			return status;		
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
	} 
	
	/**
	 * Saves the alerts passed in an array to the DB
	 * @param alerts - an array of {@link AXAlertDefItem} objects
	 * @return the result of saving the last alert, or <code>false</code> if the array is empty
	 * @throws AXException If any internal system exception.
	 */
	public boolean saveAlerts(AXAlertDefItem[] alerts) throws AXException
	{
		int noOfItems = alerts.length;
		// Starts false, unlike removeAlerts, so an empty array reports failure. Only the last save
		// decides the result.
		boolean status = false;
		try 
		{
			for (int i = 0; i < noOfItems; i++)
			{
				AXAlertDefItem item = alerts[i];
				// Saves are not undone when a later item throws.
				status = item.saveToDB();
			}
			return status;		
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
	}
	

	
	/**
	 * Adds the specified alert to be visible for the specified user groups.
	 * @param item - an {@link AXAlertDefItem} object
	 * @param groups - an array of user group names
	 * @return the result of saving the permission for the last group, or <code>true</code> if the array is empty
	 * @throws AXException If any internal system exception.
	 */
	public boolean addPermission(AXAlertDefItem item, String[] groups) throws AXException
	{
		// True for an empty array. Each group overwrites it, so only the last group's save is
		// reported.
		boolean status = true;
		try 
		{
			int noOfUserGroups = groups.length;
			for (int i = 0; i < noOfUserGroups; i++)
			{
				String groupName = groups[i];
				// Each group gets its own permission record keyed by alert name and group name. A
				// group that throws stops the loop, and the groups already saved keep their
				// records.
				AXAlertPermissionImp perm = new AXAlertPermissionImp(_connection);
				perm.setAlertDefName(item.getName());
				perm.setUserGroup(groupName);
				status = perm.saveToDB();
			}
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
		return status;
	}
	
	/**
     * Add permission for alert to be viewed by a user group.
	 * @param item - an {@link AXAlertDefItem} object
	 * @param group - user group name to be added for permission
     * @return <code>true</code> if the permission was successfully added
	 * @throws AXException If any internal system exception.
	 */
	public boolean addPermission(AXAlertDefItem item, String group) throws AXException
	{
		boolean status = true;
		try 
		{
			AXAlertPermissionImp perm = new AXAlertPermissionImp(_connection);
			perm.setAlertDefName(item.getName());
			perm.setUserGroup(group);
			status = perm.saveToDB();
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
		
		return status;

	}
	
	/**
	 * Removes the specified alert from being visible by specified user groups.
	 * @param item - an {@link AXAlertDefItem} object
	 * @param groups - an array of user group names
	 * @return the result of removing the permission for the last group, or <code>true</code> if the array is empty
	 * @throws AXException If any internal system exception.
	 */
	public boolean removePermission(AXAlertDefItem item, String[] groups) throws AXException
	{
		boolean status = true;
		try 
		{
			int noOfUserGroups = groups.length;
			for (int i = 0; i < noOfUserGroups; i++)
			{
				String groupName = groups[i];
				// Each group gets a fresh permission object carrying only the alert name and
				// group. The removal is keyed on that pair. Only the last group's result is
				// reported.
				AXAlertPermissionImp perm = new AXAlertPermissionImp(_connection);
				perm.setAlertDefName(item.getName());
				perm.setUserGroup(groupName);
				status = perm.removeFromDB();
			}
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
		return status;
	}
	
	/**
     * Removes permission of alert from be viewed by a user group.
	 * @param item - an {@link AXAlertDefItem} object
	 * @param group - user group name to be removedfor permission
     * @return <code>true</code> if the permission was successfully removed
	 * @throws AXException If any internal system exception.
	 */
	public boolean removePermission(AXAlertDefItem item, String group) throws AXException
	{
		boolean status = true;
		try 
		{
			AXAlertPermissionImp perm = new AXAlertPermissionImp(_connection);
			perm.setAlertDefName(item.getName());
			perm.setUserGroup(group);
			status = perm.removeFromDB();
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
		return status;
	}
	
	/**
	 * Gets a list of user groups who can see the alert
	 * @param alertName - name of the alert
	 * @return array of user group names who can see the alert, or null if there are none
	 * @throws AXException If any internal system exception.
	 */
	public String[] getPermittedGroups(String alertName) throws AXException
	{
		try 
		{
			XDClass permClass = _connection.getXDClassByDBName(AXConstants.ALERT_PERMISSION_CLASS);
			XDForm form = permClass.getDetailXDForm();
			XDFormProperty alertDefPoint = form.getXDFormPropertyByDBName(AXConstants.ALERT_PERM_PTR_DEFINITION);
			
			// The filter goes on the alert name reached through the definition pointer, so
			// permissions are found by alert name.
			XDFormProperty alertNameProp = (XDFormProperty) alertDefPoint.getPointedPrimaryKeyByDBName(AXConstants.ALERT_DEF_PROP_ALERT_NAME);
			alertNameProp.setStringValue(alertName);
			
			XDFormProperty userGroupPoint = form.getXDFormPropertyByDBName(AXConstants.ALERT_PERM_PTR_GROUP);
			// Fetched before the query so that each row's group name can be read through the same
			// pointed key.
			XDFormProperty userGroupProp = (XDFormProperty) userGroupPoint.getPointedPrimaryKeyByDBName("S_PMG_NAME");
			XDItemSet iSet = form.getXDItemSet();
			int count = iSet.executeQuery();
			// The array is sized by the row count that executeQuery returns. For example, 3 rows
			// give a 3-element array filled from indexes 0 to 2.
			String[] userGroup = new String[count];
			for (int i = 0; i < count; i++)
			{
				XDItem item = iSet.getXDItem(i);
				String group = item.getStringValue(userGroupProp);
				userGroup[i] = group;
			}
			
			// No rows gives null, not an empty array, so callers must check for null.
			if (userGroup.length > 0)
				return userGroup;
			else
				return null;
			
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}
	}
	
	/**
	 * Checks if the given alert can be seen by the logged in user or not
	 * @param alertName - name of the alert
	 * @return <code>true<code> if the alert sets visibility 
	 * for the logged in user, else returns <code>false</code>
	 * @throws AXException If any internal system exception.
	 */
	public boolean checkPermission(String alertName) throws AXException
	{
		// A transient item that only carries the name. The permission check runs against the
		// logged-in user and nothing is saved.
		AXAlertDefItem alert = new AXAlertDefItemImp(_connection);
		alert.setName(alertName);
		return alert.hasPermission();
	}
	
	/**
	 * Checks if the given alert can be seen by the specified user or not
	 * @param alertName - name of the alert
	 * @param userName - db name of the user 
	 * 
	 * @return <code>true<code> if the alert sets visibility for either all users/specified user, else returns <code>false</code>
	 * @throws AXException If any internal system exception.
	 */
	public boolean checkPermissionForUser(String alertName, String userName) throws AXException
	{
		// Defaults checkPermission to true, so the user's own permission is considered as well as
		// the group.
		return checkPermissionForUser(alertName, userName, true);
	}
	
	/**
	 * Checks if the given alert can be seen by the specified user or not
	 * @param alertName - name of the alert
	 * @param userName - db name of the user 
	 * @param checkPermission - set <code>true</code> if user permission should also be considered, otherewise user has permission and is checked in user group
	 * @return <code>true<code> if the alert sets visibility for either all users/specified user, else returns <code>false</code>
	 * @throws AXException If any internal system exception. 
	 * @exception AXException.NoPrevilegeUserException
	 * 				If the connected user is not administrator user
	 */
	public boolean checkPermissionForUser(String alertName, String userName, boolean checkPermission) throws AXException
	{
		try
		{
			// Only an administrator may check on behalf of another user. The XDException catch
			// covers the getXDUser call made while building the exception.
			if (isAdminUser() == false) throw new AXException.NoPrevilegeUserException(_connection.getXDUser().getLabel());
		}
		catch(XDException e)
		{
			throw new AXException(e);
		}
		
		AXAlertDefItem alert = new AXAlertDefItemImp(_connection);
		alert.setName(alertName);
		return alert.hasPermissionForUser(userName, checkPermission);
	}
	
	/**
	 * Checks if the given alert can be seen by the specified group or not
	 * @param alertName - name of the alert
	 * @param groupName - db name of the group 
	 * 
	 * @return <code>true<code> if the alert sets visibility for either all groups/specified group, else returns <code>false</code>
	 * @throws AXException If any internal system exception.
	 */
	public boolean checkPermissionForGroup(String alertName, String groupName) throws AXException
	{
		return checkPermissionForGroup(alertName, groupName, true);
	}
	
	/**
	 * Checks if the given alert can be seen by the specified group or not
	 * @param alertName - name of the alert
	 * @param groupName - db name of the group 
	 * @param checkPermission - set <code>true</code> if user permission should also be considered, otherewise user has permission and is checked in user group
	 * 
	 * @return <code>true<code> if the alert sets visibility for either all groups/specified group, else returns <code>false</code>
	 * @throws AXException If any internal system exception. 
	 * @exception AXException.NoPrevilegeUserException
	 * 				If the connected user is not administrator user
	 */
	public boolean checkPermissionForGroup(String alertName, String groupName, boolean checkPermission) throws AXException
	{
		try
		{
			if (isAdminUser() == false)
		    {
	    		// The connected user's label fills the {0} placeholder in the localized message.
	    		String[] ags = {_connection.getXDUser().getLabel()};
	    		String msg = "The connected user does not have the previlege to do this action : {0} ";
		    	AXException e = new AXException.NoPrevilegeUserException(_connection.getXDUser().getLabel());
		    	e.setLocalizedErrorWithFormat(msg, ags);
		    	throw e;
		    }
		}
		catch(XDException xd)
		{
			throw new AXException(xd);
		}
		
		AXAlertDefItem alert = new AXAlertDefItemImp(_connection);
		alert.setName(alertName);
		// Runs only after the admin check has passed.
		return alert.hasPermissionForGroup(groupName, checkPermission);
	}
	
	private void initialize() throws AXException
	{
		try 
		{
			// _initialized is set only after both lookups succeed, so a failed lookup is tried
			// again on the next call instead of leaving _alertForm null.
			_alertClass = _connection.getXDClassByDBName(AXConstants.ALERT_DEFNITION_CLASS);
			_alertForm = _alertClass.getDetailXDForm();
			_initialized = true;
		}
		catch (XDException xd)
		{
		    throw new AXException(xd);
		}	
		
	}
	
	/**
	 * This method is used to create {@link AXTimerAgent} object
	 * @throws AXException if any internal system exception
	 * @see AXTimerAgent 	 
	 */
	public AXTimerAgent createAXTimerAgent() throws AXException
	{
		return new AXTimerAgentImp(_connection);
	}
	
	/**
	 * This method is used to fetch {@link AXTimerAgent} object for the given name
	 * @param agentName - name of the timer agent object
	 * @return the timer agent, or null if none is found
	 * @throws AXException if any internal system exception
	 * @see AXTimerAgent
	 */
	public AXTimerAgent getTimerAgent(String agentName) throws AXException
	{
		try
		{
			if (agentName == null)
				throw new AXException.NullValueSpecifiedException();
			
			XDClass cls = _connection.getXDClassByDBName(AXConstants.CLASS_ALERT_TIMER_AGENTS);
			XDForm frm = cls.getDetailXDForm();
			// The item set is obtained before the name criterion is set. The criterion still
			// applies, because it is set before executeQuery runs.
			XDItemSet set = frm.getXDItemSet();
			XDFormProperty prop = frm.getXDFormPropertyByDBName("S_TMA_NAME");
			prop.setStringValue(agentName);
			// Only the first matching agent is used. Zero rows gives null.
			int rows = set.executeQuery();
			
			AXTimerAgent agent = null;
			if (rows > 0)
			{
				XDItem item = set.getXDItem(0);
				agent = new AXTimerAgentImp(item);
			}
			
			return agent;
		}
		
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}
	
	/**
	 * Shared query for the getAlerts and getAlert methods. It requires initialize to have run.
	 * Each non-null argument adds one criterion on a fresh detail form of the cached _alertClass, and
	 * a null argument sets nothing here. XDException is left to the callers to wrap.
	 */
	private AXAlertDefItemSet getUserAlerts(String alertName, String userName, Boolean isPublicAlert) throws XDException
	{
		XDForm form = _alertClass.getDetailXDForm();

		if (alertName != null)
		{
			XDFormProperty aName = form.getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PROP_ALERT_NAME);
			aName.setStringValue(alertName);
		}
		if (userName != null)
		{
			XDFormProperty user = form.getXDFormPropertyByDBName("S_ROT_CREATE_USR_ID");
			// The creator is matched through the S_ROT_CREATE_USR_ID pointer on the user's
			// S_USR_NAME.
			XDFormProperty uName = (XDFormProperty) user.getPointedPrimaryKeyByDBName("S_USR_NAME");
			uName.setStringValue(userName);
		}
		if (isPublicAlert != null)
		{
			XDFormProperty isPublic = form.getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PROP_IS_PUBLIC);
			// The flag is written as the string "true" or "false".
			isPublic.setStringValue(String.valueOf(isPublicAlert.booleanValue()));
		}

		XDItemSet iSet = form.getXDItemSet();
		// Rows are fetched in the connection's default batch size.
		iSet.setBatchSize(_connection.getDefaultBatchSize());
		iSet.executeQuery();
		AXAlertDefItemSet defSet = new AXAlertDefItemSetImp(iSet);
		return defSet;		
	}
	
	private boolean isAdminUser() throws AXException 
	{
		try
		{
			// Wraps XDException so the admin checks can treat a lookup failure as an AXException.
			return AXUtils.isAdminUser(_connection);
		}
		catch(XDException xd) 
		{
			throw new AXException(xd);
		}
		
	}	
	
	private XDConnection _connection = null;
	private XDClass _alertClass = null;
	private XDForm _alertForm = null;
	private boolean _initialized = false;
	private Locale _locale = null;
}
