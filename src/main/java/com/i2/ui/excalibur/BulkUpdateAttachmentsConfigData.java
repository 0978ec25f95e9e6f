package com.i2.ui.excalibur;

/**
 * Configuration of {@link BulkUpdateAttachmentsComponent}: the parameters of
 * {@link AttachmentsConfigData}, read under the bulk component's own name first.
 */
public class BulkUpdateAttachmentsConfigData extends AttachmentsConfigData
{
	public BulkUpdateAttachmentsConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}
}
