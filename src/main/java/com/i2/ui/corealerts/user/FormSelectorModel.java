package com.i2.ui.corealerts.user;

import com.i2.explore.xdapi.XDConnection;
import com.i2.ui.excalibur.ExcaliburComponentModel;

import java.util.Vector;

/**
 * Model of the form selector: the forms offered (their names) and the field of the invoking page
 * that receives the chosen form.
 */
public class FormSelectorModel extends ExcaliburComponentModel
{
	public FormSelectorModel(XDConnection conn, String stateId, String page, Vector forms, String invokerForm)
	{
		super(conn, stateId, page);
		_forms = forms == null ? new Vector() : forms;
		_invokerForm = invokerForm;
	}

	/**
	 * @return the forms offered; each element is a form name, or an object whose toString() is one
	 */
	public Vector getForms()
	{
		return _forms;
	}

	/**
	 * @return the name of the invoking page's field that takes the chosen form, or null
	 */
	public String getInvokerForm()
	{
		return _invokerForm;
	}

	private Vector _forms = null;
	private String _invokerForm = null;
}
