package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXAlertClassification;
import com.i2.explore.axapi.AXAlertClassificationItemSet;
import com.i2.explore.axapi.AXAlertDefItem;
import com.i2.explore.axapi.AXAlertDefManager;
import com.i2.explore.axapi.AXCondition;
import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXExpressionItem;
import com.i2.explore.axapi.AXFramework;
import com.i2.explore.axapi.AXPageable;
import com.i2.explore.axapi.AXSubscriptionItem;
import com.i2.explore.axapi.AXSubscriptionItemSet;
import com.i2.explore.axapi.AXTimerAgent;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.ui.corealerts.user.AlertUtils;
import com.i2.ui.excalibur.ExcaliburComponent;
import com.i2.ui.excalibur.ExcaliburComponentModel;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.utils.LocalizationHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Model of the alert configuration wizard: the alert definition being created or changed and
 * everything its steps collect. The steps, in order, are "definition" (name, type, associated
 * class, classification, timer schedule), "notificationmsg", "condition", "permissions" and
 * "subscriptions"; the event handler saves them on finish.
 *
 * A step's page sends STEP=&lt;step name&gt;. A step reads only a request that names it (or
 * names no step), so an old page cannot change another step; a field that is not sent keeps its
 * value.
 */
public class AlertConfigurationModel extends ExcaliburComponentModel
{
	public static final String STEP_DEFINITION = "definition";
	public static final String STEP_NOTIFICATION = "notificationmsg";
	public static final String STEP_CONDITION = "condition";
	public static final String STEP_PERMISSIONS = "permissions";
	public static final String STEP_SUBSCRIPTIONS = "subscriptions";

	public static final String TYPE_CHANGE_EVENT = "changeevent";
	public static final String TYPE_TIMER = "timer";
	public static final String TYPE_EXTERNAL = "external";

	/** Page the wizard returns to when the request names no invoker page. */
	public static final String DEFAULT_RETURN_PAGE = "AlertHomePage";

	/**
	 * @param alertName the alert to change, or null to create a new one
	 * @throws AXException if the alert to change does not exist, or the alert data cannot be read
	 */
	public AlertConfigurationModel(XDConnection conn, String stateId, String page, String invokerPage,
								   ExcaliburComponent handler, String alertName) throws XDException
	{
		super(conn, stateId, page);

		_handler = handler;
		setReturnHandler(invokerPage != null && invokerPage.trim().length() > 0 ? invokerPage : DEFAULT_RETURN_PAGE);

		_options = new Option[] { new DefinitionOption(), new NotificationOption(), new ConditionOption(),
				new PermissionsOption(), new SubscriptionsOption() };
		for (int i = 0; i < _options.length; i++)
			_options[i]._index = i;
		_currentOption = _options[0];

		AXAlertDefManager defManager = AXFramework.createAXAlertDefManager(conn);

		loadClassifications(defManager);
		_allUsers = getValues(conn, "S_USR_CLASS", "S_USR_NAME");
		_allGroups = getValues(conn, "S_PMG_CLASS", "S_PMG_NAME");

		if (alertName == null)
		{
			_isNew = true;
			_alertDefItem = defManager.createAXAlertDefItem();
			return;
		}

		// an existing alert
		_alertDefItem = defManager.getAlert(alertName);
		if (_alertDefItem == null)
			throw new AXException("The alert '" + alertName + "' does not exist.");
		_isNew = false;
		_alertName = _alertDefItem.getName();

		String agentName = _alertDefItem.getTimerAgent();
		AXExpressionItem expItem = defManager.getAXExpressionItem(_alertName);
		if (agentName != null)
		{
			_alertType = TYPE_TIMER;
			_timerAgent = defManager.getTimerAgent(agentName);
			if (_timerAgent != null)
			{
				_timerHour = _timerAgent.getTimerHour();
				_timerMinute = _timerAgent.getTimerMinute();
				_timerDayOfWeek = _timerAgent.getTimerDayOfWeek();
				_timerDayOfMonth = _timerAgent.getTimerDayOfMonth();
				_timerYear = _timerAgent.getTimerYear();
			}
		}
		else if (expItem != null)
			_alertType = TYPE_CHANGE_EVENT;
		else
			_alertType = TYPE_EXTERNAL;

		XDForm form = _alertDefItem.getForm();
		if (form != null)
		{
			_associatedClass = form.getBaseXDClass().getLabel();
			_formName = form.getName();
		}

		String classifName = _alertDefItem.getClassificationName();
		if (classifName != null)
		{
			for (int i = 0; i < _classifications.size(); i++)
			{
				if (classifName.equals(((ClassificationInfo) _classifications.elementAt(i)).getName()))
					_selectedClassifID = i + "";
			}
		}

		String[] groups = defManager.getPermittedGroups(_alertName);
		if (groups != null)
		{
			for (int i = 0; i < groups.length; i++)
				addUnique(_permittedGroups, groups[i]);
		}

		// the stored message and subscriptions, which finish stores again
		_notificationMessage = AlertUtils.getNormalizedMessage(_alertDefItem.getNotificationMessage());
		AXSubscriptionItemSet subs = AXFramework.createAXSubscriptionManager(conn).getSubscriptionsByAlertName(_alertName);
		for (int i = 0; subs != null && i < subs.getNumberOfRows(); i++)
		{
			AXSubscriptionItem sub = (AXSubscriptionItem) subs.getItem(i);
			addUnique(_subscribedUsers, sub.getUserName());
			addUnique(_subscribedUserGroups, sub.getGroupName());
		}

		// The stored condition is the first entry of the list and is kept on finish unless the
		// user marks another one.
		AXCondition cond = _alertDefItem.getAlertCondition();
		if (cond != null)
		{
			_conditions.addElement(new ConditionInfo(0, cond, false));
			_conditionIDToSave = 0;
		}
	}

	/* ---------------- wizard steps ---------------- */

	/**
	 * One step of the wizard.
	 */
	public abstract class Option
	{
		/**
		 * @return the step name, sent as STEP and FINISH_STEP
		 */
		public abstract String getName();

		/**
		 * Stores the step's input of the request in the model.
		 */
		public void setOption(PageRequest request) throws Exception
		{
			_error = null;
			String step = getParameter(request, "STEP");
			if (step != null && !step.equals(getName()))
				return;
			readInput(request, step != null);
		}

		/**
		 * @param wholePage true when the request comes from this step's page, so that check boxes
		 * and lists that are not sent mean "none chosen"
		 */
		protected abstract void readInput(PageRequest request, boolean wholePage) throws Exception;

		/**
		 * @return the next step; this step when its input is incomplete (the reason is then the
		 * model's alert), or the last step at the end
		 */
		public Option getNextOption()
		{
			if (_error != null)
			{
				setAlert(_error);
				setHasError(true);
				return this;
			}
			if (_index + 1 < _options.length)
				return _options[_index + 1];
			return this;
		}

		/**
		 * @return the step before, or the first step at the start
		 */
		public Option getPreviousOption()
		{
			if (_index > 0)
				return _options[_index - 1];
			return this;
		}

		public int getIndex()
		{
			return _index;
		}

		public boolean isFirst()
		{
			return _index == 0;
		}

		public boolean isLast()
		{
			return _index == _options.length - 1;
		}

		/** The reason the step's input cannot be used, or null. */
		protected String _error = null;
		private int _index = 0;
	}

	/**
	 * Name, type, associated class, classification and, for a timer alert, the schedule.
	 */
	class DefinitionOption extends Option
	{
		public String getName()
		{
			return STEP_DEFINITION;
		}

		protected void readInput(PageRequest request, boolean wholePage) throws Exception
		{
			if (_isNew)
			{
				String name = getParameter(request, "NAME");
				if (name != null)
				{
					_alertName = name.trim();
					if (_alertName.length() > 0)
						_alertDefItem.setName(_alertName);
				}
			}

			String type = getParameter(request, "ALERT_TYPE");
			if (type != null && (type.equals(TYPE_CHANGE_EVENT) || type.equals(TYPE_TIMER) || type.equals(TYPE_EXTERNAL)))
				_alertType = type;

			String cls = getParameter(request, "classlabel");
			if (cls != null)
				setAssociatedClass(cls.trim());

			readClassifications(request);
			readTimer(request);

			if (_alertName == null || _alertName.length() == 0)
				_error = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.ADMIN.ALERTCFG.ERROR.MISSINGNAME");
			else if (_isNew && AXFramework.createAXAlertDefManager(getXDConnection()).getAlert(_alertName) != null)
				_error = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.ADMIN.ALERTCFG.ERROR.NAMEEXISTS")
						+ " " + _alertName;
			else if (!TYPE_EXTERNAL.equals(_alertType) && (_associatedClass == null || _associatedClass.length() == 0))
				_error = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.ADMIN.ALERTCFG.ERROR.MISSINGCLASS");
			else if (_associatedClass != null && _associatedClass.length() > 0 && getAssociatedXDClass() == null)
				_error = LocalizationHelper.getLocalizedAlertMessage(request, "SRM.ALERT.ADMIN.ALERTCFG.ERROR.UNKNOWNCLASS")
						+ " " + _associatedClass;
		}

		/**
		 * SELECTED_CLASSIF: the index of the chosen classification, "" for none, or "new" for the
		 * one added with NEW_CLASSIF_NAME, NEW_CLASSIF_ACTION_NAME and NEW_CLASSIF_ACTION_HANDLER.
		 * CLASSIF_ACTION_NAME_i and CLASSIF_ACTION_HANDLER_i change entry i; DELETE_CLASSIF (one
		 * value per index) marks entries for deletion.
		 */
		private void readClassifications(PageRequest request)
		{
			for (int i = 0; i < _classifications.size(); i++)
			{
				ClassificationInfo info = (ClassificationInfo) _classifications.elementAt(i);
				if (info.isDeleted())
					continue;
				String action = getParameter(request, "CLASSIF_ACTION_NAME_" + i);
				String actionHandler = getParameter(request, "CLASSIF_ACTION_HANDLER_" + i);
				boolean changed = false;
				if (action != null && !action.trim().equals(nonNull(info.getActionName())))
				{
					info.setActionName(action.trim());
					changed = true;
				}
				if (actionHandler != null && !actionHandler.trim().equals(nonNull(info.getActionHandler())))
				{
					info.setActionHandler(actionHandler.trim());
					changed = true;
				}
				if (changed && info.getOperation() == null)
					info.setOperation(ClassificationInfo.MODIFY);
			}

			String[] deletes = ExcaliburUtil.getParameterValues(request, _handler, "DELETE_CLASSIF");
			if (deletes != null)
			{
				for (int i = 0; i < deletes.length; i++)
				{
					int index = parseIndex(deletes[i]);
					if (index >= 0 && index < _classifications.size())
						((ClassificationInfo) _classifications.elementAt(index)).setOperation(ClassificationInfo.DELETE);
				}
			}

			int added = -1;
			String newName = getParameter(request, "NEW_CLASSIF_NAME");
			if (newName != null && newName.trim().length() > 0)
			{
				newName = newName.trim();
				String action = getParameter(request, "NEW_CLASSIF_ACTION_NAME");
				String actionHandler = getParameter(request, "NEW_CLASSIF_ACTION_HANDLER");
				_classifications.addElement(new ClassificationInfo(newName, nonEmpty(action), nonEmpty(actionHandler),
						ClassificationInfo.INSERT));
				added = _classifications.size() - 1;
			}

			String selected = getParameter(request, "SELECTED_CLASSIF");
			if (selected != null)
			{
				if (selected.equals("new"))
				{
					if (added >= 0)
						_selectedClassifID = added + "";
				}
				else if (selected.trim().length() == 0)
					_selectedClassifID = null;
				else
				{
					int index = parseIndex(selected);
					if (index >= 0 && index < _classifications.size())
						_selectedClassifID = index + "";
				}
			}
			if (_selectedClassifID != null
					&& ((ClassificationInfo) _classifications.elementAt(Integer.parseInt(_selectedClassifID))).isDeleted())
				_selectedClassifID = null;
		}

		/**
		 * TIMER_HOUR, TIMER_MINUTE, TIMER_DAY_OF_WEEK, TIMER_DAY_OF_MONTH and TIMER_YEAR, for a
		 * timer alert; an empty field leaves the schedule's value as it is.
		 */
		private void readTimer(PageRequest request) throws AXException
		{
			if (!isTimerBased())
				return;
			AXTimerAgent agent = getTimerAgent();
			// the agent bears the alert's name, by which the definition refers to it
			if (_alertName != null && _alertName.length() > 0)
				agent.setName(_alertName);
			String value = nonEmpty(getParameter(request, "TIMER_HOUR"));
			if (value != null)
			{
				agent.setTimerHour(value);
				_timerHour = value;
			}
			value = nonEmpty(getParameter(request, "TIMER_MINUTE"));
			if (value != null)
			{
				agent.setTimerMinute(value);
				_timerMinute = value;
			}
			value = nonEmpty(getParameter(request, "TIMER_DAY_OF_WEEK"));
			if (value != null)
			{
				agent.setTimerDayOfWeek(value);
				_timerDayOfWeek = value;
			}
			value = nonEmpty(getParameter(request, "TIMER_DAY_OF_MONTH"));
			if (value != null)
			{
				agent.setTimerDayOfMonth(value);
				_timerDayOfMonth = value;
			}
			value = nonEmpty(getParameter(request, "TIMER_YEAR"));
			if (value != null)
			{
				agent.setTimerYear(value);
				_timerYear = value;
			}
		}
	}

	/**
	 * NOTIFICATION_MSG: the message, with ${DBNAME} where a property value of the alerting item
	 * goes.
	 */
	class NotificationOption extends Option
	{
		public String getName()
		{
			return STEP_NOTIFICATION;
		}

		protected void readInput(PageRequest request, boolean wholePage)
		{
			String message = getParameter(request, "NOTIFICATION_MSG");
			if (message != null)
				_notificationMessage = message;
		}
	}

	/**
	 * FORM_NAME: the form of the associated class whose properties the conditions are built from.
	 * The conditions themselves are changed by the handler's create, modify, save and delete
	 * events.
	 */
	class ConditionOption extends Option
	{
		public String getName()
		{
			return STEP_CONDITION;
		}

		protected void readInput(PageRequest request, boolean wholePage)
		{
			String form = getParameter(request, "FORM_NAME");
			if (form != null)
				_formName = form.trim().length() == 0 ? null : form.trim();
		}
	}

	/**
	 * PERMITTED_GROUPS (one value per group): the user groups that may see the alert.
	 */
	class PermissionsOption extends Option
	{
		public String getName()
		{
			return STEP_PERMISSIONS;
		}

		protected void readInput(PageRequest request, boolean wholePage)
		{
			String[] groups = ExcaliburUtil.getParameterValues(request, _handler, "PERMITTED_GROUPS");
			if (groups == null && !wholePage)
				return;
			_permittedGroups = new Vector();
			for (int i = 0; groups != null && i < groups.length; i++)
				addUnique(_permittedGroups, groups[i]);
		}
	}

	/**
	 * SUBSCRIBED_USERS and SUBSCRIBED_GROUPS (one value each): the users and groups that stay
	 * subscribed; the handler's applyuser and applygroup events add more.
	 */
	class SubscriptionsOption extends Option
	{
		public String getName()
		{
			return STEP_SUBSCRIPTIONS;
		}

		protected void readInput(PageRequest request, boolean wholePage)
		{
			String[] users = ExcaliburUtil.getParameterValues(request, _handler, "SUBSCRIBED_USERS");
			if (users != null || wholePage)
			{
				_subscribedUsers = new Vector();
				for (int i = 0; users != null && i < users.length; i++)
					addUnique(_subscribedUsers, users[i]);
			}
			String[] groups = ExcaliburUtil.getParameterValues(request, _handler, "SUBSCRIBED_GROUPS");
			if (groups != null || wholePage)
			{
				_subscribedUserGroups = new Vector();
				for (int i = 0; groups != null && i < groups.length; i++)
					addUnique(_subscribedUserGroups, groups[i]);
			}
		}
	}

	public Option getCurrentOption()
	{
		return _currentOption;
	}

	public void setCurrentOption(Option option)
	{
		if (option != null)
			_currentOption = option;
	}

	public Option[] getOptions()
	{
		return _options;
	}

	/* ---------------- definition ---------------- */

	public AXAlertDefItem getAlertDefItem()
	{
		return _alertDefItem;
	}

	/**
	 * @return true for a new alert, false when an existing alert is changed
	 */
	public boolean isNew()
	{
		return _isNew;
	}

	/**
	 * @return the name typed for the alert (may be empty before the first step is sent)
	 */
	public String getAlertName()
	{
		return _alertName;
	}

	/**
	 * @return "changeevent", "timer" or "external"
	 */
	public String getAlertType()
	{
		return _alertType;
	}

	public boolean isTimerBased()
	{
		return TYPE_TIMER.equals(_alertType);
	}

	/**
	 * @return the label of the class whose items the alert watches, or null
	 */
	public String getAssociatedClass()
	{
		return _associatedClass;
	}

	/**
	 * Sets the class by its label (or DB name); a new class drops the chosen form.
	 */
	public void setAssociatedClass(String associatedClass)
	{
		if (associatedClass != null && associatedClass.length() == 0)
			associatedClass = null;
		if (associatedClass == null ? _associatedClass != null : !associatedClass.equals(_associatedClass))
			_formName = null;
		_associatedClass = associatedClass;
	}

	/**
	 * @return the associated class, or null when none is set or no class has that label
	 */
	public XDClass getAssociatedXDClass()
	{
		if (_associatedClass == null)
			return null;
		try
		{
			return ((XDBaseConnection) getXDConnection()).getXDClassByName(_associatedClass);
		}
		catch (XDException e)
		{
			return null;
		}
	}

	/**
	 * @return the names (String) of the forms of the associated class
	 */
	public Vector getDisplayForms() throws XDException
	{
		Vector forms = new Vector();
		XDClass cls = getAssociatedXDClass();
		if (cls == null)
			return forms;
		XDFormDescriptor[] descriptors = cls.getXDFormDescriptors();
		for (int i = 0; descriptors != null && i < descriptors.length; i++)
			addUnique(forms, descriptors[i].getName());
		return forms;
	}

	/**
	 * @return the chosen form of the associated class, or null for its detail form
	 */
	public String getFormName()
	{
		return _formName;
	}

	/**
	 * @return the chosen form of the associated class (its detail form when none is chosen or the
	 * chosen one is gone), or null without a class
	 */
	public XDForm getConditionXDForm() throws XDException
	{
		XDClass cls = getAssociatedXDClass();
		if (cls == null)
			return null;
		XDForm form = null;
		if (_formName != null)
		{
			try
			{
				form = cls.getXDForm(_formName);
			}
			catch (XDException e)
			{
				form = null;
			}
		}
		if (form == null)
			form = cls.getDetailXDForm();
		return form;
	}

	/**
	 * @return the properties of the condition form, or an empty array
	 */
	public XDFormProperty[] getConditionProperties() throws XDException
	{
		XDForm form = getConditionXDForm();
		if (form == null)
			return new XDFormProperty[0];
		XDFormProperty[] props = form.getXDFormProperties();
		return props == null ? new XDFormProperty[0] : props;
	}

	/**
	 * @return the message as typed (for an existing alert, as stored), with ${DBNAME}
	 * placeholders; null when there is none
	 */
	public String getNotificationMessage()
	{
		return _notificationMessage;
	}

	/**
	 * @return the timer agent of a timer alert (an existing one, or a new one made on first use);
	 * for other alerts the stored agent of the alert, or null
	 */
	public AXTimerAgent getTimerAgent() throws AXException
	{
		if (_timerAgent == null && isTimerBased())
			_timerAgent = AXFramework.createAXAlertDefManager(getXDConnection()).createAXTimerAgent();
		return _timerAgent;
	}

	public String getTimerHour()
	{
		return _timerHour;
	}

	public String getTimerMinute()
	{
		return _timerMinute;
	}

	public String getTimerDayOfWeek()
	{
		return _timerDayOfWeek;
	}

	public String getTimerDayOfMonth()
	{
		return _timerDayOfMonth;
	}

	public String getTimerYear()
	{
		return _timerYear;
	}

	/* ---------------- classifications ---------------- */

	/**
	 * @return the classifications (ClassificationInfo); deleted entries stay, so indexes keep
	 * their meaning
	 */
	public Vector getClassifications()
	{
		return _classifications;
	}

	/**
	 * @return the index (as a string) of the chosen classification, or null
	 */
	public String getSelectedClassifID()
	{
		return _selectedClassifID;
	}

	public void setSelectedClassifID(String id)
	{
		_selectedClassifID = id;
	}

	/* ---------------- conditions ---------------- */

	/**
	 * @return the conditions (ConditionInfo), where each id is the position
	 */
	public Vector getConditions()
	{
		return _conditions;
	}

	public void setConditions(Vector conditions)
	{
		_conditions = conditions;
	}

	/**
	 * @return the id of the condition to save on finish, or -1 for none
	 */
	public int getConditionIDToSave()
	{
		return _conditionIDToSave;
	}

	public void setConditionIDToSave(int id)
	{
		_conditionIDToSave = id;
	}

	/* ---------------- permissions and subscriptions ---------------- */

	/**
	 * @return the groups that may see the alert, or null when none is chosen
	 */
	public String[] getPermittedGroups()
	{
		if (_permittedGroups.size() == 0)
			return null;
		String[] groups = new String[_permittedGroups.size()];
		_permittedGroups.copyInto(groups);
		return groups;
	}

	public boolean isPermittedGroup(String group)
	{
		return _permittedGroups.contains(group);
	}

	/**
	 * Adds the group, or groups separated by '|' or ',', to the subscribed groups.
	 */
	public void setSelectedGroup(String groups)
	{
		addAll(_subscribedUserGroups, groups);
	}

	/**
	 * Adds the user, or users separated by '|' or ',', to the subscribed users.
	 */
	public void setSelectedUsers(String users)
	{
		addAll(_subscribedUsers, users);
	}

	public Vector getSubscribedUserGroups()
	{
		return _subscribedUserGroups;
	}

	public Vector getSubscribedUsers()
	{
		return _subscribedUsers;
	}

	/**
	 * @return the names of all users
	 */
	public Vector getAllUsers()
	{
		return _allUsers;
	}

	/**
	 * @return the names of all user groups
	 */
	public Vector getAllGroups()
	{
		return _allGroups;
	}

	/* ---------------- helpers ---------------- */

	private void loadClassifications(AXAlertDefManager defManager) throws AXException
	{
		AXAlertClassificationItemSet set = defManager.getAlertClassifications();
		if (set == null)
			return;
		int total = ((AXPageable) set).getTotalItemCount();
		int rows = ((AXPageable) set).getNumberOfRows();
		int seen = 0;
		while (rows > 0 && seen < total)
		{
			for (int i = 0; i < rows; i++)
			{
				AXAlertClassification classif = set.getAlertClassificationItem(i);
				_classifications.addElement(new ClassificationInfo(classif.getName(), classif.getActionName(),
						classif.getActionHandler(), null));
			}
			seen += rows;
			if (seen >= total)
				break;
			rows = ((AXPageable) set).getNextPage();
		}
	}

	/**
	 * @return the values of one property over all objects of a class (none when the class is
	 * missing)
	 */
	static Vector getValues(XDConnection conn, String classDBName, String propDBName) throws XDException
	{
		Vector values = new Vector();
		XDClass cls = conn.getXDClassByDBName(classDBName);
		if (cls == null)
			return values;
		XDForm form = cls.getDetailXDForm();
		XDFormProperty prop = form.getXDFormPropertyByDBName(propDBName);
		prop.setSort(1, XDSortDirectionENC.ASCENDING);
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(-1);
		int rows = set.executeQuery();
		for (int i = 0; i < rows; i++)
		{
			String value = set.getXDItem(i).getStringValue(prop);
			if (value != null)
				addUnique(values, value);
		}
		return values;
	}

	private String getParameter(PageRequest request, String name)
	{
		return ExcaliburUtil.getParameter(request, _handler, name);
	}

	private static void addAll(Vector values, String list)
	{
		if (list == null)
			return;
		StringTokenizer tokenizer = new StringTokenizer(list, "|,");
		while (tokenizer.hasMoreTokens())
		{
			String value = tokenizer.nextToken().trim();
			if (value.length() > 0)
				addUnique(values, value);
		}
	}

	private static void addUnique(Vector values, String value)
	{
		if (value != null && !values.contains(value))
			values.addElement(value);
	}

	private static int parseIndex(String value)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	private static String nonNull(String value)
	{
		return value == null ? "" : value;
	}

	private static String nonEmpty(String value)
	{
		if (value == null || value.trim().length() == 0)
			return null;
		return value.trim();
	}

	private ExcaliburComponent _handler = null;

	private Option[] _options = null;
	private Option _currentOption = null;

	private boolean _isNew = true;
	private AXAlertDefItem _alertDefItem = null;
	private String _alertName = null;
	private String _alertType = TYPE_CHANGE_EVENT;
	private String _associatedClass = null;
	private String _formName = null;
	private String _notificationMessage = null;

	private AXTimerAgent _timerAgent = null;
	private String _timerHour = null;
	private String _timerMinute = null;
	private String _timerDayOfWeek = null;
	private String _timerDayOfMonth = null;
	private String _timerYear = null;

	private Vector _classifications = new Vector();
	private String _selectedClassifID = null;

	private Vector _conditions = new Vector();
	private int _conditionIDToSave = -1;

	private Vector _permittedGroups = new Vector();
	private Vector _subscribedUsers = new Vector();
	private Vector _subscribedUserGroups = new Vector();
	private Vector _allUsers = new Vector();
	private Vector _allGroups = new Vector();
}
