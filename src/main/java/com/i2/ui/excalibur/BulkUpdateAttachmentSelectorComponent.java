package com.i2.ui.excalibur;

/**
 * Component of the list of existing attachments on the bulk attachments page, to attach some of them to every item of the bulk update (event attachtoitems). It is a result list (load with CLS_NAME=S_GPH_CLASS) whose handler adds
 * the attaching.
 */
public class BulkUpdateAttachmentSelectorComponent extends ResultsComponent
{
	public BulkUpdateAttachmentSelectorComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new BulkUpdateAttachmentSelectorEventHandler(this);
	}
}
