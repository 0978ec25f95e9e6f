package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.ResultsComponent;

/**
 * A result list of the catalogue's class properties (S_CLP_TABLE), made by
 * TestResultsEventHandler. Settings as ResultsComponent's, unless
 * TestResultsComponent.&lt;param&gt; is given.
 */
public class TestResultsComponent extends ResultsComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new TestResultsEventHandler(this);
	}
}
