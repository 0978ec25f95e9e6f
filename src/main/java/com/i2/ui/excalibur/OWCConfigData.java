package com.i2.ui.excalibur;

/**
 * Configuration of the spreadsheet view.
 */
public class OWCConfigData extends ExcaliburConfigData
{
	public OWCConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
