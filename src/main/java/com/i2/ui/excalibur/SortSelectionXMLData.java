/*
 * Turns a SortSelectionModel into the sort setup page's XML. The constructor only stores the model
 * and state id, and toXML reads the model in one pass: first the header tag, then every available
 * column sorted by label, then the selected columns in the order of the selected alias vector,
 * then the session info. The "selected" and "checked" flags are worked out from the model's
 * selected map and checked list during that pass. Attributes whose value is null are left out of a
 * tag, not written empty.
 */
package com.i2.ui.excalibur;

import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the multi-column sort setup:
 * <pre>
 * &lt;SortSelection STATE invokerPage invokerComponent destFormId/&gt;
 * &lt;AvailableProperties&gt;&lt;Property alias label selected/&gt;...&lt;/AvailableProperties&gt;
 * &lt;SelectedProperties&gt;&lt;Property alias label direction order checked/&gt;...&lt;/SelectedProperties&gt;
 * &lt;SessionInfo .../&gt;
 * </pre>
 * The selected properties are in their sort order; direction is ASCENDING or DESCENDING.
 */
public class SortSelectionXMLData extends ExcaliburXMLData
{
	public static final String T_SORT_SELECTION = "SortSelection";
	public static final String T_AVAILABLE = "AvailableProperties";
	public static final String T_SELECTED = "SelectedProperties";
	public static final String T_PROPERTY = "Property";

	protected XMLData _data = null;
	protected SortSelectionModel _model = null;
	protected String _stateId = null;

	public SortSelectionXMLData(XMLData data, SortSelectionModel model, String stateId, SortSelectionComponent handler,
		PageRequest request)
	{
		super(handler, request);
		_data = data;
		_model = model;
		_stateId = stateId;
	}

	public void toXML(XMLData data) throws Exception
	{
		Hashtable attributes = new Hashtable();
		// Values missing from the model are dropped, so a model built by createModel, with no
		// destFormId or invokerComponent, writes neither attribute.
		put(attributes, "STATE", _model.getState());
		put(attributes, "invokerPage", _model.getPage());
		put(attributes, "returnHandler", _model.getReturnHandler());
		put(attributes, "invokerComponent", _model.getInvokerComponent());
		put(attributes, "destFormId", _model.getDestFormId());
		data.addStartTag(T_SORT_SELECTION, attributes);
		data.addEndTag(T_SORT_SELECTION);

		Hashtable selected = _model.getSelectedProps();
		data.addStartTag(T_AVAILABLE);
		Vector available = _model.getAvailablePropsByLabel();
		for (int i = 0; i < available.size(); i++)
		{
			Property prop = (Property) available.elementAt(i);
			attributes = new Hashtable();
			put(attributes, "alias", prop.getAlias());
			put(attributes, "label", prop.getLabel());
			// This flag checks the selected map, not the alias vector.
			attributes.put("selected", String.valueOf(selected.containsKey(prop.getAlias())));
			data.addStartTag(T_PROPERTY, attributes);
			data.addEndTag(T_PROPERTY);
		}
		data.addEndTag(T_AVAILABLE);

		data.addStartTag(T_SELECTED);
		// The output order comes from this vector, while "order" is the number stored in each
		// Property and is not recomputed from its position here.
		Vector aliases = _model.getSelectedAliases();
		for (int i = 0; i < aliases.size(); i++)
		{
			String alias = (String) aliases.elementAt(i);
			Property prop = (Property) selected.get(alias);
			// The alias vector and the map are changed by separate calls, so an alias with no
			// Property in the map is skipped.
			if (prop == null)
				continue;
			attributes = new Hashtable();
			put(attributes, "alias", alias);
			put(attributes, "label", prop.getLabel());
			put(attributes, "direction", prop.getSortDirection() == null ? null : prop.getSortDirection().toString());
			attributes.put("order", String.valueOf(prop.getSortOrder()));
			attributes.put("checked", String.valueOf(_model.isChecked(alias)));
			data.addStartTag(T_PROPERTY, attributes);
			data.addEndTag(T_PROPERTY);
		}
		data.addEndTag(T_SELECTED);

		// The session info uses the state id passed to the constructor, not the model's STATE.
		addSessionInfo(data, new SessionInfo(_stateId, _model.getReturnHandler()));
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		// Hashtable throws NullPointerException on a null value, so null values are skipped.
		if (value != null)
			attributes.put(name, value);
	}
}
