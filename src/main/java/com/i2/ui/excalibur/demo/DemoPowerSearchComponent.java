package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.ExcaliburEventHandler;
import com.i2.ui.excalibur.PowerSearchComponent;

/**
 * The power search of the demo: DemoPowerSearchEventHandler hands the search's items to the
 * page's own ResultsComponent. Settings as PowerSearchComponent's, unless
 * DemoPowerSearchComponent.&lt;param&gt; is given.
 */
public class DemoPowerSearchComponent extends PowerSearchComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new DemoPowerSearchEventHandler(this);
	}
}
