package com.i2.ui.excalibur;

/**
 * Configuration of {@link BulkUpdateComponent}: the parameters of {@link BaseEditConfigData}
 * (attachmentsDestination defaults to BulkUpdateAttachmentsPage, notesDestination to
 * BulkUpdateNotesPage).
 */
public class BulkUpdateConfigData extends BaseEditConfigData
{
	public BulkUpdateConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	public String getAttachmentsDestination()
	{
		return getStringValue("attachmentsDestination", "BulkUpdateAttachmentsPage");
	}

	public String getNotesDestination()
	{
		return getStringValue("notesDestination", "BulkUpdateNotesPage");
	}
}
