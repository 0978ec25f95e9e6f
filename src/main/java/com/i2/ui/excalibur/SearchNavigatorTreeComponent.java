package com.i2.ui.excalibur;

/**
 * The navigator tree of the power search page, which reads its tree under this component's
 * name when it gets EVENT=applynavigator.
 */
public class SearchNavigatorTreeComponent extends NavigatorTreeComponent
{
	public SearchNavigatorTreeComponent()
	{
		super();
	}
}
