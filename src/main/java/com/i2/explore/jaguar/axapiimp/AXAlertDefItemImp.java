package com.i2.explore.jaguar.axapiimp;

import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXException;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.explore.xdapi.XDUser;

/**
 * An alert definition, a row of the definition class. Its values live on the row; the condition
 * script is kept in pieces of the script text class, under a script object the definition points
 * at, and is written when the definition is saved.
 */
public class AXAlertDefItemImp extends AXItemImp implements AXAlertDefItem
{
	/**
	 * Creates a new, unsaved alert definition.
	 */
	public AXAlertDefItemImp(XDConnection conn) throws AXException
	{
		super(conn, AXConstants.ALERT_DEFNITION_CLASS);
		_connection = conn;
	}

	/**
	 * Wraps a row of the definition class.
	 */
	public AXAlertDefItemImp(XDItem item) throws AXException
	{
		super(item);
		try
		{
			_connection = item.getConnection();
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public String getName() throws AXException
	{
		return get(AXConstants.ALERT_DEF_PROP_ALERT_NAME);
	}

	public void setName(String name) throws AXException
	{
		set(AXConstants.ALERT_DEF_PROP_ALERT_NAME, name);
	}

	public String getDescription() throws AXException
	{
		return get(AXConstants.ALERT_DEF_PROP_DESCRIPTION);
	}

	/**
	 * Sets the notification message; null keeps the stored message.
	 */
	public void setNotificationMessage(String message) throws AXException
	{
		if (message != null)
			set(AXConstants.ALERT_DEF_PROP_MESSAGE, message);
	}

	public String getNotificationMessage() throws AXException
	{
		return get(AXConstants.ALERT_DEF_PROP_MESSAGE);
	}

	/**
	 * Returns the condition of the alert, or null if it has none: the stored condition that points
	 * at the definition and is not part of a compound one (the latest if there are several). The
	 * same object is returned until the condition is set again.
	 */
	public AXCondition getAlertCondition() throws AXException
	{
		if (_conditionRead)
			return _condition;
		try
		{
			String id = _item.getObjectID();
			AXConditionImp latest = null;
			long latestID = -1;
			XDItemSet set = conditions(id);
			for (int i = 0; set != null && i < set.getNumberOfRows(); i++)
			{
				XDItem item = set.getXDItem(i);
				String part = item.getStringValue(item.getXDForm().getXDFormPropertyByDBName(AXConstants.CONDITION_PROP_ID));
				long itemID = Long.parseLong(item.getObjectID());
				if ("@".equals(part) || itemID < latestID)
					continue;
				latest = new AXConditionImp(item, this);
				latestID = itemID;
			}
			_condition = latest;
			_conditionRead = true;
			return _condition;
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * The stored conditions that point at the definition of the object ID, or null if it has none.
	 */
	private XDItemSet conditions(String id) throws XDException
	{
		if (id == null)
			return null;
		XDForm form = _connection.getXDClassByDBName(AXConstants.CLASS_CONDITION).getDetailXDForm();
		form.getXDFormPropertyByDBName(AXConstants.CONDITION_PTR_DEFINITION).setLiteralStringValue(id);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		set.executeQuery();
		return set;
	}

	/**
	 * Makes the condition the alert's; it is tied to the definition when the definition is saved.
	 * Null leaves the alert without a condition from the next save on.
	 */
	public void setAlertCondition(AXCondition condition) throws AXException
	{
		_condition = (AXConditionImp) condition;
		_conditionRead = true;
		_conditionChanged = true;
		if (_condition != null)
			_condition.setAlert(this);
	}

	/**
	 * Sets the script generated from the condition; it is stored on the next save.
	 */
	public void setScript(String script) throws AXException
	{
		_script = script;
		_scriptChanged = true;
	}

	/**
	 * Returns the condition script: as set, or as stored.
	 */
	String getScript() throws AXException
	{
		if (!_scriptChanged && !_scriptRead)
			setScriptDescription(null);
		return _script;
	}

	/**
	 * Takes the definition's script from the pieces of the given set, which holds those of a page
	 * of definitions in sequence order; with null, the pieces are read from the database.
	 */
	void setScriptDescription(XDItemSet scriptSet) throws AXException
	{
		if (_scriptChanged)
			return;
		try
		{
			String scriptID = getStringValue(prop(AXConstants.ALERT_DEF_PTR_CONDITION_SCRIPT));
			XDItemSet set = scriptSet;
			if (set == null)
			{
				if (scriptID == null)
				{
					_script = null;
					_scriptRead = true;
					return;
				}
				XDForm form = _connection.getXDClassByDBName(AXConstants.CLASS_SCRIPT_TEXT).getDetailXDForm();
				form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PTR_SCRIPT_ID).setLiteralStringValue(scriptID);
				form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PROP_SEQUENCE).setSort(1, XDSortDirectionENC.ASCENDING);
				set = form.getXDItemSet();
				set.setBatchSize(-1);
				set.executeQuery();
			}
			XDForm form = set.getXDForm();
			XDFormProperty pointer = form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PTR_SCRIPT_ID);
			XDFormProperty text = form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PROP_SCRIPT_TEXT);
			StringBuffer script = null;
			for (int i = 0; scriptID != null && i < set.getNumberOfRows(); i++)
			{
				XDItem piece = set.getXDItem(i);
				if (!scriptID.equals(piece.getStringValue(pointer)))
					continue;
				if (script == null)
					script = new StringBuffer();
				String value = piece.getStringValue(text);
				if (value != null)
					script.append(value);
			}
			_script = script == null ? null : script.toString();
			_scriptRead = true;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	public String getClassificationName() throws AXException
	{
		try
		{
			return getStringValue(classificationKey());
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Sets the classification by name; null clears it.
	 */
	public void setClassificationName(String classification) throws AXException
	{
		try
		{
			setStringValue(classificationKey(), classification);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	private XDFormProperty classificationKey() throws XDException
	{
		return (XDFormProperty) prop(AXConstants.ALERT_DEF_PTR_CLASSIFICATION).getPointedPrimaryKeyByDBName(
				AXConstants.ALERT_CLASSIF_NAME);
	}

	public String getTimerAgent() throws AXException
	{
		return get(AXConstants.ALERT_DEF_PROP_TIMER_AGENT);
	}

	public void setTimerAgent(String agentName) throws AXException
	{
		set(AXConstants.ALERT_DEF_PROP_TIMER_AGENT, agentName);
	}

	/**
	 * Returns the detail form of the class the alert watches, named by the alert's expression
	 * item, or null if it has none.
	 */
	public XDForm getForm() throws AXException
	{
		try
		{
			String name = getName();
			if (name == null)
				return null;
			XDItem expression = findByKey(_connection.getXDClassByDBName(AXConstants.EXPRESSION_CLASS),
					AXConstants.EXPRESSION_PROP_NAME, name);
			if (expression == null)
				return null;
			String className = expression.getStringValue(expression.getXDForm().getXDFormPropertyByDBName(
					AXConstants.EXPRESSION_PROP_ASSOCIATED_CLASS));
			if (className == null)
				return null;
			XDClass cls = ((XDBaseConnection) _connection).getXDClassByName(className);
			if (cls == null)
				cls = _connection.getXDClassByDBName(className);
			return cls == null ? null : cls.getDetailXDForm();
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Tells whether the connected user may see the alert: an administrator always may, others as
	 * for hasPermissionForUser.
	 */
	public boolean hasPermission() throws AXException
	{
		try
		{
			if (AXUtils.isAdminUser(_connection))
				return true;
			XDUser user = _connection.getXDUser();
			return user != null && hasPermissionForUser(user.getLabel(), true);
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Tells whether the user may see the alert: through a permission of one of the user's groups,
	 * or, if checkPermission is set, also because the alert is public, the user created it or is a
	 * super user.
	 */
	public boolean hasPermissionForUser(String userName, boolean checkPermission) throws AXException
	{
		try
		{
			XDItem user = findByKey(_connection.getXDClassByDBName(AXConstants.USER_CLASS), AXConstants.USER_PROP_NAME,
					userName);
			if (user == null)
				return false;
			XDItem stored = storedItem();
			if (stored == null)
				return false;
			if (checkPermission)
			{
				if (isPublic(stored) || userName.equalsIgnoreCase(creator(stored)))
					return true;
				if (user instanceof XDUser && ((XDUser) user).isSuperUser())
					return true;
			}
			if (!(user instanceof XDUser))
				return false;
			String[] groups = AXUtils.groupNames((XDUser) user);
			String[] permitted = permittedGroups();
			for (int i = 0; i < groups.length; i++)
			{
				for (int j = 0; j < permitted.length; j++)
				{
					if (groups[i].equalsIgnoreCase(permitted[j]))
						return true;
				}
			}
			return false;
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Tells whether the group may see the alert: through a permission of the group, or, if
	 * checkPermission is set, also because the alert is public.
	 */
	public boolean hasPermissionForGroup(String groupName, boolean checkPermission) throws AXException
	{
		try
		{
			XDItem stored = storedItem();
			if (stored == null)
				return false;
			if (checkPermission && isPublic(stored))
				return true;
			String[] permitted = permittedGroups();
			for (int j = 0; j < permitted.length; j++)
			{
				if (permitted[j].equalsIgnoreCase(groupName))
					return true;
			}
			return false;
		}
		catch (AXException ax)
		{
			throw ax;
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * The stored row of the definition of this name (this row if it is stored), or null.
	 */
	private XDItem storedItem() throws XDException
	{
		if (_item.getObjectID() != null)
			return _item;
		String name = getName();
		if (name == null)
			return null;
		return findByKey(_connection.getXDClassByDBName(AXConstants.ALERT_DEFNITION_CLASS),
				AXConstants.ALERT_DEF_PROP_ALERT_NAME, name);
	}

	private static boolean isPublic(XDItem def) throws XDException
	{
		String value = def.getStringValue(def.getXDForm().getXDFormPropertyByDBName(AXConstants.ALERT_DEF_PROP_IS_PUBLIC));
		return "true".equalsIgnoreCase(value);
	}

	private static String creator(XDItem def) throws XDException
	{
		XDFormProperty creator = def.getXDForm().getXDFormPropertyByDBName(AXConstants.PROP_CREATOR);
		if (creator == null)
			return null;
		XDFormProperty name = (XDFormProperty) creator.getPointedPrimaryKeyByDBName(AXConstants.USER_PROP_NAME);
		return name == null ? null : def.getStringValue(name);
	}

	/**
	 * The names of the groups that have a permission for the alert of this name.
	 */
	private String[] permittedGroups() throws XDException
	{
		AXAlertDefManagerImp manager = new AXAlertDefManagerImp();
		manager.setConnection(_connection);
		String[] groups = manager.getPermittedGroups(getName());
		return groups == null ? new String[0] : groups;
	}

	/**
	 * Saves the definition. A changed script is stored first, in pieces under the definition's
	 * script object (made if the definition has none, so that every stored definition has one).
	 */
	public boolean saveToDB() throws AXException
	{
		checkItem();
		try
		{
			if (_scriptChanged || getStringValue(prop(AXConstants.ALERT_DEF_PTR_CONDITION_SCRIPT)) == null)
				writeScript();
		}
		catch (XDException xd)
		{
			throw failedSaving(_item.toString());
		}
		if (!super.saveToDB())
			return false;
		_scriptChanged = false;
		if (_conditionChanged)
		{
			if (_condition != null && _condition.getObjectID() != null)
			{
				// a condition saved before the definition had no definition to point at yet
				if (!_condition.saveToDB())
				{
					setEditAXException(_condition.getEditAXException());
					return false;
				}
			}
			else if (_condition == null)
				untieConditions();
			_conditionChanged = false;
		}
		return true;
	}

	/**
	 * Makes the stored conditions that are not parts point at no definition.
	 */
	private void untieConditions() throws AXException
	{
		try
		{
			XDItemSet set = conditions(_item.getObjectID());
			for (int i = 0; set != null && i < set.getNumberOfRows(); i++)
			{
				XDItem item = set.getXDItem(i);
				XDForm form = item.getXDForm();
				if ("@".equals(item.getStringValue(form.getXDFormPropertyByDBName(AXConstants.CONDITION_PROP_ID))))
					continue;
				item.setPointerValue(form.getXDFormPropertyByDBName(AXConstants.CONDITION_PTR_DEFINITION), null);
				item.setEditOperation(XDEditOperationENC.MODIFY);
			}
			if (set != null)
				executeEdit(set);
		}
		catch (XDException xd)
		{
			throw new AXException(xd);
		}
	}

	/**
	 * Replaces the pieces of the script; makes the script object if the definition has none.
	 */
	private void writeScript() throws XDException
	{
		XDClass scriptClass = _connection.getXDClassByDBName(AXConstants.CLASS_SCRIPT);
		XDFormProperty scriptPointer = prop(AXConstants.ALERT_DEF_PTR_CONDITION_SCRIPT);
		XDItem script = findByID(scriptClass, getStringValue(scriptPointer));
		if (script == null)
		{
			script = newItem(scriptClass);
			script.setStringValue(script.getXDForm().getXDFormPropertyByDBName(AXConstants.SCRIPT_PROP_NAME), getName());
			script.setEditOperation(XDEditOperationENC.INSERT);
			if (!script.executeEdit())
				throw script.getEditXDException() != null ? script.getEditXDException() : new XDException(
						"The script of the alert could not be stored.");
			script.setEditOperation(XDEditOperationENC.NOOP);
			_item.setPointerValue(scriptPointer, script);
		}
		else
			deletePointing(_connection, AXConstants.CLASS_SCRIPT_TEXT, AXConstants.SCRIPT_TEXT_PTR_SCRIPT_ID,
					script.getObjectID());

		if (_script == null || _script.length() == 0)
			return;
		XDForm form = _connection.getXDClassByDBName(AXConstants.CLASS_SCRIPT_TEXT).getDetailXDForm();
		XDFormProperty pointer = form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PTR_SCRIPT_ID);
		XDFormProperty sequence = form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PROP_SEQUENCE);
		XDFormProperty text = form.getXDFormPropertyByDBName(AXConstants.SCRIPT_TEXT_PROP_SCRIPT_TEXT);
		XDItemSet pieces = form.getXDItemSet();
		int n = 0;
		for (int start = 0; start < _script.length(); start += AXConstants.SCRIPT_TEXT_LENGTH)
		{
			int row = pieces.insertRowAtEnd();
			XDItem piece = pieces.getXDItem(row);
			piece.setPointerValue(pointer, script);
			piece.setStringValue(sequence, Integer.toString(++n));
			piece.setStringValue(text, _script.substring(start, Math.min(_script.length(), start
					+ AXConstants.SCRIPT_TEXT_LENGTH)));
			piece.setEditOperation(XDEditOperationENC.INSERT);
		}
		executeEdit(pieces);
	}

	/**
	 * Removes the definition with its permissions, subscriptions, conditions and script.
	 */
	public boolean removeFromDB() throws AXException
	{
		checkItem();
		String scriptID;
		try
		{
			String id = _item.getObjectID();
			if (id == null)
				return true;
			scriptID = getStringValue(prop(AXConstants.ALERT_DEF_PTR_CONDITION_SCRIPT));
			deletePointing(_connection, AXConstants.ALERT_PERMISSION_CLASS, AXConstants.ALERT_PERM_PTR_DEFINITION, id);
			deletePointing(_connection, AXConstants.CLASS_SUBSCRIPTION, AXConstants.SUBSCRIPTION_PTR_DEFINITION, id);
			// each condition with its parts, then what is left (parts of removed conditions)
			int left = 100;
			for (AXCondition condition = reloadCondition(); condition != null && left > 0; condition = reloadCondition())
			{
				if (!condition.removeFromDB())
				{
					AXException e = condition.getEditAXException();
					throw e != null ? e : failedRemoving(_item.toString());
				}
				left--;
			}
			deletePointing(_connection, AXConstants.CLASS_CONDITION, AXConstants.CONDITION_PTR_DEFINITION, id);
		}
		catch (XDException xd)
		{
			throw failedRemoving(_item.toString());
		}
		if (!super.removeFromDB())
			return false;
		try
		{
			deletePointing(_connection, AXConstants.CLASS_SCRIPT_TEXT, AXConstants.SCRIPT_TEXT_PTR_SCRIPT_ID, scriptID);
			deleteObject(AXConstants.CLASS_SCRIPT, scriptID);
		}
		catch (XDException xd)
		{
			throw failedRemoving(_item.toString());
		}
		_condition = null;
		return true;
	}

	private AXCondition reloadCondition() throws AXException
	{
		_conditionRead = false;
		return getAlertCondition();
	}

	private void deleteObject(String classDBName, String objectID) throws XDException
	{
		XDItem item = findByID(_connection.getXDClassByDBName(classDBName), objectID);
		if (item == null)
			return;
		item.setEditOperation(XDEditOperationENC.DELETE);
		if (!item.executeEdit())
			throw item.getEditXDException() != null ? item.getEditXDException() : new XDException("The object "
					+ objectID + " could not be removed.");
	}

	private XDConnection _connection = null;
	/** The condition script: as set, or as read; null if there is none. */
	private String _script = null;
	private boolean _scriptChanged = false;
	private boolean _scriptRead = false;
	/** The condition: as set, or as read; null if there is none. */
	private AXConditionImp _condition = null;
	private boolean _conditionRead = false;
	private boolean _conditionChanged = false;
}
