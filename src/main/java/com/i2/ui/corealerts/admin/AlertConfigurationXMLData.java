/*
 * Turns an AlertConfigurationModel into session info followed by one AlertConfiguration element
 * for the wizard page. toXML first writes the session info and hands any pending alerts or
 * exceptions to the request, resetting the model's alert state. It then opens the root element
 * with the current step and alert settings as attributes. Child sections follow in a fixed order:
 * steps, classifications, timer, message, forms, properties, conditions, operators, groups, users.
 * Each helper appends to the same XMLData and closes its own tags before the next one starts, so
 * reordering the calls reorders the output.
 */
package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXOperatorTypeENC;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the alert configuration wizard: the current step, the steps, and what every step shows
 * (classifications, timer schedule, message, forms and properties of the associated class,
 * conditions, operators, groups and users).
 */
public class AlertConfigurationXMLData extends ExcaliburXMLData
{
	/**
	 * Name of the root element that toXML opens before the sections and closes after them.
	 */
	public static final String T_ALERT_CONFIGURATION = "AlertConfiguration";

	/** The operators a simple condition may use, in the order offered. */
	private static final AXOperatorTypeENC[] SIMPLE_OPERATORS = { AXOperatorTypeENC.EQUAL, AXOperatorTypeENC.NOTEQUAL,
			AXOperatorTypeENC.GREATER, AXOperatorTypeENC.GREATER_EQUAL, AXOperatorTypeENC.LESSER,
			AXOperatorTypeENC.LESSER_EQUAL, AXOperatorTypeENC.PLUS, AXOperatorTypeENC.MINUS,
			AXOperatorTypeENC.MULTIPLY, AXOperatorTypeENC.DIVIDE, AXOperatorTypeENC.NOOP };

	/** The operators that join two conditions. */
	private static final AXOperatorTypeENC[] COMPOUND_OPERATORS = { AXOperatorTypeENC.AND, AXOperatorTypeENC.OR };

	/**
	 * Keeps the target XMLData, the model and the state id for toXML; the handler and request are
	 * passed to ExcaliburXMLData, and toXML later reads them as _handler and _request.
	 */
	public AlertConfigurationXMLData(XMLData data, AlertConfigurationModel model, String stateId,
									 AlertConfigurationComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	/**
	 * Writes into the XMLData given to the constructor.
	 */
	public void toXML() throws Exception
	{
		toXML(_data);
	}

	public void toXML(XMLData data) throws Exception
	{
		// Session info is added before the root start tag, so it lies outside AlertConfiguration.
		SessionInfo sessionInfo = new SessionInfo(_stateId, _model.getReturnHandler());
		sessionInfo.put("page", _handler.getInvokedPage(_request));
		sessionInfo.put("component", _handler.getComponentName());
		addSessionInfo(data, sessionInfo);

		// Messages are passed on only when at least one alert or exception is pending, and the
		// model's alert state is reset right after.
		if (_model.getAlerts().size() > 0 || _model.getExceptions().size() > 0)
		{
			UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
			_model.resetAlert();
		}

		AlertConfigurationModel.Option current = _model.getCurrentOption();
		// Hashtable rejects null values, so values set with attributes.put directly must be
		// non-null; name, class, form and return handler go through put(), which drops them when
		// null. Booleans become "true" or "false" by concatenation with "".
		Hashtable attributes = new Hashtable();
		attributes.put("step", current.getName());
		attributes.put("isfirst", current.isFirst() + "");
		attributes.put("islast", current.isLast() + "");
		attributes.put("isnew", _model.isNew() + "");
		attributes.put("alerttype", _model.getAlertType());
		attributes.put("istimerbased", _model.isTimerBased() + "");
		put(attributes, "alertname", _model.getAlertName());
		put(attributes, "associatedclass", _model.getAssociatedClass());
		put(attributes, "formname", _model.getFormName());
		put(attributes, "returnhandler", _model.getReturnHandler());
		data.addStartTag(T_ALERT_CONFIGURATION, attributes);

		addSteps(data, current);
		addClassifications(data);
		addTimer(data);

		// The message element is always written, and it is empty when the model has no message.
		data.addStartTag("NotificationMessage");
		if (_model.getNotificationMessage() != null)
			data.addString(_model.getNotificationMessage());
		data.addEndTag("NotificationMessage");

		addForms(data);
		addProperties(data);
		addConditions(data);
		addOperators(data);
		addGroups(data);
		addUsers(data);

		data.addEndTag(T_ALERT_CONFIGURATION);
	}

	/**
	 * Writes one empty Step per option with its array index; the current step is found by
	 * reference identity, so only the very object returned by getCurrentOption gets
	 * current="true".
	 */
	private void addSteps(XMLData data, AlertConfigurationModel.Option current)
	{
		data.addStartTag("Steps");
		AlertConfigurationModel.Option[] options = _model.getOptions();
		for (int i = 0; i < options.length; i++)
		{
			Hashtable attributes = new Hashtable();
			attributes.put("name", options[i].getName());
			attributes.put("index", i + "");
			if (options[i] == current)
				attributes.put("current", "true");
			data.addStartTag("Step", attributes);
			data.addEndTag("Step");
		}
		data.addEndTag("Steps");
	}

	/**
	 * Classification ids are list positions written as strings. The model's selected id is written
	 * on the parent, and each entry compares it against "0", "1" and so on, so a selected id of
	 * "2" marks the third entry.
	 */
	private void addClassifications(XMLData data)
	{
		Hashtable attributes = new Hashtable();
		put(attributes, "selected", _model.getSelectedClassifID());
		data.addStartTag("Classifications", attributes);
		Vector classifs = _model.getClassifications();
		for (int i = 0; i < classifs.size(); i++)
		{
			ClassificationInfo info = (ClassificationInfo) classifs.elementAt(i);
			attributes = new Hashtable();
			attributes.put("id", i + "");
			put(attributes, "name", info.getName());
			put(attributes, "actionname", info.getActionName());
			put(attributes, "actionhandler", info.getActionHandler());
			put(attributes, "operation", info.getOperation());
			// A string comparison: a null or non-numeric selected id marks no entry.
			if ((i + "").equals(_model.getSelectedClassifID()))
				attributes.put("selected", "true");
			data.addStartTag("Classification", attributes);
			data.addEndTag("Classification");
		}
		data.addEndTag("Classifications");
	}

	/**
	 * Each schedule field is written only when the model returns a non-null value, so an unset
	 * schedule gives an empty Timer element.
	 */
	private void addTimer(XMLData data)
	{
		Hashtable attributes = new Hashtable();
		put(attributes, "hour", _model.getTimerHour());
		put(attributes, "minute", _model.getTimerMinute());
		put(attributes, "dayofweek", _model.getTimerDayOfWeek());
		put(attributes, "dayofmonth", _model.getTimerDayOfMonth());
		put(attributes, "year", _model.getTimerYear());
		data.addStartTag("Timer", attributes);
		data.addEndTag("Timer");
	}

	/**
	 * Form names are taken from the Vector as they are; the entry equal to the model's form name
	 * is marked selected, and a null form name marks none.
	 */
	private void addForms(XMLData data) throws Exception
	{
		data.addStartTag("Forms");
		Vector forms = _model.getDisplayForms();
		for (int i = 0; i < forms.size(); i++)
		{
			Hashtable attributes = new Hashtable();
			attributes.put("name", forms.elementAt(i));
			if (forms.elementAt(i).equals(_model.getFormName()))
				attributes.put("selected", "true");
			data.addStartTag("Form", attributes);
			data.addEndTag("Form");
		}
		data.addEndTag("Forms");
	}

	/**
	 * The properties of the condition form: what the message may name as ${DBNAME} and the
	 * conditions may compare.
	 */
	private void addProperties(XMLData data) throws Exception
	{
		data.addStartTag("Properties");
		XDFormProperty[] props = _model.getConditionProperties();
		for (int i = 0; i < props.length; i++)
		{
			// Each form property is cast to XDProperty to reach its database name, label and data
			// type; datatype is written through toString only when a type is present.
			XDProperty prop = (XDProperty) props[i];
			Hashtable attributes = new Hashtable();
			put(attributes, "dbname", prop.getDBName());
			put(attributes, "label", prop.getLabel());
			if (prop.getDataType() != null)
				attributes.put("datatype", prop.getDataType().toString());
			data.addStartTag("Property", attributes);
			data.addEndTag("Property");
		}
		data.addEndTag("Properties");
	}

	private void addConditions(XMLData data)
	{
		Hashtable attributes = new Hashtable();
		// savedid is always written; each Condition whose id equals it also gets tosave="true".
		attributes.put("savedid", _model.getConditionIDToSave() + "");
		data.addStartTag("Conditions", attributes);
		Vector conds = _model.getConditions();
		// A null condition list gives an empty Conditions element.
		for (int i = 0; conds != null && i < conds.size(); i++)
		{
			ConditionInfo info = (ConditionInfo) conds.elementAt(i);
			attributes = new Hashtable();
			attributes.put("id", info.getId() + "");
			attributes.put("compounded", info.isCompounded() + "");
			attributes.put("pointed", info.isPointed() + "");
			if (info.getId() == _model.getConditionIDToSave())
				attributes.put("tosave", "true");
			// left and right ids are written only when both parts of a compound are set, so a
			// compound missing a part shows as compounded without them.
			if (info.isCompounded() && info.getLeftConditionInfo() != null && info.getRightConditionInfo() != null)
			{
				attributes.put("left", info.getLeftConditionInfo().getId() + "");
				attributes.put("right", info.getRightConditionInfo().getId() + "");
			}
			data.addStartTag("Condition", attributes);
			data.addString(describe(info));
			data.addEndTag("Condition");
		}
		data.addEndTag("Conditions");
	}

	/**
	 * @return the script the condition stands for, or a plain label when it cannot be made yet
	 */
	private String describe(ConditionInfo info)
	{
		try
		{
			// A NullPointerException from a missing AXCondition lands in the same catch. For
			// compound 5 joining conditions 1 and 3 with no script, the result is "(1) (3)"; for a
			// simple condition 4, it is "condition 4".
			String script = info.getCondition().generateScript();
			if (script != null && script.trim().length() > 0)
				return script;
		}
		catch (Exception e)
		{
			// an incomplete condition has no script yet
		}
		if (info.isCompounded() && info.getLeftConditionInfo() != null && info.getRightConditionInfo() != null)
			return "(" + info.getLeftConditionInfo().getId() + ") (" + info.getRightConditionInfo().getId() + ")";
		return "condition " + info.getId();
	}

	/**
	 * Writes all simple operators first, then the compound ones, each in array order, with type
	 * set to "simple" or "compound".
	 */
	private void addOperators(XMLData data)
	{
		data.addStartTag("Operators");
		for (int i = 0; i < SIMPLE_OPERATORS.length; i++)
			addOperator(data, SIMPLE_OPERATORS[i], "simple");
		for (int i = 0; i < COMPOUND_OPERATORS.length; i++)
			addOperator(data, COMPOUND_OPERATORS[i], "compound");
		data.addEndTag("Operators");
	}

	private void addOperator(XMLData data, AXOperatorTypeENC operator, String type)
	{
		Hashtable attributes = new Hashtable();
		// The operator is named by its toString.
		attributes.put("name", operator.toString());
		attributes.put("type", type);
		data.addStartTag("Operator", attributes);
		data.addEndTag("Operator");
	}

	private void addGroups(XMLData data)
	{
		data.addStartTag("Groups");
		// The model's list is copied so that merging leaves it unchanged. Subscribed groups that
		// are not in the full list are appended at the end, so they still show and can be marked
		// subscribed.
		Vector all = new Vector(_model.getAllGroups());
		addMissing(all, _model.getSubscribedUserGroups());
		for (int i = 0; i < all.size(); i++)
		{
			String group = (String) all.elementAt(i);
			Hashtable attributes = new Hashtable();
			attributes.put("name", group);
			// permitted and subscribed are set independently, so a group may carry either flag,
			// both or neither.
			if (_model.isPermittedGroup(group))
				attributes.put("permitted", "true");
			if (_model.getSubscribedUserGroups().contains(group))
				attributes.put("subscribed", "true");
			data.addStartTag("Group", attributes);
			data.addEndTag("Group");
		}
		data.addEndTag("Groups");
	}

	private void addUsers(XMLData data)
	{
		data.addStartTag("Users");
		// Same merge as for groups; users carry only the subscribed flag.
		Vector all = new Vector(_model.getAllUsers());
		addMissing(all, _model.getSubscribedUsers());
		for (int i = 0; i < all.size(); i++)
		{
			String user = (String) all.elementAt(i);
			Hashtable attributes = new Hashtable();
			attributes.put("name", user);
			if (_model.getSubscribedUsers().contains(user))
				attributes.put("subscribed", "true");
			data.addStartTag("User", attributes);
			data.addEndTag("User");
		}
		data.addEndTag("Users");
	}

	/**
	 * Appends each element of more that all lacks, keeping order. Because all grows as it goes, a
	 * duplicate in more is added once: all [a,b] with more [b,c,c] becomes [a,b,c]. A null more
	 * adds nothing.
	 */
	private static void addMissing(Vector all, Vector more)
	{
		for (int i = 0; more != null && i < more.size(); i++)
		{
			if (!all.contains(more.elementAt(i)))
				all.addElement(more.elementAt(i));
		}
	}

	/**
	 * Hashtable refuses null values, so optional attributes go through here and are left out when
	 * null.
	 */
	private static void put(Hashtable attributes, String name, String value)
	{
		if (value != null)
			attributes.put(name, value);
	}

	private XMLData _data = null;
	private AlertConfigurationModel _model = null;
	private String _stateId = null;
}
