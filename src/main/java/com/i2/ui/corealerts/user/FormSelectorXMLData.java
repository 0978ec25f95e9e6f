/*
 * Turns a FormSelectorModel into page XML: session info first, then a FormSelector element, then
 * one Form element per entry of the model's form vector. The element's attributes come from the
 * model's invoker form and from the request's invokerComponent parameter. toXML() writes into the
 * XMLData given to the constructor, while toXML(XMLData) writes into any other target.
 */
package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDFormDescriptor;
import com.i2.ui.excalibur.ExcaliburUtil;
import com.i2.ui.excalibur.ExcaliburXMLData;
import com.i2.ui.utils.SessionInfo;
import com.i2.webdriver.rwadmin.pages.PageRequest;
import com.i2.webdriver.rwadmin.pages.XMLData;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes the form selector: &lt;FormSelector invokerForm=".." invokerComponent=".."&gt; with one
 * &lt;Form name=".."/&gt; per form offered.
 */
public class FormSelectorXMLData extends ExcaliburXMLData
{
	public FormSelectorXMLData(XMLData data, FormSelectorModel model, String stateId, FormSelectorComponent handler,
							   PageRequest request)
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
		SessionInfo sessionInfo = new SessionInfo(_stateId, null);
		sessionInfo.put("page", _handler.getInvokedPage(_request));
		addSessionInfo(data, sessionInfo);

		Hashtable attributes = new Hashtable();
		// Each attribute is added only when it has a value, because a Hashtable throws
		// NullPointerException on a null value.
		if (_model.getInvokerForm() != null)
			attributes.put("invokerForm", _model.getInvokerForm());
		String invokerComponent = ExcaliburUtil.getParameter(_request, _handler, "invokerComponent");
		if (invokerComponent != null)
			attributes.put("invokerComponent", invokerComponent);
		data.addStartTag("FormSelector", attributes);

		Vector forms = _model.getForms();
		for (int i = 0; i < forms.size(); i++)
		{
			Object form = forms.elementAt(i);
			// Entries may be XDFormDescriptor or any other object. A descriptor gives its name and
			// anything else gives String.valueOf, so a null entry is written as "null".
			String name = form instanceof XDFormDescriptor ? ((XDFormDescriptor) form).getName() : String.valueOf(form);
			// A new table for each form keeps one form's attributes from carrying into the next.
			attributes = new Hashtable();
			attributes.put("name", name);
			data.addStartTag("Form", attributes);
			data.addEndTag("Form");
		}
		data.addEndTag("FormSelector");
	}

	private XMLData _data = null;
	private FormSelectorModel _model = null;
	private String _stateId = null;
}
