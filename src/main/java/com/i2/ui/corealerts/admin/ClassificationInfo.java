package com.i2.ui.corealerts.admin;

/**
 * One alert classification as edited in the alert configuration wizard: its name, action name
 * and action handler class, and what to do with it on finish: "insert", "modify", "delete", or
 * null to leave it as it is.
 */
public class ClassificationInfo
{
	public static final String INSERT = "insert";
	public static final String MODIFY = "modify";
	public static final String DELETE = "delete";

	public ClassificationInfo(String name, String actionName, String actionHandler, String operation)
	{
		_name = name;
		_actionName = actionName;
		_actionHandler = actionHandler;
		_operation = operation;
	}

	public String getName()
	{
		return _name;
	}

	public String getActionName()
	{
		return _actionName;
	}

	public void setActionName(String actionName)
	{
		_actionName = actionName;
	}

	public String getActionHandler()
	{
		return _actionHandler;
	}

	public void setActionHandler(String actionHandler)
	{
		_actionHandler = actionHandler;
	}

	public String getOperation()
	{
		return _operation;
	}

	public void setOperation(String operation)
	{
		_operation = operation;
	}

	/**
	 * True when the entry is marked to be deleted on finish.
	 */
	public boolean isDeleted()
	{
		return DELETE.equals(_operation);
	}

	private String _name = null;
	private String _actionName = null;
	private String _actionHandler = null;
	private String _operation = null;
}
