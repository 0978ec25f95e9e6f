/*
 * Writes a pattern dialog's XML from a PatternsModel: a Patterns element carrying the action,
 * return page and handler, state, configuration name, destination form and, if the model has a
 * class, that class's names. Inside it goes one empty Pattern element per saved pattern label,
 * then the session info.
 */
package com.i2.ui.excalibur;

import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;

/**
 * Writes a pattern dialog:
 * <code>&lt;Patterns action returnPage STATE configName className classLabel destFormId&gt;
 * &lt;Pattern label/&gt;...&lt;/Patterns&gt;</code> and the session info.
 */
public class PatternsXMLData extends ExcaliburXMLData
{
	protected PatternsModel _model = null;
	protected String _stateId = null;

	public PatternsXMLData(PatternsModel model, String stateId, PatternsComponent handler, PageRequest request)
	{
		super(handler, request);
		_model = model;
		// With no state id given, the model's own state is used.
		_stateId = stateId != null ? stateId : model.getState();
	}

	public void toXML(XMLData data) throws Exception
	{
		Hashtable attributes = new Hashtable();
		put(attributes, "action", _model.getAction());
		put(attributes, "returnPage", _model.getPage());
		put(attributes, "returnHandler", _model.getReturnHandler());
		put(attributes, "STATE", _stateId);
		put(attributes, "configName", _model.getConfigName());
		put(attributes, "destFormId", _model.getDestFormId());
		// A model without a class leaves out className and classLabel.
		if (_model.getXDClass() != null)
		{
			put(attributes, "className", _model.getXDClass().getDBName());
			put(attributes, "classLabel", _model.getXDClass().getLabel());
		}
		data.addStartTag("Patterns", attributes);
		// Never null; with no saved patterns the loop writes no Pattern elements.
		String[] labels = _model.getPatternLabels();
		for (int i = 0; i < labels.length; i++)
		{
			attributes = new Hashtable();
			put(attributes, "label", labels[i]);
			data.addStartTag("Pattern", attributes);
			data.addEndTag("Pattern");
		}
		data.addEndTag("Patterns");
		addSessionInfo(data, new SessionInfo(_stateId, _model.getReturnHandler()));
	}

	private static void put(Hashtable attributes, String name, String value)
	{
		// Hashtable rejects null values, so absent values drop their attribute.
		if (value != null)
			attributes.put(name, value);
	}
}
