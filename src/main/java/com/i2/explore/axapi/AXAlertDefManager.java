package com.i2.explore.axapi;

import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDUser;

/**
 * Manages alert definitions and what belongs to them: classifications, actions, permissions,
 * expression items and timer agents. Obtained from {@link AXFramework#createAXAlertDefManager}.
 */
public interface AXAlertDefManager
{
	public AXAlertDefItem createAXAlertDefItem() throws AXException;

	public AXAlertDefItem createAXAlertDefItem(String alertName) throws AXException;

	public AXAlertPermission createAXAlertPermission() throws AXException;

	public AXExpressionItem createAXExpressionItem() throws AXException;

	public AXAlertClassification createAXAlertClassification() throws AXException;

	/**
	 * Returns the classification of the given name, or null if there is none.
	 */
	public AXAlertClassification getAlertClassification(String classification) throws AXException;

	public AXAlertClassificationItemSet getAlertClassifications() throws AXException;

	/**
	 * Returns the action of the given name, or null if there is none.
	 * @exception AXException.NullValueSpecifiedException If the name is null.
	 */
	public AXAlertAction getAlertAction(String actionName) throws AXException;

	public AXAlertActionItemSet getAlertActions() throws AXException;

	public AXAlertAction createAXAlertAction() throws AXException;

	/**
	 * Sets the connection the manager works on.
	 */
	public void setConnection(XDConnection connection) throws AXException;

	/**
	 * Returns the alerts of the given name created by the given user.
	 */
	public AXAlertDefItemSet getAlerts(String alertName, String userName) throws AXException;

	/**
	 * Returns the alerts created by the given user whose public flag is <code>isPublicAlert</code>.
	 */
	public AXAlertDefItemSet getAlerts(String userName, boolean isPublicAlert) throws AXException;

	/**
	 * Returns the alerts created by the given user.
	 */
	public AXAlertDefItemSet getAlerts(XDUser user) throws AXException;

	/**
	 * Returns all alerts.
	 */
	public AXAlertDefItemSet getAlerts() throws AXException;

	/**
	 * Returns the alerts of the given classification, or all alerts if the type is null.
	 */
	public AXAlertDefItemSet getAlertsForType(String type) throws AXException;

	/**
	 * Returns the alert of the given name, or null if there is none.
	 */
	public AXAlertDefItem getAlert(String alertName) throws AXException;

	/**
	 * Returns the expression item of the given name, or null if there is none.
	 */
	public AXExpressionItem getAXExpressionItem(String name) throws AXException;

	public boolean removeAlerts(AXAlertDefItem[] alerts) throws AXException;

	public boolean saveAlerts(AXAlertDefItem[] alerts) throws AXException;

	/**
	 * Lets the given user groups see the alert.
	 */
	public boolean addPermission(AXAlertDefItem item, String[] groups) throws AXException;

	public boolean addPermission(AXAlertDefItem item, String group) throws AXException;

	/**
	 * Stops the given user groups from seeing the alert.
	 */
	public boolean removePermission(AXAlertDefItem item, String[] groups) throws AXException;

	public boolean removePermission(AXAlertDefItem item, String group) throws AXException;

	/**
	 * Returns the names of the user groups that may see the alert, or null if there are none.
	 */
	public String[] getPermittedGroups(String alertName) throws AXException;

	/**
	 * Tells whether the connected user may see the alert.
	 */
	public boolean checkPermission(String alertName) throws AXException;

	/**
	 * Tells whether the given user may see the alert. For administrators only.
	 * @exception AXException.NoPrevilegeUserException If the connected user is not an administrator.
	 */
	public boolean checkPermissionForUser(String alertName, String userName) throws AXException;

	public boolean checkPermissionForUser(String alertName, String userName, boolean checkPermission) throws AXException;

	/**
	 * Tells whether the given user group may see the alert. For administrators only.
	 * @exception AXException.NoPrevilegeUserException If the connected user is not an administrator.
	 */
	public boolean checkPermissionForGroup(String alertName, String groupName) throws AXException;

	public boolean checkPermissionForGroup(String alertName, String groupName, boolean checkPermission) throws AXException;

	public AXTimerAgent createAXTimerAgent() throws AXException;

	/**
	 * Returns the timer agent of the given name, or null if there is none.
	 * @exception AXException.NullValueSpecifiedException If the name is null.
	 */
	public AXTimerAgent getTimerAgent(String agentName) throws AXException;
}
