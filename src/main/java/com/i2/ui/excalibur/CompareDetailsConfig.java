package com.i2.ui.excalibur;

/**
 * Configuration of the item details and compare window.
 */
public class CompareDetailsConfig extends ExcaliburConfigData
{
	public CompareDetailsConfig(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return whether an item opened in details mode is shown in its class's preferred
	 * SEARCHRESULT form instead of its detail form (parameter showPreferredForm)
	 */
	public boolean isShowPreferredForm()
	{
		return getBoolValue("showPreferredForm");
	}
}
