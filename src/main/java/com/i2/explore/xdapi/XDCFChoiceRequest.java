package com.i2.explore.xdapi;

/** Asks the user to pick one of several choices; the selected index is -1 until one is picked. */
public class XDCFChoiceRequest extends XDCFRequest
{
	private final String[] _choices;
	private int _selectedIndex = -1;

	public XDCFChoiceRequest(String message, String[] choices)
	{
		super(message);
		_choices = (choices == null) ? new String[0] : choices;
	}

	public static Class myClass()
	{
		return XDCFChoiceRequest.class;
	}

	public String[] getChoices()
	{
		return _choices;
	}

	public void setSelectedIndex(int index)
	{
		_selectedIndex = (index >= 0 && index < _choices.length) ? index : -1;
	}
}
