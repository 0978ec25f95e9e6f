package com.i2.ui.excalibur;

/**
 * Configuration data of {@link UOMDialogComponent}; it has no parameters of its own.
 */
public class UOMDialogConfigData extends ExcaliburConfigData
{
	public UOMDialogConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
