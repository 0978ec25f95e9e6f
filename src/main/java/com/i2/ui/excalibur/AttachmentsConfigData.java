package com.i2.ui.excalibur;

/**
 * Configuration of the attachments components, read as <code>&lt;component&gt;.&lt;param&gt;</code>:
 * <br><b>attachmentPageSize</b> attachments listed per page (default 10)
 * <br><b>defaultBasePath</b> alias (S_ALS_CLASS) of the folder uploaded files are stored below
 * (default DEF_BASEPATH)
 * <br><b>defaultGraphicsSubdirectory</b> alias whose value is the subfolder of uploaded files
 * (default DEF_GPH_SUBDIR)
 * <br><b>hiddenFromAddExisting</b> uploaded files are attached as private to the item, so they
 * are not offered for attaching to other items
 */
public class AttachmentsConfigData extends ExcaliburConfigData
{
	public AttachmentsConfigData(ExcaliburComponent handler)
	{
		super(handler);
	}

	private String getStringValue(String param, String defaultValue)
	{
		String value = getStringValue(param);
		if (value == null || value.trim().length() == 0)
			return defaultValue;
		return value.trim();
	}

	/**
	 * @return the number of attachments shown per page, at least 1
	 */
	public int getAttachmentPageSize()
	{
		int size = getIntValue("attachmentPageSize");
		return size > 0 ? size : 10;
	}

	public String getDefaultBasePath()
	{
		return getStringValue("defaultBasePath", "DEF_BASEPATH");
	}

	/**
	 * @return the alias naming the subfolder of uploaded files
	 */
	public String getDefaultGrapicsSubdirecotry()
	{
		return getStringValue("defaultGraphicsSubdirectory", "DEF_GPH_SUBDIR");
	}

	public boolean isHiddenFromAddExisting()
	{
		return getBoolValue("hiddenFromAddExisting");
	}
}
