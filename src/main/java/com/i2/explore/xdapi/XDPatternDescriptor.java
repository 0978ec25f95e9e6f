package com.i2.explore.xdapi;

/**
 * Names a saved pattern (stored query or edit values) of a form.
 */
public class XDPatternDescriptor
{
	private final String _name;
	private final String _label;
	private final XDPatternTypeENC _type;
	private final XDForm _form;

	public XDPatternDescriptor(String name, String label, XDPatternTypeENC type, XDForm form)
	{
		_name = name;
		_label = label;
		_type = type;
		_form = form;
	}

	public String getName()
	{
		return _name;
	}

	public String getLabel()
	{
		return _label;
	}

	public XDPatternTypeENC getType()
	{
		return _type;
	}

	/** The form the pattern belongs to. */
	public XDForm getXDForm()
	{
		return _form;
	}
}
