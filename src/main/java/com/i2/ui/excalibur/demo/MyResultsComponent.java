package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ResultsComponent;

/**
 * A result list of the catalogue's classes (S_CLS_TABLE), made by MyResultsEventHandler.
 * Settings as ResultsComponent's, unless MyResultsComponent.&lt;param&gt; is given.
 */
public class MyResultsComponent extends ResultsComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new MyResultsEventHandler(this);
	}
}
