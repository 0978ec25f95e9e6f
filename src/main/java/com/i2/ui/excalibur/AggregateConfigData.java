package com.i2.ui.excalibur;

/**
 * Configuration of the aggregate page.
 */
public class AggregateConfigData extends ExcaliburConfigData
{
	public AggregateConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	/**
	 * @return whether the attachment and note counts (S_ROT_ATT_COUNT, S_ROT_NOTE_COUNT) are
	 * aggregated with the other numeric columns (parameter includeNotesAttachments)
	 */
	public boolean isIncludeNotesAttachments()
	{
		return getBoolValue("includeNotesAttachments");
	}
}
