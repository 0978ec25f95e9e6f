package com.i2.ui.excalibur;

/**
 * Component of the page listing the existing attachments, to attach some of them to the item of an attachments page (event attachtoitem). It is a result list (load with CLS_NAME=S_GPH_CLASS) whose handler adds
 * the attaching.
 */
public class AttachmentSelectorComponent extends ResultsComponent
{
	public AttachmentSelectorComponent()
	{
		super();
	}

	public ExcaliburEventHandler getEventHandler()
	{
		return new AttachmentSelectorEventHandler(this);
	}
}
