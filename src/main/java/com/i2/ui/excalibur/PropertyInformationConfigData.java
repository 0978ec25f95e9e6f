package com.i2.ui.excalibur;

/**
 * Configuration data of {@link PropertyInformationComponent}; it has no parameters of its own.
 */
public class PropertyInformationConfigData extends ExcaliburConfigData
{
	public PropertyInformationConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
