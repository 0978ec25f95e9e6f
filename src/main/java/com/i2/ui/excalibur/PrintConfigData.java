package com.i2.ui.excalibur;

/**
 * Configuration of the print page.
 */
public class PrintConfigData extends ExcaliburConfigData
{
	public PrintConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
