package com.i2.ui.excalibur;

/**
 * The navigator tree of the edit page; the edit page reads its tree under this component's
 * name when it gets EVENT=applynavigator.
 */
public class EditNavigatorTreeComponent extends NavigatorTreeComponent
{
	public EditNavigatorTreeComponent()
	{
		super();
	}
}
