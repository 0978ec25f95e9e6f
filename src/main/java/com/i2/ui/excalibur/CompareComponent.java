package com.i2.ui.excalibur;

/**
 * The compare window: the items picked on a results page side by side, with switch, remove and
 * close (CompareEventHandler).
 */
public class CompareComponent extends CompareDetailsComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new CompareEventHandler("load", this);
	}
}
