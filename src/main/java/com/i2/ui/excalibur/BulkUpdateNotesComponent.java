package com.i2.ui.excalibur;

/**
 * Component of the bulk note page: one note added to every item of the bulk update (state
 * attribute notes_itemset).
 */
public class BulkUpdateNotesComponent extends NotesComponent
{
	public BulkUpdateNotesComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new BulkUpdateNotesEventHandler(this);
	}
}
