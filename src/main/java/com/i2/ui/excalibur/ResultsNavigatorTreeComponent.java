package com.i2.ui.excalibur;

/**
 * The navigator tree of the results page; the results page reads its tree under this component's
 * name when it gets EVENT=applynavigator.
 */
public class ResultsNavigatorTreeComponent extends NavigatorTreeComponent
{
	public ResultsNavigatorTreeComponent()
	{
		super();
	}
}
