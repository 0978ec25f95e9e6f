package com.i2.ui.excalibur;

/**
 * Component of the item selector page (ItemSelectorPage): a result list of the pointed class
 * from which the object of a pointer field is picked.
 */
public class ItemSelectorComponent extends ResultsComponent
{
	public ItemSelectorComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new ItemSelectorEventHandler(this);
	}
}
