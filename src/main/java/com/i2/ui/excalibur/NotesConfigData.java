package com.i2.ui.excalibur;

/**
 * Configuration data of {@link NotesComponent}; it has no parameters of its own.
 */
public class NotesConfigData extends ExcaliburConfigData
{
	public NotesConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
