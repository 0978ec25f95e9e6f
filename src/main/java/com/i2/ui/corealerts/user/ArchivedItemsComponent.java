package com.i2.ui.corealerts.user;

import com.i2.ui.excalibur.ResultsComponent;

/**
 * The archive page: a results component whose event handler lists the archive entries of the
 * connected user. Its settings default to those of ResultsComponent.
 */
public class ArchivedItemsComponent extends ResultsComponent
{
	public ArchivedItemsEventHandler getEventHandler()
	{
		return new ArchivedItemsEventHandler(this);
	}
}
