package com.i2.ui.excalibur.demo;

import com.i2.ui.excalibur.CategoryBrowserComponent;
import com.i2.ui.excalibur.ExcaliburEventHandler;

/**
 * The category browser of the demo: DemoCategoryBrowserEventHandler handles its events, which
 * also lists the catalogue's classes (S_CLS_TABLE) for the page's ResultsComponent. Settings as
 * CategoryBrowserComponent's, unless DemoCategoryBrowserComponent.&lt;param&gt; is given.
 */
public class DemoCategoryBrowserComponent extends CategoryBrowserComponent
{
	public ExcaliburEventHandler getEventHandler()
	{
		return new DemoCategoryBrowserEventHandler(this);
	}
}
