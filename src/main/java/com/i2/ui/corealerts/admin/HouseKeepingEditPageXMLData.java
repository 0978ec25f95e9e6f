/*
 * Writes the housekeeping timer page as session info followed by three top-level sections. The
 * first is the chosen timer agent with every property of its form. The second is a name-sorted
 * list of every S_TMA_CLASS object, queried on each render through the connection saved for the
 * request. The third is a fixed list of e-mail and timer status values. toXML writes the agent
 * only when a model exists and passes the agent's object id to addTimerAgents, so the same agent
 * is marked selected in the list. With a null model the session info has no return handler and no
 * agent section is written, but the list and status values still are.
 */
package com.i2.ui.corealerts.admin;

import com.i2.explore.axapi.AXTimerEmailStatusENC;
import com.i2.explore.axapi.AXTimerStatusENC;
import com.i2.explore.xdapi.XDBaseConnection;
import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDSortDirectionENC;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.ui.utils.UIHelper;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes the housekeeping timer edit page: the agent being edited (its stored values), the list
 * of all timer agents to choose from, and the status values the form offers.
 */
public class HouseKeepingEditPageXMLData extends ExcaliburXMLData
{
	/**
	 * Database names of the timer agent class and of its name property, used both to query all
	 * agents and to read each agent's name.
	 */
	public static final String TIMER_CLASS = "S_TMA_CLASS";
	public static final String TIMER_NAME = "S_TMA_NAME";

	/**
	 * @param model the model, or null when no agent is chosen yet
	 */
	public HouseKeepingEditPageXMLData(XMLData data, HouseKeepingEditPageModel model, String stateId,
									   HouseKeepingEditPageComponent handler, PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML() throws Exception
	{
		toXML(_data);
	}

	public void toXML(XMLData data) throws Exception
	{
		XDConnection conn = UIHelper.getSavedXDConnection(_request);

		SessionInfo sessionInfo = new SessionInfo(_stateId, _model == null ? null : _model.getReturnHandler());
		sessionInfo.put("page", _handler.getInvokedPage(_request));
		addSessionInfo(data, sessionInfo);

		// Stays null without a model or without a row, and then no Agent in the list is marked
		// selected.
		String selectedId = null;
		if (_model != null)
		{
			if (_model.getAlerts().size() > 0 || _model.getExceptions().size() > 0)
			{
				UIHelper.addAlert(_request, _model.getAlerts(), _model.getExceptions(), _model.getHasError());
				_model.resetAlert();
			}
			selectedId = addTimerAgent(data, conn);
		}

		addTimerAgents(data, conn, selectedId);
		addValues(data);
	}

	/**
	 * Writes row 0 of the model's item set, read again so that a save shows.
	 *
	 * @return the object id of the agent
	 */
	private String addTimerAgent(XMLData data, XDConnection conn) throws Exception
	{
		XDItemSet itemSet = _model.getXDItemSet();
		// A missing or empty item set writes no TimerAgent element and returns null.
		if (itemSet == null || itemSet.getNumberOfRows() == 0)
			return null;
		try
		{
			itemSet.fetchValues(0);
		}
		catch (Exception e)
		{
			// the values read before the save are shown
		}
		XDItem item = itemSet.getXDItem(0);
		XDForm form = itemSet.getXDForm();

		Hashtable attributes = new Hashtable();
		String objId = item.getObjectID();
		put(attributes, "objid", objId);
		put(attributes, "name", item.getStringValue(form.getXDFormPropertyByDBName(TIMER_NAME)));
		// modify and hasagent are always written as "true" or "false"; hasagent is "false"
		// whenever the model holds no AXTimerAgent.
		attributes.put("modify", _model.isModify() + "");
		attributes.put("hasagent", (_model.getTimerAgent() != null) + "");
		put(attributes, "form", _model.getCurrentXDFormName());
		if (_model.getXDClass() != null)
			put(attributes, "class", _model.getXDClass().getLabel());
		// The date format is read from the connection's locale info, and the cast requires the
		// saved connection to be an XDBaseConnection.
		put(attributes, "dateformat", ((XDBaseConnection) conn).getXDLocaleInfo().getJavaDateFormat());
		data.addStartTag("TimerAgent", attributes);

		XDFormProperty[] props = form.getXDFormProperties();
		for (int i = 0; props != null && i < props.length; i++)
		{
			XDProperty prop = (XDProperty) props[i];
			attributes = new Hashtable();
			put(attributes, "dbname", prop.getDBName());
			put(attributes, "label", prop.getLabel());
			// Values become element text, and a null value is written as an empty string.
			String value = item.getStringValue(props[i]);
			data.addStartTag("Property", attributes);
			data.addString(value == null ? "" : value);
			data.addEndTag("Property");
		}
		data.addEndTag("TimerAgent");
		return objId;
	}

	/**
	 * Writes every timer agent (name and object id), sorted by name.
	 */
	private void addTimerAgents(XMLData data, XDConnection conn, String selectedId) throws Exception
	{
		data.addStartTag("TimerAgents");
		// With no connection or no class of that name, TimerAgents is written empty.
		XDClass cls = conn == null ? null : conn.getXDClassByDBName(TIMER_CLASS);
		if (cls != null)
		{
			XDForm form = cls.getDetailXDForm();
			XDFormProperty name = form.getXDFormPropertyByDBName(TIMER_NAME);
			// The name property is set to sort key 1, ascending, before the item set is taken from
			// the form, and the query returns agents in that order.
			name.setSort(1, XDSortDirectionENC.ASCENDING);
			XDItemSet set = form.getXDItemSet();
			set.setBatchSize(-1);
			// The row count returned by executeQuery bounds the loop.
			int rows = set.executeQuery();
			for (int i = 0; i < rows; i++)
			{
				XDItem item = set.getXDItem(i);
				Hashtable attributes = new Hashtable();
				put(attributes, "objid", item.getObjectID());
				put(attributes, "name", item.getStringValue(name));
				// The agent written by addTimerAgent is found by object id.
				if (selectedId != null && selectedId.equals(item.getObjectID()))
					attributes.put("selected", "true");
				data.addStartTag("Agent", attributes);
				data.addEndTag("Agent");
			}
		}
		data.addEndTag("TimerAgents");
	}

	private void addValues(XMLData data)
	{
		// Status names are the enum constants' toString values, listed in a fixed order that does
		// not depend on the model.
		data.addStartTag("EmailStatuses");
		addValue(data, "Status", AXTimerEmailStatusENC.ALWAYS.toString());
		addValue(data, "Status", AXTimerEmailStatusENC.FAILURE.toString());
		addValue(data, "Status", AXTimerEmailStatusENC.NEVER.toString());
		addValue(data, "Status", AXTimerEmailStatusENC.SUCCESS.toString());
		data.addEndTag("EmailStatuses");

		data.addStartTag("TimerStatuses");
		addValue(data, "Status", AXTimerStatusENC.ACTIVE.toString());
		addValue(data, "Status", AXTimerStatusENC.CREATED.toString());
		addValue(data, "Status", AXTimerStatusENC.DISABLED.toString());
		data.addEndTag("TimerStatuses");
	}

	private void addValue(XMLData data, String tag, String name)
	{
		Hashtable attributes = new Hashtable();
		attributes.put("name", name);
		data.addStartTag(tag, attributes);
		data.addEndTag(tag);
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
	private HouseKeepingEditPageModel _model = null;
	private String _stateId = null;
}
