package com.i2.ui.excalibur;

/**
 * A category browser opened from another page to pick a subclass: it starts at the class given
 * by START_CLASS, and on init it keeps the invoking page (invokerPage) as the page to return to.
 * Its settings are <code>SubCategoryBrowserComponent.&lt;param&gt;</code>, with the
 * CategoryBrowserComponent settings as defaults.
 */
public class SubCategoryBrowserComponent extends CategoryBrowserComponent
{
	public SubCategoryBrowserComponent()
	{
		super();
	}

	/**
	 * A new handler is built on every call.
	 */
	public ExcaliburEventHandler getEventHandler()
	{
		return new SubCategoryBrowserEventHandler(this);
	}
}
